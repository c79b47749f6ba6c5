/*
 * Holds one titled block of solution steps, optionally with a view, and renders it as HTML through
 * SolutionHtml. getLines puts the image HTML before the steps page.
 */
package algebra;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

import app.util2.AppConfig;

public class WorkingsBlock{
  public String title;
  public List<String> steps;
  public String alignment ="left";
  public boolean expanded=true;  
  public boolean showLines=true;
  public boolean locked=false;
  public View image=null;  

  public WorkingsBlock(List<String> steps, String title,boolean locked){
    init(steps,title,locked,null);
  }

  public WorkingsBlock(List<String> steps, String title,boolean locked,View image){
    init(steps,title,locked,image);
  }

  /**
   * Defaults to unlocked with no image.
   */
  public WorkingsBlock(List<String> steps,String title){
    init(steps,title,false,null);
  }

  private void init(List<String> steps,String title,boolean locked,View image){
    this.steps=steps;
    this.title=title;
    this.locked=locked;
    this.image=image;    
  }

  public List<String> getLines(){
    List<String> list = new ArrayList<String>();
    if (hasImage()) list.add(getImageHtml());
    if (hasSteps()) list.add(getBody());
    return list;
    
  }

  public String getBody(){
    if (steps.size()==0) return "";
    List<String> body=steps;
    // check if activated, give first third of text only
    if (AppConfig.isActivatedFlag()==false){
      int third=steps.size()/3;
      if (third==0){
        body=new ArrayList<String>();
      }else{
        body=new ArrayList<String>(steps.subList(0,third));
      }
      body.add(MathFormat.fillPlaceholder(MathFormat.fillPlaceholder(MathFormat.fillPlaceholder("Please activate to view the remaining workings",MathFormat.colorWhite),MathFormat.starWrap),MathFormat.boldOrange));
    }
    return SolutionHtml.buildPage(body,title,alignment,expanded,locked,showLines);
  }

  public boolean hasSteps(){
    return (steps.size()>0);
  }

  public boolean hasImage(){
    return (image!=null);
  }

  /**
   * Counts only a non-blank title or an image, not the steps. A null title throws.
   */
  public boolean hasContent(){
    return (title.trim().length()>0 || hasImage());
  }

  public String getImageHtml(){
    if (hasImage()) return SolutionHtml.viewToHtml(image);
    return "";
  }
}
