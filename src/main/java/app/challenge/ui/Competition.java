/*
 * Describes one timed competition round and how it relates to the current clock. Start time and
 * duration are stored as plain seconds and turned into Joda DateTime values on demand. Every
 * status method reads DateTime.now() again on each call, so its text changes as time passes. The
 * scoreboard opens 1800 seconds (30 minutes) after the end time. The Round result decides which
 * action and scoreboard options apply.
 */
package app.challenge.ui;

import svg.ColorUtils;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.Seconds;

import app.util2.AppConfig;
import app.util2.ListUtils;
import app.util2.PathUtils;
import com.qualera.db.Round;

public class Competition {
	/**
	 * Seconds counted from midnight on 1 January 1970, as built by getStartTime; it is narrowed to
	 * int there.
	 */
	private long startTime;
	private int durationSeconds;
	private int round;
	private String questionsJson;
	private Round result;

	public Competition(int round, long startTime, int durationSeconds, String questionsJson, Round result) {
		this.round = round;
		this.startTime = startTime;
		this.durationSeconds = durationSeconds;
		this.questionsJson = questionsJson;
		this.result = result;
	}
	/**
	 * The checks run in order. While not yet past the scoreboard time, a multi-attempt round that
	 * is not locked offers "Submit Result", both during the round and in the 30 minutes after it.
	 * Single-attempt rounds fall through to "View Scoreboard" as soon as they end.
	 */
	public String getActionText() {
		if (isPending()) {
			return "";
		}
		else if (isOngoing() && !result.hasMultipleAttempts()) {
			return "Compete Now";
		}
		else if (!hasEnded() && result.hasMultipleAttempts() && !result.locked) {
			return "Submit Result";
		}
		else {
			return "View Scoreboard";
		}
	}
	public String getScoreboardMessage() {
		return String.format("You cannot view scoreboard until after " + getScoreboardTime().toString("hh:mm a"));
	}
	/**
	 * All three conditions must hold: the scoreboard time has passed, the result is graded, and
	 * every question is answered.
	 */
	public boolean canViewScoreboard() {
		return hasEnded() && result.graded && result.allAnswered();
	}
	/**
	 * This compares against the scoreboard time (end plus 1800 s) with a strict '>'. isEnded
	 * instead uses the end time with '>='. Between the two, isEnded is true while hasEnded is
	 * false.
	 */
	public boolean hasEnded() {
		DateTime now = DateTime.now();
		DateTime endTime = getScoreboardTime();
		return now.getMillis() > endTime.getMillis();
	}
	public String getDateText() {
		return getStartTime().toString("MMM dd, yyyy hh:mm a");
	}
	public String getButtonLabel() {
		if (isPending()) {
			return "View countdown";
		}
		else if (isOngoing()) {
			return "Compete Now";
		}
		else {
			return "View result";
		}
	}
	/**
	 * The final branch covers the 30-minute gap after the end. For example, with an end at 10:00
	 * it adds "View scoreboard after 10:30".
	 */
	public String getTimeStatus() {
		if (isPending()) {
			return String.format("Compete in %s ", PathUtils.formatDuration(new Duration(DateTime.now(), getStartTime())));
		}
		else if (isOngoing()) {
			String status = "On Going";
			status += String.format("\n%s: %s", "Time Left", ListUtils.formatSeconds(getSecondsLeft()));
			return status;
		}
		else if (hasEnded()) {
			return "Competition Ended on " + getEndTime().toString("MMM dd, yyyy hh:mm a");
		}
		else {
			DateTime endTime = getEndTime();
			String status = "Competition Ended on " + getEndTime().toString("MMM dd, yyyy hh:mm a");
			status += "\nView scoreboard after " + endTime.plusSeconds(1800).toString("hh:mm a");
			return status;
		}
	}
	public DateTime getStartTime() {
		// For example, a startTime of 3600 gives 01:00 on 1 January 1970, built in the default
		// time zone.
		return new DateTime(1970, 1, 1, 0, 0 ,0).plusSeconds((int)this.startTime);
	}
	public DateTime getEndTime() {
		return new DateTime(1970, 1, 1, 0, 0 ,0).plusSeconds((int)this.startTime).plusSeconds((int)this.durationSeconds);
	}
	/**
	 * The "questions" entry must hold JSON text, which is parsed a second time into id to list.
	 * The result keeps the order of questionIds, and any id that is absent maps to null.
	 */
	public Map<String, List<String>> getQuestionsFor(List<String> questionIds) {
		Map<String,String> data = AppConfig.gson.fromJson(this.questionsJson, new LinkedHashMap<String,String>().getClass());
		Map<String,List<String>> questions = AppConfig.gson.fromJson(data.get("questions"), new LinkedHashMap<String,List<String>>().getClass());
		Map<String, List<String>> map = new LinkedHashMap<>();
		for (String questionId: questionIds) {
			map.put(questionId, questions.get(questionId));
		}
		return map;
	}
	/**
	 * Both periods after the end, before and after the scoreboard opens, report "Ended".
	 */
	public String getStatus() {
		if (isPending()) {
			return "Pending";
		}
		if (isOngoing()) {
			return "Ongoing";
		}
		else {
			return "Ended";
		} 
	}
	/**
	 * Picks one of three fixed colors using the same pending, ongoing, else order as getStatus.
	 */
	public int getStatusColor() {
		return ColorUtils.parseColor(this.isPending() ? "#C8E6C9" : (this.isOngoing() ? "#FFECB3" : "#FFCDD2"));
	}
	public boolean isEnded() {
		DateTime now = DateTime.now();
		DateTime endTime = getEndTime();
		return now.getMillis() >= endTime.getMillis();
	}
	public boolean isOngoing() {
		DateTime now = DateTime.now();
		DateTime startTime = getStartTime();
		DateTime endTime = getEndTime();
		return now.getMillis() >= startTime.getMillis() && now.getMillis() < endTime.getMillis();
	}
	public boolean isPending() {
		DateTime now = DateTime.now();
		DateTime startTime = getStartTime();
		return now.getMillis() < startTime.getMillis();
	}
	/**
	 * For example, a duration of 3600 with a start 1000 s ago gives 2600. After the end the result
	 * is clamped to 0. Before the start the elapsed seconds are negative, so the result exceeds
	 * the duration.
	 */
	public int getSecondsLeft() {
		Seconds seconds = Seconds.secondsBetween(getStartTime(), DateTime.now());
		return Math.max(0, this.durationSeconds - seconds.getSeconds());
	}
	public DateTime getScoreboardTime() {
		return getEndTime().plusSeconds(1800);
	}
	public int getRound() {
		return round;
	}
	public Round getResult() {
		return this.result;
	}
}
