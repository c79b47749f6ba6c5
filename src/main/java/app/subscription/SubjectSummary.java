/*
 * Summarises one question set's results, meaning counts, marks, time and per-topic totals, either
 * from a QuestionSet's getters or from a map written by toMap. resetAdjusted copies the raw marks
 * into a separate adjusted pair. The adjust methods rescale the marks after a penalty for wrong
 * answers, and toMap writes either the raw or the adjusted marks under the same keys.
 */
package app.subscription;

import app.util2.ListUtils;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SubjectSummary {

    // Qustion count
    private int qcount=0;

    // Name of the subject
    public String name;

    // Number of viewed questions
    private int tview             = 0;

    // Number of answered questions
    private int tattempt  = 0;

    // Total correct attempts;
    private int tcattempt = 0;

    // Total mark obtained
    private double tmark  = 0;

    // Total available mark
    private double amark  = 0;

    // Total time
    private int ttime     = 0;

    // Season name
    public String season="";

    // Topics that are in the question grouped for highlighting performance
    private Map<String, TopicStat> topics = new LinkedHashMap<>();

    /////////////////////////////////////////
    // Adjusted values

    private double adjAmark = 0;
    private double adjTmark = 0;


    //////////////////////////////////////////
    // Whether the questions are objective
    /////////////////////////////////////////
    private boolean objective = true;

    /**
     * Fields are filled from QuestionSet's getters; the pairing here is what toMap writes out, so
     * change both sides together.
     */
    public SubjectSummary(QuestionSet set) {
        this.name       = set.subject;
        this.season     = set.season;
        this.qcount     = set.size();
        this.tview      = set.getViewedCount();
        this.tattempt   = set.getAnsweredCount();
        this.tcattempt  = set.getCorrectCount();
        this.tmark      = set.getTotalMark();
        this.amark      = set.getAvailableMark();  // Available marks
        this.ttime      = set.getTimeSpent();
        this.topics     = new LinkedHashMap<>();

        // Topic entries keep the sorted order returned by getTopicStats.
        Map<String,Double[]> statMap = set.getTopicStats();
        for(String key : statMap.keySet()) {
            this.topics.put(key,new TopicStat(key,statMap.get(key)));
        }
        resetAdjusted();
    }
    /////////////////////////////////////////////////////////////////////////
    public SubjectSummary(Map<String, Object> m) {
        // Every key except season must be present, since each value is read with toString; season
        // is optional and stays "" when missing.
        this.qcount     = ListUtils.toInt(m.get("qcount").toString());
        this.name       = m.get("name").toString();
        if (m.get("season") != null)
            this.season = m.get("season").toString();
        this.ttime      = ListUtils.toInt(m.get("ttime").toString());
        this.tattempt   = ListUtils.toInt(m.get("tattempt").toString());
        this.tcattempt  = ListUtils.toInt(m.get("tcattempt").toString());
        // Only this constructor reads isobj; a summary built from a QuestionSet keeps objective as
        // true.
        this.objective  = Boolean.parseBoolean(m.get("isobj").toString());
        this.tmark      = Double.parseDouble(m.get("tmark").toString());
        this.amark      = Double.parseDouble(m.get("amark").toString());
        this.tview      = ListUtils.toInt(m.get("tview").toString());
        Map<String,List<Double>> topicMap = (Map<String,List<Double>>)m.get("topics");

        this.topics     = new LinkedHashMap<>();
        for(String key : topicMap.keySet()) {
            this.topics.put(key,new TopicStat(key,ListUtils.boxAll(topicMap.get(key))));
        }

        resetAdjusted();

    }

    public double penaltyFor(double score) {
        // The per-answer score is multiplied by the wrong answers, which are answered minus
        // correct: 10 answered, 7 correct and a score of 0.25 give 0.75.
        return score * (this.tattempt-this.tcattempt);
    }

    public double getRate() {
        if (this.ttime==0) return 0;
        // Answered questions times 60 over ttime, rounded to one decimal. For example, 7 answered
        // with a ttime of 180 gives 2.333, which rounds to 23 and then divides to 2.3. A zero time
        // returns 0.
        double rate = (double)this.tattempt * 60 / this.ttime;
        rate = Math.round(rate * 10);
        return rate/10;
    }

    public void resetAdjusted() {
        this.adjTmark = this.tmark;
        this.adjAmark = this.amark;
    }

    public void adjustByCount(int count, double score) {
        double penalty = penaltyFor(score);
        // The penalised mark is floored at zero and scaled to count. With tmark 8, penalty 0.75,
        // amark 10 and count 20, this gives 7.25 * 20 / 10 = 14.5, rounded to 15 out of 20.
        double adjusted = Math.max(0, this.tmark - penalty);
        this.adjTmark = (int)Math.round((adjusted * count) / this.amark);
        this.adjAmark = count;
    }

    public void adjustByCountAndTime(int count, double acount, double score) {
        double penalty = penaltyFor(score);
        double adjusted = Math.max(0, this.tmark - penalty);
        // Both the penalised mark and the available mark are scaled by count / acount and rounded.
        this.adjTmark   = (int)Math.round(adjusted * count / acount);
        this.adjAmark   = (int)Math.round(this.amark * count / acount);
    }

    public Map<String,Object> toMap(boolean adjusted) {
        Map<String,Object> m = new LinkedHashMap<>();

        m.put("qcount",qcount);
        m.put("name",name);
        m.put("season",season);
        m.put("ttime",ttime);
        m.put("tattempt",tattempt);
        m.put("tcattempt",tcattempt);
        m.put("isobj",objective);
        // The adjusted pair equals the raw one until an adjust method runs after resetAdjusted.
        m.put("tmark",adjusted ? adjTmark : tmark);
        m.put("amark",adjusted ? adjAmark : amark);
        m.put("tview",tview);

        Map<String,Double[]> topicMap = new LinkedHashMap<>();
        for(String key : topics.keySet()) {
            topicMap.put(key,topics.get(key).toArray());
        }
        m.put("topics",topicMap);
        return m;
    }

    public Map<String, TopicStat> getTopics() {
        return topics;
    }

    public int getTcattempt() {
        return tcattempt;
    }

    public double getAdjTmark() {
        return adjTmark;
    }

    public int getTtime() {
        return ttime;
    }
}
