/*
 * Loads one subject's questions from a quiz XML element, applying a topic filter and a cap on
 * top-level nodes, and keeps a 1-based cursor over them. The constructor fills the questions list
 * by recursive descent through collectQuestions, then copies it into questionArray, which the
 * later methods read. Moving with setCurrentIndex records an attempt on the question reached.
 * useHint and recordAttempt update both the question and the set's counters, and computeTotals
 * rebuilds the cached totals from the questions. If nothing matches, the constructor flags the
 * owning TestSession and leaves questionArray null.
 */
package app.quiz;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import app.util2.PathUtils;

public class TheoryQuestionSet {
	private ArrayList<TheoryQuestion> questions = new ArrayList<>(); 
	public String title;
	public String subject;
	public String season;
	private int questionCount;
	private int totalQuestions;
	private TheoryQuestion[] questionArray;
	private String[] questionLabels = null;
	private String basePath;
	private int currentIndex;
	private int attemptedCount = 0;
	private double score = 0;
	private double maxScore = 0;
	private double markedTotal = 0;
	private int hintCount = 0;
	private int answeredCount = 0;
	private boolean dirty = false;
	private int gradedCount;
	TestSession session = null;
	
	/**
	 * currentIndex starts at 1 without recording an attempt; in this class only setCurrentIndex
	 * calls recordAttempt.
	 */
	public TheoryQuestionSet(Element quizNode, int _totalQuestions, String _basePath, TestSession _session, String[] topicFilter){
		this.currentIndex = 1;
		basePath = _basePath;
		totalQuestions = _totalQuestions;
		session = _session;
		
		subject = PathUtils.getTagValue(quizNode, "subject");
		season = PathUtils.getTagValue(quizNode, "season");
		title = PathUtils.join(subject, season);
		
		// The cap is the smaller of the caller's total and the totalque tag. totalsubque sets
		// questionCount only until the real count replaces it below.
		totalQuestions = Math.min(totalQuestions, Integer.valueOf(PathUtils.getTagValue(quizNode,"totalque")));
		questionCount = Integer.valueOf(PathUtils.getTagValue(quizNode, "totalsubque"));
				
   		// Only the first qnodes element is used, and getElementsByTagName searches all descendants
   		// to find it.
   		NodeList nodes = quizNode.getElementsByTagName("qnodes").item(0).getChildNodes();
   		int noNodes = nodes.getLength();
   		int count = 0;
		for(int i = 0; i < noNodes; i++){
    		Node node = nodes.item(i);
    		if(node.getNodeType() != Node.ELEMENT_NODE) continue;
    		collectQuestions(node, topicFilter, "");
    		// count counts top-level element nodes, not questions, so one node may yield several
    		// questions or none. count starts at 1, so a cap of 0 or less never matches it and
    		// every node is walked.
    		count++;
    		if(count == totalQuestions){
    			totalQuestions = count;
    			break;
    		}
		}
		totalQuestions = count;

		
		// The early return leaves questionArray null and gradedCount 0, so no other method should
		// be called on this set.
		if(questions.size() == 0){
			session.hasError = true;
			session.errorMessage = String.format("No question was found in \n%s %s\nthat match settings.\n\nPlease consider changing the \nsubject setting",this.subject,this.season);
			return;
		}
		
		
		questionCount = questions.size();
		questionArray = new TheoryQuestion[questionCount];
		int i = 0;
		for(TheoryQuestion question: questions){
			questionArray[i++] = question;
			if(question.type != TheoryQuestion.AnswerType.NONE){
				gradedCount++;
			}
		}
		
	}

	
	/*
	 * collect the questions under the node that match the topic filter
	 */
	private void collectQuestions(Node node, String[] topicFilter, String path){
		// Each level appends its ntxt attribute, so a section "A" holding a queset "1" gives the
		// path "A/1". queset elements are leaves; any other element is searched for element
		// children. A null filter keeps every question; otherwise the question's top tag must be
		// in the filter.
		Element element = (Element) node;
		path = path + ( (path.length() > 0) ? "/" : "") + element.getAttribute("ntxt");
		if(element.getTagName().equals("queset")){
			if(topicFilter == null || PathUtils.contains(topicFilter, PathUtils.getTagValue(element, "top"))){
		   		TheoryQuestion question = new TheoryQuestion(element, basePath, path);
		   		questions.add(question);
			}
		}else{
	   		NodeList nodes = node.getChildNodes();
	   		int noNodes = nodes.getLength();
			for(int i = 0; i < noNodes; i++){
	    		Node child = nodes.item(i);
	    		if(child.getNodeType() != Node.ELEMENT_NODE) continue;
	    		collectQuestions(child, topicFilter, path);
			}
		}
		
	}
	
