/*
 * Holds one running exam built around either a QuizSession for objective questions or a
 * TestSession for theory ones. isObjective, a null check on objectiveSession, decides which of
 * them most accessors and actions delegate to. Time is kept as totalTime and remainingTime, and
 * elapsed time is their difference. createRecord snapshots the current question position into an
 * ActivityLog, while createResult sums up the whole run into a Record with comma-joined
 * per-subject columns and sorted statistics as JSON. Progress reaches an optional SessionListener
 * through notifyListener.
 */
package app.quiz;

import android.content.Context;
import android.util.Pair;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;

import app.subscription.GameSession;
import app.util2.ListUtils;
import app.util2.PathUtils;
import com.qualera.db.ActivityLog;
import com.qualera.db.Record;
import com.qualera.db.UserProfile;

public class ExamSession
{
    /**
     * Fixed at construction; createResult stores its name in the record's tag.
     */
    public final ContentConfig.ExamMode examMode;

    // list of available time options
    public final Integer[] TIME_OPTIONS = { 30, 60, 300, 600, 1800 };

    /**
     * Joins every per-subject list that createResult writes.
     */
    static String SEPARATOR = ",";

    /**
     * remainingTime starts equal to totalTime and is changed from outside this class. For example,
     * a total of 1800 with 1200 remaining gives an elapsed time of 600.
     */
    public int totalTime, remainingTime;
    private String subjectName;
    /**
     * notifyListener forwards a result here only when a listener is set; with a null listener the
     * call does nothing.
     */
    public interface SessionListener {
        void onProgress(TestReport result, long scored);
    }

    public SessionListener listener = null;

    // sessions for objective and theory
    public boolean finished;
    /**
     * isObjective checks only objectiveSession, so when both are set the accessors use the
     * objective one. finish, finishWithWarning and collectStatistics act on every session that is
     * present.
     */
    public QuizSession objectiveSession;
    public TestSession theorySession;

    // the course name for the session (i.e. content name)
    public String sessionTitle = "";

    /**
     * ContentConfig.startSession passes its username as subjectName. It must be non-null because
     * it is upper-cased here.
     */
    public ExamSession(String subjectName, int totalTime, QuizSession objectiveSession,
                       TestSession theorySession, ContentConfig.ExamMode mode, String courseName)
    {
        this.subjectName = subjectName.toUpperCase();
        this.totalTime = totalTime;
        this.objectiveSession = objectiveSession;
        this.theorySession = theorySession;
        this.remainingTime = totalTime;
        examMode = mode;
        sessionTitle = courseName;
    }

