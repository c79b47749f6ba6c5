/*
 * Mutable holder for a result, working lines, answer, flag and title.
 */
package algebra;

import java.util.ArrayList;
import java.util.List;

public class Solution {
  public Object result;
  public List<String> workings = new ArrayList<String>();
  public String answer = "";
  public boolean flag = false;
  public String title = "";
}