	public int getCurrentIndex(){
		return currentIndex;
	}
	
	public void setCurrentIndex(int _currentIndex){
		// Setting the same index again records nothing. Any other index records an attempt on the
		// new question, so a visit counts as an attempt. There is no bounds check here, and
		// getCurrentQuestion reads at index minus 1.
		if(_currentIndex == this.currentIndex) return;
		this.currentIndex = _currentIndex;
        recordAttempt(0);
	}
	

	public TheoryQuestion getCurrentQuestion(){
		return questionArray[currentIndex - 1];
	}

	public void computeTotals(){
		// Resetting first keeps repeated calls from adding to the old totals.
		attemptedCount = 0;
		markedTotal = 0;
		maxScore = 0;
		score = 0;
		hintCount = 0;
		answeredCount = 0;
		
		for(TheoryQuestion q: questionArray){
			score += q.getScore();
			maxScore += q.getMaxMark();
			markedTotal += q.getPossibleMark();
			hintCount += q.hintCount;
			if(q.hasAttempts()){
				attemptedCount++;
			}
			// hasAnswer also refreshes each question's answered flag.
			if(q.hasAnswer()){
				this.answeredCount++;
			}
		}
	}

	public TheoryQuestion[] getQuestions(){
		return questionArray;
	}
	
	public String[] getLabels(){
		// The labels are built once and cached, and the same array is returned on each call.
		if(questionLabels == null){
			questionLabels = new String[questionArray.length];
			for(int i = 0; i < questionArray.length; i++){
				questionLabels[i] = "" + (i + 1);
			}
		}
		return questionLabels;
	}

	public LinkedHashMap<String, Double[]> getTopicTotals(){
		LinkedHashMap<String, Double[]> result = new LinkedHashMap<String, Double[]>();
		// Each topic maps to [score, max mark, question count], in order of first appearance. Two
		// questions in one topic scoring 2 of 5 and 3 of 5 give [5.0, 10.0, 2.0].
		for (TheoryQuestion question: questionArray){
			String topic = question.topic;
			  if(result.containsKey(topic)){
				  Double[] value = result.get(topic);
				  value[0] += question.getScore();
				  value = result.get(topic);
				  value[1] += question.getMaxMark();
				  value = result.get(topic);
				  value[2] += 1;
			  }else{
				  Double[] newValue = new Double[3];
				  newValue[0] = question.getScore();
				  newValue[1] = question.getMaxMark();
				  newValue[2] = 1.0;
				  result.put(topic, newValue); 
			  }
		}

	    return result;
	}


	public int getAnsweredCount() {
		return answeredCount;
	}


	public int getGradedCount() {
		return gradedCount;
	}
	
	public double getScore(){
		return maxScore;
	}


	public double getMarkedTotal() {
		return markedTotal;
	}

	public int getQuestionCount() {
		return questionCount;
	}

	public double getMaxScore() {
		return score;
	}

	public int getHintCount() {
		return hintCount;
	}

	public int getAttemptedCount() {
		return attemptedCount;
	}


	public void useHint(int selectedQuestion) {
		// A selectedQuestion below 1 means the current question; other values are 1-based.
		int questionPart = selectedQuestion < 1 ? currentIndex : selectedQuestion;
		TheoryQuestion question = questionArray[questionPart - 1];
		question.hintCount++;
		hintCount++;
	}
	
	public void recordAttempt(int selectedQuestion){
		int questionPart = selectedQuestion < 1 ? currentIndex : selectedQuestion;
		TheoryQuestion question = questionArray[questionPart - 1];
        // attemptedCount grows only on a question's first attempt, while attempts grows on every
        // call.
        if(question.attempts == 0) attemptedCount++;
        question.attempts++;
        dirty = true;
	}
	
	
}