    //region PRIVATE METHODS
    private void showTimeWarning(Context context)
    {
        // Shows a toast only when PathUtils.contains finds remainingTime among TIME_OPTIONS, so 60
        // remaining shows a message and 59 does not.
        if (PathUtils.contains(TIME_OPTIONS, remainingTime))
            Toast.makeText(context, String.format("%s remaining",
                ListUtils.formatTime(remainingTime)), Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns a new LinkedHashMap whose insertion order is the sorted order. Each value array
     * needs at least one element, and a second one when first elements tie.
     */
    private static LinkedHashMap<String, Double[ ]> sortByScore(LinkedHashMap<String, Double[ ]> map)
    {
        LinkedHashMap<String, Double[ ]> results = new LinkedHashMap<>();
        List<Pair<String, Double[ ]>> mList = new ArrayList<>();
        for (String k : map.keySet()) {
            mList.add(new Pair<>(k, map.get(k)));
        }
        Collections.sort(mList, new Comparator<Pair<String, Double[ ]>>() {
            @Override
            public int compare(Pair<String, Double[ ]> e1, Pair<String, Double[ ]> e2) {
                // A higher first element comes first, and equal first elements fall back to the
                // second element in ascending order. For A=[5,2], B=[5,1] and C=[7,9] the order is
                // C, B, A: C leads on 7, then B beats A on 1 against 2.
                return e1.second[0].equals(e2.second[0]) ?
                        Double.compare(e1.second[1], e2.second[1]) :
                        -Double.compare(e1.second[0], e2.second[0]);
            }
        });

        for (Pair<String, Double[ ]> e : mList) {
            results.put(e.first, e.second);
        }

        return results;
    }
    //endregion

    //region PUBLIC METHODS
    public String getCurrentQuestionId() {
        return isObjective() ? objectiveSession.getCurrentSubject()
                : theorySession.getCurrentKey();
    }

    /**
     * Passes the index unchanged to whichever session is active.
     */
    public void moveTo(int index)
    {
        if (isObjective())
            objectiveSession.selectSubjectAt(index);
        else
            theorySession.selectKey(index);
    }

    /**
     * Marks this exam done and notifies every session that exists, not only the active one.
     */
    public void finish()
    {
        finished = true;

        if (objectiveSession != null)
            objectiveSession.finish();

        if (theorySession != null)
            theorySession.markStarted();
    }


    public String getCurrentQuestionName() {
        return isObjective() ? objectiveSession.getAnswerText() :
                theorySession.getSubjectLabel();
    }

    public ActivityLog createRecord()
    {
        ActivityLog log = new ActivityLog();
        // Seconds since the epoch.
        log.timestamp = System.currentTimeMillis() / 1000;
        log.school = sessionTitle;

        if (isObjective()) {
            log.state = GameSession.QuestionType.Objective.toString();
            log.platform = objectiveSession.getCurrentSet().seasonName;
            log.name = objectiveSession.getCurrentSet().getCurrentQuestion().id;
            log.round = String.valueOf(objectiveSession.getCurrentSet().getCurrentIndex());
            log.country = objectiveSession.getCurrentSubject();
        }
        else {
            log.state = GameSession.QuestionType.Theory.toString();
            log.platform = theorySession.getSection().season;
            log.name = theorySession.getCurrentSeason();
            log.round = String.valueOf(theorySession.getSection().getCurrentIndex());
            log.country = theorySession.getCurrentKey();
        }
        // Assigned after every other field of the log, so computeHash sees this session's values
        // if it reads them.
        log.username = log.computeHash();

        return log;
    }

    public String getCurrentSectionName() {
        return isObjective() ? objectiveSession.getCurrentSet().getCurrentQuestion().id :
                theorySession.getCurrentSeason();
    }

    public String getCurrentSubject() {
        return isObjective() ? String.valueOf(objectiveSession.getCurrentSet().getCurrentIndex()) :
                String.valueOf(theorySession.getSection().getCurrentIndex());
    }

    public String getCurrentTopicName() {
        return isObjective() ? objectiveSession.getCurrentSet().seasonName :
                theorySession.getSection().season;
    }

    public String getSessionType() {
        return (isObjective() ? GameSession.QuestionType.Objective : GameSession.QuestionType.Theory)
                    .toString();
    }

    public Record createResult()
    {
        final Record record = new Record();
        // round holds the current user profile's row id, narrowed to int.
        record.round = (int) UserProfile.getInstance().rowId;
        record.name = sessionTitle;
        record.subject = (isObjective() ? GameSession.QuestionType.Objective :
                GameSession.QuestionType.Theory).toString();
        record.tag = examMode.toString();
        // correct receives the elapsed time and total the full time limit.
        record.correct = getElapsedTime();
        record.total = totalTime;

        final Gson gson = new Gson();

        //region POPULATE SCORE SHEET
        if (isObjective()) {
            // general marking scores
            record.score = ListUtils.sum(objectiveSession.getTotalScores());
            // score sums the total scores, percent the total weights and time the answered counts
            // over all subjects.
            record.percent = ListUtils.sum(objectiveSession.getTotalWeights());
            record.time = (int) ListUtils.sum(objectiveSession.getAnsweredCounts());

            // subject topics
            record.platform = ListUtils.joinStrings(objectiveSession.subjectNames, SEPARATOR);
            // Each of these columns is one per-subject list joined with SEPARATOR. The objective
            // branch fills note and leaves extra unset; the theory branch does the reverse.
            record.school = ListUtils.joinValues(objectiveSession.getTotalScores(), SEPARATOR);
            record.state = ListUtils.joinValues(objectiveSession.getTotalWeights(), SEPARATOR);
            record.country = ListUtils.joinValues(objectiveSession.getHintCounts(), SEPARATOR);
            record.username = ListUtils.joinValues(objectiveSession.getQuestionCounts(), SEPARATOR);
            record.detail = ListUtils.joinValues(objectiveSession.getFirstAnswerCounts(), SEPARATOR);
            record.level = ListUtils.joinValues(objectiveSession.getAnsweredCounts(), SEPARATOR);
            record.note = ListUtils.joinValues(objectiveSession.getScoredCounts(), SEPARATOR);
        }
        else {
            // general marking scores
            record.score = ListUtils.sum(theorySession.getMaxScores());
            // For theory, score sums the max scores and percent the marked totals, while the
            // per-subject scores go to state.
            record.percent = ListUtils.sum(theorySession.getMarkedTotals());
            record.time = (int) ListUtils.sum(theorySession.getAnsweredCounts());

            // subject topics
            record.platform = ListUtils.joinStrings(theorySession.keys, SEPARATOR);
            record.school = ListUtils.joinValues(theorySession.getMaxScores(), SEPARATOR);

            record.state = ListUtils.joinValues(theorySession.getScores(), SEPARATOR);
            record.country = ListUtils.joinValues(theorySession.getHintCounts(), SEPARATOR);
            record.username = ListUtils.joinValues(theorySession.getQuestionCounts(), SEPARATOR);
            record.detail = ListUtils.joinValues(theorySession.getAttemptedCounts(), SEPARATOR);
            record.level = ListUtils.joinValues(theorySession.getAnsweredCounts(), SEPARATOR);
            record.extra = ListUtils.joinValues(theorySession.getGradedCounts(), SEPARATOR);
        }
        //endregion

        //region POPULATE SOURCE DIRECTORY
        // get the statistics
        final LinkedHashMap<String, LinkedHashMap<String, Double[ ]>> statistics = collectStatistics();

        // Serialized with Gson after sortByScore has sorted each inner map.
        record.source = gson.toJson(statistics);
        //endregion

        record.date = System.currentTimeMillis( ) / 1000L;

        return record;
    }

    public boolean isObjective() {
        return objectiveSession != null;
    }

    public boolean isTheory() {
        return theorySession != null;
    }

    public String getTimerState() {
        return isObjective() ? objectiveSession.getQuestionHtml() :
                theorySession.getCurrentTitle();
    }

    public String[] getOptions(String key) {
        return isObjective() ? objectiveSession.getSet(key).getLabels() :
                theorySession.getSectionByKey(key).getLabels();
    }

    /**
     * Starts empty, takes the objective option stats when an objective session exists, then the
     * theory topic totals when a theory session exists. Theory therefore wins when both exist, and
     * with neither the result is an empty map.
     */
    public LinkedHashMap<String, LinkedHashMap<String, Double[ ]>> collectStatistics()
    {
        LinkedHashMap<String, LinkedHashMap<String, Double[ ]>> statistics = new LinkedHashMap<>();

        // get the statistics

        if (objectiveSession != null)
            statistics = objectiveSession.getOptionStats();

        if (theorySession != null)
            statistics = theorySession.getTopicTotals();

        // Iterates over an array copy of the keys while replacing each inner map with its sorted
        // version, which keeps the outer order.
        for (Object key : statistics.keySet().toArray( )) {
            LinkedHashMap<String, Double[ ]> map = statistics.get(key.toString( ));
            statistics.put(key.toString( ), sortByScore(map));
        }

        return statistics;
    }

    /**
     * Sends the key and index to selectQuestion or openQuestion, depending on the active session.
     */
    public void setAnswer(String key, int index)
    {
        if (isObjective()) {
            objectiveSession.selectQuestion(key, index);
        }
        else {
            theorySession.openQuestion(key, index);
        }
    }


    /**
     * Hands elapsedTime and context to advance or moveBy on the active session; this method does
     * not change remainingTime itself.
     */
    public void setTimeLimit(int elapsedTime, Context context)
    {
        if (isObjective()) {
            objectiveSession.advance(elapsedTime, context);
        }
        else {
            theorySession.moveBy(elapsedTime, context);
        }
    }

    public String[ ] getPerQuestionStatus() {
        return isObjective() ? objectiveSession.subjectNames : theorySession.keys;
    }

    /**
     * This is 0 right after construction, since remainingTime starts at totalTime.
     */
    public int getElapsedTime() {
        return this.totalTime - this.remainingTime;
    }

    public void notifyListener(TestReport result, long scored)
    {
        if (listener != null)
            listener.onProgress(result, scored);
    }

    /**
     * Shows the threshold toast first, then records a hint on each session that exists.
     */
    public void finishWithWarning(Context context)
    {
        this.showTimeWarning(context);
        if (objectiveSession != null) {
            objectiveSession.recordHint();
        }
        if (theorySession != null) {
            theorySession.useHint();
        }
    }

    /**
     * An upper-cased copy of the name given to the constructor.
     */
    public String getSubjectName() {
        return subjectName;
    }
    //endregion
}
