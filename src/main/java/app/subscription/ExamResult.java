/*
 * Summarises one exam, either from a live session or from a map saved earlier, by summing marks,
 * time and attempt counts over the subjects and keeping one SubjectSummary per subject. Both
 * constructors fill the raw totals and then call updateTotals, which sets score and targetMark
 * from the marks scored and available. applyMarking or applyPenalty can later replace score and
 * targetMark with sums adjusted per subject. The percent and int getters, and toMap(true), read
 * those adjusted fields, while toMap(false) writes the raw totals.
 */
package app.subscription;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.util2.ListUtils;
import app.util2.TimeFormatter;

public class ExamResult
{
	private String examName = "";
	private int date = 0;
	private String user = "";
	private int totalTime = 0;
	private int attemptTime = 0; //time allocated for the exam
	private double amark = 0.0d; //mark for exam
	private double tmark = 0.0d; //mark scored
	private int questionCount = 0;
	private int totalAttempts = 0; //number of questions attempted
	private int correctAttempts = 0; //number scored or number of question i got right
	private List<String> subjectNames = new ArrayList<>();
	/**
	 * Keyed by subject name; the LinkedHashMap keeps insertion order, so score sums and toMap
	 * output follow the subject order.
	 */
	private Map<String, SubjectSummary> subjectResults = new LinkedHashMap<>();
	/**
	 * Equal to amark after updateTotals; applyMarking and applyPenalty overwrite it with an
	 * adjusted target.
	 */
	private double targetMark = 0.0d;
	private double score = 0.0d;
	private boolean loaded = false;

	/**
	 * Every name in the session's subject order must have a set in its subject map. Each set is
	 * recalculated before its totals are read, so the summed marks and counts match the answers as
	 * they stand now.
	 */
	public ExamResult(ExamSession session)
	{
		examName = session.getExamName();
		// getStartTime falls back to the current time in epoch seconds when the session has no
		// start time set.
		date = session.getStartTime();
		user = session.getUserName();
		attemptTime = session.getTotalTime();
		subjectResults = new LinkedHashMap<String, SubjectSummary>();
		subjectNames = session.getSubjectOrder();
		for (String subject : subjectNames)
		{
			QuestionSet list = session.getSubjectMap().get(subject);
			list.recalculate();
			tmark += list.getTotalMark();
			totalTime += list.getTimeSpent();
			amark += list.getAvailableMark();
			totalAttempts += list.getAnsweredCount();
			correctAttempts += list.getCorrectCount();
			questionCount += list.size();
			subjectResults.put(subject, new SubjectSummary(list));
		}
		updateTotals();
		loaded = true;
	}

	/**
	 * Reverses toMap, so every key it reads must be present. Numbers go through their string form,
	 * so stored Integer, Double or String values all parse. The key order of the "sdata" map
	 * becomes subjectNames.
	 */
	public ExamResult(Map<String, Object> map)
	{
		examName = map.get("examname").toString();
		date = ListUtils.toInt(map.get("date").toString());
		user = map.get("user").toString();
		totalTime = ListUtils.toInt(map.get("ttime").toString());
		tmark = Double.parseDouble(map.get("tmark").toString());
		attemptTime = ListUtils.toInt(map.get("atime").toString());
		amark = Double.parseDouble(map.get("amark").toString());
		questionCount = ListUtils.toInt(map.get("qcount").toString());
		totalAttempts = ListUtils.toInt(map.get("tattempt").toString());
		correctAttempts = ListUtils.toInt(map.get("tcattempt").toString());
		subjectResults = new LinkedHashMap<>();
		Map<String, Object> maps = (Map<String, Object>) map.get("sdata");
		subjectNames = new ArrayList<>();
		for (String subject : maps.keySet())
		{
			subjectNames.add(subject);
			subjectResults.put(subject, new SubjectSummary((Map<String, Object>) maps.get(subject)));
		}
		// A map written by toMap(true) already holds adjusted values under "tmark" and "amark", so
		// score and target start from those.
		updateTotals();
		loaded = true;
	}

	public double getTargetMark()
	{
		return targetMark;
	}

	public int getAttemptTime()
	{
		return attemptTime;
	}

