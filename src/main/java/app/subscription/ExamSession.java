/*
 * Runs one exam sitting: ordered subjects, each backed by a QuestionSet, a cursor made of the
 * current subject plus each set's own current index, a clock advanced by tick, and a mode string
 * that drives detail and pass checks. Navigation moves within a set and crosses subjects in
 * subjectOrder. finish stamps a start time, marks the session done, sets passed and recalculates
 * every set; ExamResult is built from this state. toMap and the map constructor round-trip the
 * session, and a restored session that was done runs finish again.
 */
package app.subscription;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import app.util2.ListUtils;

public class ExamSession
{
	private String examName = "";
	/**
	 * Percentage threshold that isPassed compares the truncated score percentage against.
	 */
	public int passMark;
	/**
	 * Set only by finish.
	 */
	public boolean passed;
	private boolean submitted = false;
	private boolean done = false;
	private int totalTime = 0;    //time in seconds for the whole examination
	private int usedTime = 0;     //sum of time for each question
	private String mode = "";
	private Map<String, QuestionSet> subjectMap = new LinkedHashMap<>();
	private List<String> subjectOrder = new ArrayList<>();
	private String currentSubject = "";
	private String userName = "";
	private String paperPath = "";
	private String pendingText = "";
	private String examCode = "";
	private int startTime = 0;
	private boolean loaded = false;
	/**
	 * Built on the first isPassed call made after the session is done, then reused by later calls.
	 */
	private ExamResult cachedResult = null;
	/**
	 * getExplanationText picks one of these at random.
	 */
	private String[] explanationPrefixes = {
			" Here is an explanation.",
			" Here is the reason.", " Let me walk you through the explanation",
			" Please pay attention as I explain the answer."
	};

	/**
	 * Subjects follow the order of the list, and the first set's subject becomes current. If two
	 * sets share a subject name, the map keeps the later set but the order lists the name twice.
	 */
	public ExamSession(List<QuestionSet> sets, int totalTime, String mode, String examName)
	{
		int i = 0;
		this.totalTime = totalTime;
		this.mode = mode;
		this.examName = examName;
		for (QuestionSet qset : sets)
		{
			String subject = qset.subject;
			subjectOrder.add(subject);
			subjectMap.put(subject, qset);
			loaded = true;
			//the first subject becomes the current one
			if (i == 0)
			{
				currentSubject = subject;
			}
			i++;
		}
	}

	public Map<String, QuestionSet> getSubjectMap()
	{
		return subjectMap;
	}

	/**
	 * Before finish sets startTime, each call returns the current epoch second, so repeated calls
	 * can differ.
	 */
	public int getStartTime()
	{
		return (startTime == 0) ? (int) (System.currentTimeMillis() / 1000) : startTime;
	}

	public boolean isSubmitted()
	{
		return submitted;
	}

	public ExamResult toResult()
	{
		return new ExamResult(this);
	}

	/** A lecture test's session carries its lecture's key as its code. */
	public void setLectureInfo(String code)
	{
		examCode = code;
	}

	/**
	 * Study mode forces detail, so answers and solutions are always written.
	 */
	public Map<String, Object> toMap(boolean detail)
	{
		Map<String, Object> map = new LinkedHashMap<>();
		List<Map<String, Object>> submaps = new ArrayList<>();
		if (isStudy()) detail = true;
		for (String subj : subjectOrder)
		{
			submaps.add(subjectMap.get(subj).toMap(detail));
		}
		map.put("examname", examName);
		map.put("submitted", submitted);
		map.put("done", done);
		map.put("subjects", submaps);
		map.put("ttime", totalTime);
		map.put("mode", mode);
		map.put("utime", usedTime);
		map.put("cursubject", currentSubject);
		map.put("uname", userName);
		map.put("code", examCode);
		map.put("ppath", paperPath);
		map.put("pass_mark", passMark);
		return map;
	}

