/*
 * Models one theory question loaded from a queset XML element and grades the user's typed answer
 * against it. The answer type from the gpn tag picks the grading. FINAL compares the answer with
 * the ans text through TextSimilarity.equalsIgnoreSpaces, CLOSENESS scores by
 * TextSimilarity.similarity against the solution text, and NONE never scores. getScore recomputes
 * the mark on every call, and buildSummary and the set's totals call it, so they follow the
 * current userAnswer.
 */
package app.quiz;

import org.w3c.dom.Element;

import app.util2.AppConfig;
import app.util2.ListUtils;
import app.util2.MathSpeechConverter;
import app.util2.PathUtils;
import app.util2.RegexReplacer;

public class TheoryQuestion {
	
	public enum AnswerType {FINAL, CLOSENESS, NONE};
	
	public String questionText = "";
	public String topic = "";
	public String solutionText = "";
	public String correctAnswer = "";
	public AnswerType type = AnswerType.NONE;
	public String userAnswer = "";
	private double maxMark;
	private double score;
	public String id;
	public String noteText;
	public String path; // construct question path using note text 
	private boolean answered = false;
	public int attempts = 0;
	public int hintCount = 0;
	
	/**
	 * @param question Xml element
	 * @param parent base path for image sources
	 * @param path question path built from note texts
	 */
	public TheoryQuestion(Element question, String parent, String path){

		// The id is trimmed; its slash- or backslash-separated parts feed getTopicPath and
		// getSeason.
		this.id = question.getAttribute("id").trim();

		this.questionText = rewriteImagePaths(PathUtils.getTagValue(question,"que"), parent);
		this.topic = PathUtils.getTagValue(question,"top");
		this.solutionText = rewriteImagePaths(PathUtils.getTagValue(question,"sol"), parent);
		this.correctAnswer = PathUtils.getTagValue(question,"ans");
  	    // gpn must exactly equal FINAL, CLOSENESS or NONE, or valueOf throws
  	    // IllegalArgumentException. mrk must parse as a number, or a NumberFormatException is
  	    // thrown.
  	    this.type = AnswerType.valueOf(PathUtils.getTagValue(question,"gpn"));
        this.maxMark = Double.valueOf(PathUtils.getTagValue(question,"mrk")); 
       
       	this.noteText = question.getAttribute("ntxt");
       	this.path = path;
	}
	
    
    
    private static String rewriteImagePaths(String elementText, final String parent) {
	    // Matches only the value between src=" and the closing quote, and only when that value is
	    // made of word characters, slashes, backslashes and spaces ending in an extension.
	    // Backslashes become forward slashes before joining, so src="img\a.png" becomes
	    // PathUtils.join(parent, "img/a.png"). An empty src="" matches with no group and stays
	    // empty.
	    return new RegexReplacer("(?<=src\\=\")([\\w/\\\\\\s]+\\.\\w+)?(?=\")"){
	    	@Override
	    	public String replacement() {
	    		String path = group(1);
	    		if (path == null) return "";
	    		path = path.replace("\\", "/");
	    		return PathUtils.join(parent, path);
	    	}
	    }.replaceAll(elementText);
    }
    
    
	public boolean hasAnswer(){
		// Also stores the result in answered. Any non-empty text, even spaces alone, counts as an
		// answer.
		return answered = (userAnswer.length() > 0);
	}
	