	public int getDate()
	{
		return date;
	}

	public String getExamName()
	{
		return examName;
	}

	public String getFormattedDate()
	{
		return TimeFormatter.toDateTime(date).toString("MMM dd, yyyy hh:mm a");
	}

	/**
	 * Drops any adjustment by copying the raw scored and available marks back.
	 */
	public void updateTotals()
	{
		score = tmark;
		targetMark = amark;
	}

	public int getTargetMarkInt()
	{
		return (int) getTargetMark();
	}

	public int getPercentInt()
	{
		return (int) getPercent();
	}

	public int getScoreInt()
	{
		return (int) getScore();
	}

	/**
	 * For example, a score of 45 against a target of 60 gives 75.0; getPercentInt truncates, so
	 * 74.9 becomes 74.
	 */
	public double getPercent()
	{
		return (getScore() * 100.0d) / getTargetMark();
	}

	/**
	 * Each subject is adjusted against the whole target and the raw available mark, and the
	 * adjusted marks are summed. The target then becomes the given target, unscaled.
	 */
	public void applyMarking(int target, double penalty)
	{
		score = 0.0d;
		for (SubjectSummary sub : subjectResults.values())
		{
			sub.adjustByCountAndTime(target, amark, penalty);
			score += sub.getAdjTmark();
		}
		targetMark = target;
	}

	/**
	 * Each subject is scaled to the target on its own, so the overall target is target times the
	 * number of subjects; for example, 100 with 4 subjects gives 400.
	 */
	public void applyPenalty(int target, double penalty)
	{
		score = 0.0d;
		for (SubjectSummary sub : subjectResults.values())
		{
			sub.adjustByCount(target, penalty);
			score += sub.getAdjTmark();
		}
		targetMark = target * subjectResults.size();
	}

	public Map<String, SubjectSummary> getSubjectResults()
	{
		return subjectResults;
	}

	/**
	 * Lists the subjects whose summary has at least one topic, in subject order.
	 */
	public List<String> getAnsweredSubjects()
	{
		List<String> list = new ArrayList<>();
		for (String subject : subjectResults.keySet())
		{
			SubjectSummary ss = subjectResults.get(subject);
			if (ss.getTopics().size() > 0)
			{
				list.add(subject);
			}
		}
		return list;
	}

	public List<String> getSubjectNames()
	{
		return subjectNames;
	}

	/**
	 * The division runs on ints before widening, so 1800 of 3600 gives 50.0 and 1799 of 3600 gives
	 * 49.0.
	 */
	public double getTimePercent()
	{
		return (getTotalTime() * 100) / getAttemptTime();
	}

	/**
	 * When adjusted is true, the adjusted score and target replace "tmark" and "amark", and each
	 * subject writes its own adjusted form. The keys match those the map constructor reads.
	 */
	public Map<String, Object> toMap(boolean adjusted)
	{
		Map<String, Object> map = new LinkedHashMap<>();
		map.put("examname", examName);
		map.put("date", date);
		map.put("user", user);
		map.put("ttime", totalTime);
		map.put("tmark", (adjusted) ? score : tmark);
		map.put("atime", attemptTime);
		map.put("amark", (adjusted) ? targetMark : amark);
		map.put("qcount", questionCount);
		map.put("tattempt", totalAttempts);
		map.put("tcattempt", correctAttempts);
		Map<String, Object> maps = new LinkedHashMap<>();
		for (String subject : subjectResults.keySet())
		{
			SubjectSummary s = subjectResults.get(subject);
			maps.put(subject, s.toMap(adjusted));
		}
		map.put("sdata", maps);
		return map;
	}

	public int getCorrectAttempts()
	{
		return correctAttempts;
	}

	public int getQuestionCount()
	{
		return questionCount;
	}

	public double getScore()
	{
		return score;
	}

	/**
	 * Attempts per 60 units of allocated time, rounded; for example, 30 attempts in 1800 seconds
	 * gives 1.0.
	 */
	public double getAttemptsPerMinute()
	{
		return Math.round(60.0d * totalAttempts / attemptTime);
	}

	public int getTotalTime()
	{
		return totalTime;
	}

	public String getUser()
	{
		return user;
	}
}
