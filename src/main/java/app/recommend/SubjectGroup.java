/*
 * Holds one subject option: count, read from attribute no, is how many of the comma-separated
 * subjects must be picked; defaults are one pick from none.
 */
package app.recommend;

import app.util2.ListUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.w3c.dom.Element;

public class SubjectGroup {
	public int count = 1;
	public List<String> subjects = new ArrayList<String>();

	public SubjectGroup(){
		
	}
	
	public SubjectGroup(Element element) {
		this.count = Integer.valueOf(element.getAttribute("no"));
		String x = element.getTextContent();
		this.subjects = ListUtils.arrayToList(x.trim().split(Pattern
				.quote(",")));
	}
}
