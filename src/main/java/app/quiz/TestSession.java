/*
 * Runs a theory test across several subjects. The constructor builds one TheoryQuestionSet per XML
 * root, each set reports load errors back through hasError and errorMessage, and the first subject
 * becomes current. Navigation goes through selectKey, openQuestion and moveBy. While the session
 * is locked, only question indexes up to the smaller of usedCount and freeLimit are allowed, and
 * moveBy offers an activation dialog when that limit is hit. The per-subject array getters read
 * totals that each set caches in computeTotals, so markStarted must run before they give fresh
 * values. Every array getter is indexed like keys.
 */
package app.quiz;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.gallatec.qualera.ProActActivity;
import com.gallatec.qualera.R;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

import app.quiz.ContentConfig.ExamMode;
import app.util2.AppConfig;
import app.util2.MathSpeechConverter;
import app.util2.PathUtils;

/**
 * Holds one TheoryQuestionSet per subject, keyed and ordered by subject, and the free-limit navigation
 * rule.
 */
public class TestSession {

	private String currentKey;
	private TheoryQuestionSet currentSection;
	private int sectionCount;
	private Map<String, TheoryQuestionSet> sections = new LinkedHashMap<>();
	public int usedCount = 0;
	/**
	 * Highest index reachable while locked, applied as min(usedCount, freeLimit); nothing in this
	 * class raises usedCount.
	 */
	private int freeLimit = 3;
	public boolean unlocked; 
	public boolean started;
    public boolean hasError; // caused by something like no topic selected
    public String errorMessage; // caused by something like no topic selected

	/**
	 * Subject keys in load order. A duplicate subject appears twice here but maps to the last set
	 * loaded under that name.
	 */
	public String keys[];
	public ExamMode listener;

	/**
	 * rootElements, totals, roots and topicFilter are read at the same index for each subject, so
	 * each needs at least as many entries as rootElements. At least one root is needed for
	 * keys[0].
	 */
	public TestSession(Element[] rootElements, Integer[] totals, String[] roots, ExamMode _listener, List<String[]> topicFilter ){
		
		listener = _listener;

		sectionCount = rootElements.length;
		keys = new String[sectionCount];
		for(int i = 0; i < sectionCount; i++){
			TheoryQuestionSet section = new TheoryQuestionSet(rootElements[i], totals[i], roots[i], this, topicFilter.get(i));
			// The set raises hasError when its filter leaves no questions. Returning here leaves
			// the later keys null and no section selected, so callers must check hasError before
			// using the session.
			if(hasError){
				return;
			}
			sections.put(section.subject, section);
			keys[i] = section.subject;
		}
		selectSection(keys[0]);
	}
	
	private void selectSection(String title){
		// A name not in keys is ignored, and the current section stays as it was.
		if(PathUtils.contains(keys, title)){
			currentKey = title;
			currentSection = sections.get(title);
		}
	}
	

	public String getCurrentKey() {
		return currentKey;
	}
	
	public void selectKey(int _index) {
		selectSection(keys[_index]);
	}


	public TheoryQuestionSet getSection() {
		return currentSection;
	}


	/**
	 * Refreshes every set's cached counts and scores. Later answers are not reflected in the array
	 * getters until computeTotals runs again.
	 */
	public void markStarted() {
		started = true;
		for(String key: keys){
			TheoryQuestionSet section = sections.get(key);
			section.computeTotals();
		}	
		
	}
	
	/**
	 * Returns the current question's solution text converted for speech.
	 */
	public String getSubjectLabel(){
		return MathSpeechConverter.convertMathToSpeech(currentSection.getCurrentQuestion().solutionText);
	}
	
	public Double[] getAnsweredCounts(){
		Double[] counts = new Double[keys.length];
		int i = 0;
		for(String key: keys){
			counts[i++] = ((double) sections.get(key).getAnsweredCount());
		}
		return counts;
	}


	/**
	 * Returns the current question's id.
	 */
	public String getCurrentSeason() {
		return getSection().getCurrentQuestion().id;
	}

	public Double[] getScores() {
		Double[] counts = new Double[keys.length];
		int i = 0;
		for(String key: keys){
			counts[i++] = sections.get(key).getScore();
		}
		return counts;
	}



	/**
	 * Sized by sectionCount, which equals keys.length after a full load.
	 */
	public Double[] getMarkedTotals() {
		Double[] counts = new Double[sectionCount];
		int i = 0;
		for(String key: keys){
			counts[i++] = sections.get(key).getMarkedTotal();
		}
		return counts;
	}