	/**
	 * The checks run in order. No stripped solution and no ans text gives "No solution is
	 * provided". A gradable question with no answer keeps "Unattempted". CLOSENESS shows the score
	 * as a percentage of the maximum, so 3.5 of 5 gives 70.0. The time text is formatted from
	 * hintCount.
	 */
	public String buildSummary(){
		String scoreStr = "?";
		String timeSpentStr = ListUtils.formatDuration(hintCount);
		String remark = "Unattempted";
		
		if((MathSpeechConverter.stripHtml(solutionText).length() == 0) && (correctAnswer.length() == 0)) {
			scoreStr = String.format("Score: ?/%s", getMaxMark());
			remark =  "No solution is provided";
		} else if ((type.equals(AnswerType.CLOSENESS) || type.equals(AnswerType.FINAL)) && (!hasAnswer())){
			scoreStr = String.format("Score: %s/%s", getScore(), getMaxMark());
		}
		else if ( type.equals(AnswerType.CLOSENESS)){
			scoreStr = String.format("Score: %s/%s", getScore(),getMaxMark());
			remark = String.format("%s %s close to our answer", ListUtils.round((getScore() * 100 /getMaxMark()), 1), "%");
		}
		else if (type.equals(AnswerType.FINAL)){
			scoreStr = String.format("Score: %s/%s", ListUtils.formatNumber(getScore()), ListUtils.formatNumber(getMaxMark()));
			// The score field read here was just refreshed by the getScore call on the line above;
			// any non-zero score counts as correct.
			remark = score == 0 ? "Wrong final answer" : "Correct final answer";
		}else{
			scoreStr = String.format("Score: ?/%s", getMaxMark());
			remark = "Ungradable";
		}

		String result = String.format("Score: %s | Time Spent: %s | Remark: %s", scoreStr, timeSpentStr, remark);
		return AppConfig.buildScoreSummary(scoreStr, timeSpentStr, remark);
	}
	
	
	/**
	 * Drops the first two separated parts of id and joins the rest with backslashes, so
	 * "m/s1/alg/q1" gives "alg\q1". An id with fewer than three parts gives an empty string.
	 */
	public String getTopicPath(){
		String[] pathParts = this.id.split("\\\\|/");
		if(pathParts.length < 3) return "";
		String[] subPathParts = java.util.Arrays.copyOfRange(pathParts, 2, pathParts.length);
		return ListUtils.join(subPathParts,"\\");
	}

	/**
	 * No space is inserted: number "3" gives "Question3" followed directly by the question text.
	 */
	public String getLabel(String number){
		String text = "Question" + number;
		text += this.questionText;
		return text;
	}
	
	/**
	 * Returns the second part of the id, but only when the id has at least three parts.
	 */
	public String getSeason(){
		String[] pathParts = this.id.split("\\\\|/");
		if(pathParts.length < 3) return "";
		return pathParts[1]; 
	}


    public boolean isScored(){
    	return this.getScore() > 0;
    }
    
    public boolean isGradable(){
		return (type != AnswerType.NONE);
    }
    
    public double getMaxMark(){
    	if(type == AnswerType.NONE) return this.maxMark;
 	    return this.maxMark;
    }
    
    /**
     * Unlike getMaxMark, this counts NONE questions as 0, so a sum of it totals only the gradable
     * marks.
     */
    public double getPossibleMark(){
    	if(type == AnswerType.NONE) return 0;
    	return this.maxMark;
    }
    
	/**
	 * Recomputed on every call and cached in score.
	 */
	public double getScore(){
	  String answer = correctAnswer;
	  String solution = MathSpeechConverter.stripHtml(solutionText);

	  if(type.equals(AnswerType.NONE)){
	    score = 0;
	  }else if(type.equals(AnswerType.FINAL)){
	    // All or nothing: a match earns the full mark and anything else earns 0.
	    if(TextSimilarity.equalsIgnoreSpaces(answer, userAnswer)){
	      score = this.maxMark;
	    }else{
	      score = 0;
	    }
	  }else if(type.equals(AnswerType.CLOSENESS)){
		  score = 0;
		  if(userAnswer.length() != 0){
			  // Compares the answer with the HTML-stripped solution text, not correctAnswer. The
			  // mark is maxMark times the similarity rounded to 2 places, so 10 marks at 0.456
			  // give 4.56.
			  double correctness = TextSimilarity.similarity(solution, userAnswer);
			  score = ListUtils.round(this.maxMark * correctness, 2);
		  }
	  } 
	  return score;
	}
	
	public String getStatusMessage(){
		if(this.type == TheoryQuestion.AnswerType.NONE)
			return "Not Gradable";
		else if(type == AnswerType.CLOSENESS)
			return "Provide Your Answer";
		else 
			return "Provide Final Answer";
	}


	public boolean hasAttempts() {
		return attempts > 0;
	}
}