	/**
	 * Reverses toMap: "examname" and "pass_mark" are optional, and every other key read here must
	 * exist; "done" must hold a Boolean.
	 */
	public ExamSession(Map<String, Object> map)
	{
		if (map.containsKey("examname"))
			examName = map.get("examname").toString();
		done = (Boolean) map.get("done");
		mode = map.get("mode").toString();
		totalTime = ListUtils.toInt(map.get("ttime"));
		usedTime = ListUtils.toInt(map.get("utime").toString());
		currentSubject = map.get("cursubject").toString();
		userName = map.get("uname").toString();
		examCode = map.get("code").toString();
		paperPath = map.get("ppath").toString();
		if(map.containsKey("pass_mark"))
			passMark = ListUtils.toInt(map.get("pass_mark"));
		List<Map<String, Object>> subjmaps = (List<Map<String, Object>>) map.get("subjects");
		Map<String, QuestionSet> subjectmap = new LinkedHashMap<>();
		List<String> subjectorder = new ArrayList<>();
		for (Map<String, Object> submap : subjmaps)
		{
			QuestionSet qset = new QuestionSet(submap);
			String subject = qset.subject;
			subjectorder.add(subject);
			subjectmap.put(subject, qset);
		}
		subjectMap = subjectmap;
		subjectOrder = subjectorder;
		loaded = true;
		// startTime is not among the stored keys, so finish stamps the current time here and
		// recalculates the restored sets.
		if (done) finish();
	}

	public int getTotalTime()
	{
		return totalTime;
	}

	/**
	 * Each call charges one unit to the session and to the current question. Once the used time
	 * reaches the total, further calls change nothing.
	 */
	public void tick()
	{
		if (getRemainingTime() <= 0)
		{
			//tick may continue but causes no change
			return;
		}
		usedTime++;
		// Needs currentSubject to name a set, since getCurrentSubjectData returns null otherwise.
		getCurrentSubjectData().getCurrent().addTimeSpent();
	}

	public int getUsedTime()
	{
		return usedTime;
	}

	public String getUserName()
	{
		return userName;
	}

	public void setUserName(String value)
	{
		userName = value;
	}

	public String getProgressText()
	{
		QuestionSet qset = getCurrentSubjectData();
		Question question = qset.getCurrent();
		// An objective question at index 2 of 20 shows "3/20"; a subjective one shows its file
		// number.
		return (!question.isSubjective()) ? String.format("%d/%d", qset.getCurrentIndex() + 1, qset.size()) : question.fileNumber;
	}

	public String getCurrentSubject()
	{
		return currentSubject;
	}

	public void setCurrentSubject(String value)
	{
		currentSubject = value;
	}

	public boolean isDone()
	{
		return done;
	}

	public String getExamName()
	{
		return examName;
	}

	/**
	 * Adds a random prefix and the solution only when a solution exists; a subjective question's
	 * feedback is empty, so it gets only the prefix and the solution.
	 */
	public String getExplanationText()
	{
		Question question = getCurrentSubjectData().getCurrent();
		String fback = question.getFeedback();
		String sol = question.solution;
		Random r = new Random();
		if (sol.length() > 0)
		{
			int qindex = r.nextInt(explanationPrefixes.length);
			fback += explanationPrefixes[qindex] + " \n" + sol;
		}
		return fback;
	}

	/**
	 * Returns null when currentSubject is not a key, for example in a session built from an empty
	 * list, where the current subject stays empty.
	 */
	public QuestionSet getCurrentSubjectData()
	{
		if (subjectMap.containsKey(currentSubject))
		{
			return subjectMap.get(currentSubject);
		}
		return null;
	}

	/**
	 * Returns false unless the session is done and in pass mode. The percentage is truncated, so
	 * 59.5 of 100 gives 59, which fails a pass mark of 60.
	 */
	public boolean isPassed()
	{
		boolean val = false;
		if (done && isPassMode())
		{
			if (cachedResult == null)
				cachedResult = new ExamResult(this);
			int percent = (int) ((cachedResult.getScore() * 100.0d) / cachedResult.getTargetMark());
			val = (percent >= passMark);
		}
		return val;
	}

	public boolean isAtFirstQuestion()
	{
		return (isFirstSubject() && getCurrentSubjectData().isFirst());
	}

	public boolean isFirstSubject()
	{
		return (subjectOrder.indexOf(currentSubject) == 0);
	}

	public boolean isAtLastQuestion()
	{
		return (isLastSubject() && getCurrentSubjectData().isLast());
	}

	public boolean isLastSubject()
	{
		return (subjectOrder.indexOf(currentSubject) == (subjectOrder.size() - 1));
	}