	public Double[] getGradedCounts() {
		Double[] counts = new Double[sectionCount];
		int i = 0;
		for(String key: keys){
			counts[i++] = 1.0 * sections.get(key).getGradedCount();
		}
		return counts;
	}
	
	public Double[] getQuestionCounts() {
		Double[] counts = new Double[keys.length];
		int i = 0;
		for(String key: keys){
			counts[i++] = (double) sections.get(key).getQuestionCount();
		}
		return counts;
	}


	public Double[] getMaxScores() {
		Double[] counts = new Double[keys.length];
		int i = 0;
		for(String key: keys){
			counts[i++] = sections.get(key).getMaxScore();
		}
		return counts;
	}


	public TheoryQuestionSet getSectionByKey(String key) {
		return sections.get(key);
	}


	public Double[] getHintCounts() {
		Double[] counts = new Double[keys.length];
		int i = 0;
		for(String key: keys){
			counts[i++] = (double) sections.get(key).getHintCount();
		}
		return counts;
	}


	public Double[] getAttemptedCounts() {
		Double[] counts = new Double[keys.length];
		int i = 0;
		for(String key: keys){
			counts[i++] = (double) sections.get(key).getAttemptedCount();
		}
		return counts;
	}

	/**
	 * Question indexes are 1-based, so the first question is 1 and the last equals the question
	 * count.
	 */
	public boolean isAtFirst() {
		return currentSection.getCurrentIndex() == 1;
	}
	public boolean isAtLast() {
		return currentSection.getCurrentIndex() == this.currentSection.getQuestionCount();
	}

	/**
	 * Slashes in the path become spaces: path "Part A/1" with converted text T gives "Part A 1.
	 * T".
	 */
	public String getCurrentTitle() {
		TheoryQuestion question = currentSection.getCurrentQuestion();
		String text = MathSpeechConverter.convertMathToSpeech(question.questionText);
		return question.path.replace("/", " ") + ". " + text;
	}


	public LinkedHashMap<String,LinkedHashMap<String,Double[]>> getTopicTotals() {
		LinkedHashMap<String,LinkedHashMap<String,Double[]>> result = new LinkedHashMap<>();
		for(String key: keys){
			TheoryQuestionSet section = sections.get(key);
			result.put(key, section.getTopicTotals());
		}
		return result;
	}


	/**
	 * While locked, an index beyond min(usedCount, freeLimit) is refused silently and the set
	 * comes back at its old position. With usedCount 5 and freeLimit 3, index 4 is refused; with
	 * usedCount 0, every index is refused. No range check is made here.
	 */
	public TheoryQuestionSet openQuestion(String key, int index) {
		TheoryQuestionSet section = sections.get(key);
		if(!unlocked){
			int usedCount1 = Math.min(usedCount, freeLimit);
			if(usedCount1 < index){
				return section;
			}
		}

		section.setCurrentIndex(index);
		return section;
	}





	/**
	 * Writes into the current question of the current section only.
	 */
	public void setUserAnswer(String text) {
	    getSection().getCurrentQuestion().userAnswer = text;
	}


	/**
	 * The lock check runs before the range check, so a locked move past the free limit shows the
	 * dialog even when it would also run off the end. A diff of -1 from question 1 gives index 0,
	 * which passes the lock check and then fails the range check. Returns true only when the index
	 * actually moved.
	 */
	public boolean moveBy(int diff, final Context context) {
		TheoryQuestionSet section = currentSection;
		int newQuestionIndex = section.getCurrentIndex() + diff;
		if(!unlocked){
			int usedCount1 = Math.min(usedCount, freeLimit);
			if(usedCount1 < newQuestionIndex){
 				// The positive button opens ProActActivity and the negative button only dismisses;
 				// setCancelable(false) stops the back key or an outside tap from closing the
 				// dialog.
 				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(context.getString(R.string.hmm));
				builder.setMessage(AppConfig.examNotActivatedText);
				builder.setCancelable(false);
				builder.setPositiveButton(context.getString(R.string.activate_name), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(context, ProActActivity.class);
						context.startActivity(intent);
					}
				});
				builder.setNegativeButton(R.string.cancel, null);
				builder.show();
				return false;
			}
		}
		if(newQuestionIndex > 0 && newQuestionIndex <= section.getQuestionCount()){
			section.setCurrentIndex(newQuestionIndex);
			return true;
		}
		return false;
	}


	/**
	 * Passing 0 tells the set to use its current question.
	 */
	public void useHint() {
		currentSection.useHint(0);
	}

}
