/*
 * Loads subtopics once from the topics XML asset into a static map keyed "topic: subtopic", then
 * answers lookups from that cache. Each stopic element under a topic becomes a SubTopic holding
 * both names, their class attributes and its example strings. findByName, getTopicNames and
 * getSearchTerms all go through loadSubtopics, so whichever runs first triggers the parse.
 */
package algebra;

import android.content.Context;

import com.gallatec.qualera.AppController;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import app.classify.TextUtils;
import app.util2.AssetUtils;
import app.util2.ListUtils;
import app.util2.PathUtils;

public class SubTopic{
  
  /**
   * Cache shared by all lookups. The LinkedHashMap keeps XML order, which decides ties in
   * findByName. A repeated "topic: subtopic" key replaces the earlier value.
   */
  static Map<String,SubTopic> subtopics = new LinkedHashMap<String,SubTopic>();
  private static Random random = null;
  
  public String topic="",subtopic="";
  public String topicClass="",subtopicClass="";  
  public List<String> examples = new ArrayList<String>();
  
  public SubTopic(String topic, String topicClass, String subtopic, String subtopicClass, List<String> examples ){
    this.topic=topic;
    this.topicClass=topicClass;
    this.subtopic=subtopic;
    this.subtopicClass=subtopicClass;
    this.examples=examples;
  }
    
  public static Map<String,SubTopic> loadSubtopics(){
    // A non-empty map means the asset was already parsed. An XML file with no subtopics is re-read
    // on every call.
    if (subtopics.size()>0) return subtopics;
    Context context=AppController.c().getApplicationContext();
    String path="TextData/topics.xml";
    String xmlString=AssetUtils.readAssetText(context,path);
    Document xml = PathUtils.parseXml(xmlString);
    
    Element xmlRoot=xml.getDocumentElement();
    
    NodeList topicList=xmlRoot.getElementsByTagName("topic");
    int totalTopics=topicList.getLength(),totalSubtopics,totalExamples;
        
    for (int ix=0;ix<totalTopics;ix++){
      Element topic=(Element)topicList.item(ix);
      String topicName=topic.getAttribute("name");
      String topicClass=topic.getAttribute("class");
      // get subtopics into list
      NodeList subtopicList=topic.getElementsByTagName("stopic");
      totalSubtopics=subtopicList.getLength();
      for (int iy=0;iy<totalSubtopics;iy++){
        Element subtopic = (Element)subtopicList.item(iy);
        String subTopicName=subtopic.getAttribute("name");
        String subtopicClass=subtopic.getAttribute("class");
        List<String> examples = new ArrayList<String>();
        // get examples
        NodeList exampleList=subtopic.getElementsByTagName("example");
        totalExamples=exampleList.getLength();
        for (int iz=0;iz<totalExamples;iz++){
          Element example = (Element)exampleList.item(iz);          
          String exampleText = MathFormat.replaceEntries(example.getTextContent(),MathFormat.htmlOperatorEntities());
          examples.add(exampleText);
        }
        subtopics.put((topicName+": "+subTopicName),(new SubTopic(topicName,topicClass,subTopicName,subtopicClass,examples)));        
      }
    }
    return subtopics;
  }
  
  private static Random getRandom(){
    if (random ==null) random = new Random();
    return random;
  }
  
  public static SubTopic findByName(String subtopicName){
     // loads a subtopic from name provided
     subtopicName=subtopicName.toLowerCase();
    // find exact or closest match
   Map<String,SubTopic> subs = loadSubtopics();
    double score,bestScore=0;    
    SubTopic foundTopic=null;
    List<String> words=TextUtils.filterWords(subtopicName,"");
    List<String> list;
    List bothList;
    
    // An exact, case-insensitive key match returns at once, even after partial matches were
    // scored. Otherwise the key whose filtered words share the most entries with the query's words
    // wins.
    for (String key:subs.keySet()){
       if (key.toLowerCase().equals(subtopicName)) return subs.get(key);
      
      // compare intersection of both lists
      list=TextUtils.filterWords(key,"");
      bothList=ListUtils.intersect(list,words);
      score=bothList.size();
      if (score==0) continue;
      // The comparison is strictly greater, so on a tie the earlier key in map order is kept. If
      // no key shares a word, the result stays null.
      if (score>bestScore){
        bestScore=score;
        foundTopic=subs.get(key);
      }
    }
    
    return foundTopic;
  }
  
  public static List<String> getTopicNames(){
    // only returns subtopical names
    return ListUtils.toList(loadSubtopics().keySet());
  }
  
  public List<String> getSearchTerms(){
    List<String> list = new ArrayList<String>();
    list.addAll(examples);
    // This adds the key of every loaded subtopic, not just this one's.
    list.addAll(getTopicNames());    
    return list;
  }

  public String getNumberedExamples(){
    String text="";
    int loc=0;
    for (String example:examples){
      loc++;
      // Each entry is wrapped in CRLF pairs, so two examples give "\r\n1.  a\r\n\r\n2.  b\r\n". An
      // empty list yields "".
      text+="\r\n"+loc+".  "+example+"\r\n";
    }    
    return text;
  }
  
  
  
  
  public String randomExample(){
    // Random.nextInt throws IllegalArgumentException when examples is empty, so callers need at
    // least one example.
    int pick=getRandom().nextInt(examples.size());
    return examples.get(pick);
  }
  
}