	public boolean isMock()
	{
		return mode.equalsIgnoreCase("MOCK");
	}

	public boolean isPassMode()
	{
		return mode.equalsIgnoreCase("PASS");
	}

	public boolean isPractice()
	{
		return mode.equalsIgnoreCase("PRACTICE");
	}

	public boolean isStudy()
	{
		return mode.equalsIgnoreCase("STUDY");
	}

	/**
	 * Largest option count over every question in every subject, or 0 when there are none.
	 */
	public int getMaxOptionCount()
	{
		int count = 0;
		for (QuestionSet set : subjectMap.values())
		{
			for (Question que : set.getQuestions())
			{
				count = Math.max(count, que.optionCount);
			}
		}
		return count;
	}

	/**
	 * Returns false at the last question of the last subject and leaves the cursor there. At the
	 * end of any other subject it moves to the first question of the next one.
	 */
	public boolean nextQuestion()
	{
		boolean liveQuestion = true;
		QuestionSet qset = getCurrentSubjectData();
		if (qset.isLast() && isLastSubject())
		{
			liveQuestion = false;
		}
		else if (qset.isLast())
		{
			//switch to next subject
			int i = subjectOrder.indexOf(currentSubject);
			jumpToSubject(subjectOrder.get(i + 1), 0);
		}
		else
		{
			qset.setCurrentIndex(qset.getCurrentIndex() + 1);
		}
		return liveQuestion;
	}

	/**
	 * Mirror of nextQuestion; stepping back across subjects lands on the last question of the
	 * previous subject.
	 */
	public boolean previousQuestion()
	{
		boolean liveQuestion = true;
		QuestionSet qset = getCurrentSubjectData();
		if (qset.isFirst() && isFirstSubject())
		{
			liveQuestion = false;
		}
		else if (qset.isFirst())
		{
			//switch to prev subject
			int i = subjectOrder.indexOf(currentSubject);
			jumpToSubjectEnd(subjectOrder.get(i - 1), true);
		}
		else
		{
			qset.setCurrentIndex(qset.getCurrentIndex() - 1);
		}
		return liveQuestion;
	}

	/**
	 * qno is a zero-based index into the target subject's set.
	 */
	public void jumpToSubject(String subject, int qno)
	{
		currentSubject = subject;
		getCurrentSubjectData().setCurrentIndex(qno);
	}

	/**
	 * With last false, only the subject changes, and that set keeps its own current index.
	 */
	public void jumpToSubjectEnd(String subject, boolean last)
	{
		currentSubject = subject;
		QuestionSet qset = getCurrentSubjectData();
		if (last)
		{
			qset.setCurrentIndex(qset.size() - 1);
		}
	}

	/**
	 * startTime is stamped only if unset, so the first finish fixes it.
	 */
	public void finish()
	{
		if (startTime <= 0)
		{
			startTime = (int) (System.currentTimeMillis() / 1000);
		}
		done = true;
		// done must already be true here, because isPassed returns false for an unfinished
		// session; practice mode always counts as passed.
		passed = isPractice() || isPassed();
		for (QuestionSet qset : subjectMap.values())
		{
			qset.recalculate();
		}
	}

	public String getQuestionText()
	{
		Question question = getCurrentSubjectData().getCurrent();
		String que = "Question " + (getCurrentSubjectData().getCurrentIndex() + 1) + ". \n";
		String qtext = question.questionText;
		String opt = "";
		if (!question.isSingleAnswer() && !question.isSubjective())
		{
			// i starts at 64 and is incremented before use, so the letters run from 'A'. Options
			// are listed only for multiple-choice questions.
			int i = 64;
			for (String o : question.options)
			{
				i += 1;
				opt += "<br> Option " + Character.toString((char) i) + ". " + o;
			}
		}
		que += qtext + opt;
		return que;
	}

	public int getRemainingTime()
	{
		return totalTime - usedTime;
	}

	/**
	 * Results are available only after finish, and only in practice, mock or pass mode; study mode
	 * never shows them.
	 */
	public boolean canShowResults()
	{
		return (done && (isPractice() || isMock() || isPassMode()));
	}

	public List<String> getSubjectOrder()
	{
		return subjectOrder;
	}
}
