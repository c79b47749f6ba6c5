/*
 * Turns one stored test Record into a report. load splits the record's comma-separated fields into
 * per-subject arrays for either the objective or the theory section. summarizeObjective or
 * summarizeTheory then derive speeds, chart series, labels and totals keyed by four titles, and
 * add to the running score totals. Those maps and totals are the shared state that createView
 * reads to draw native charts or an HTML table in a WebView, and that getChartData and the HTML
 * getters read as well. buildReport strings together spoken-style feedback from score spread,
 * topic order, time use and overall ratio, while saveToDb and getSubjectStats expose per-subject
 * and '__ALL__' figures.
 */
package app.quiz;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.gallatec.qualera.R;
import com.qualera.db.AppDB;
import com.qualera.db.Record;
import com.qualera.db.SubjectScore;

import app.subscription.GameSession.QuestionType;
import app.util2.ListUtils;
import app.util2.PathUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Outside code can build a report only through the Record constructor; the private no-argument
 * constructor just fills defaults before load runs.
 */
public class TestReport {
    /**
     * totalScore, totalPossible and totalAttempted start at zero and are only increased by the
     * summarize methods, so they hold sums over whichever section load filled.
     */
    public double totalScore;
    public double totalPossible;
    /**
     * timeSpent comes from the record's correct field and timeAllowed from its total field; both
     * serve as divisors in the percent, speed and feedback methods, where a zero gives Infinity or
     * NaN under double division.
     */
    public double timeSpent;
    public double timeAllowed;
    public double totalAttempted;
    /**
     * Filled from the JSON in the record's source field. topicSuggestions treats the first
     * subtopic of each topic as the best and the last as the worst, so the insertion order kept by
     * LinkedHashMap matters.
     */
    public LinkedHashMap<String, LinkedHashMap<String, Double[]>> topicResults; // topic, {subtopicName, [score, possibleScore]}
    public int roundingDigits;

    // theory results - all double arrays should be the same length
    public String[] theorySubjects;
    /**
     * Index i of every theory array belongs to theorySubjects[i]; each array is parsed from one
     * comma-separated record field, so those fields must hold the same number of entries.
     */
    public Double[] theoryScores;
    public Double[] theoryMaxScores;
    public Double[] theoryTimes;
    /**
     * Derived in summarizeTheory from attempted counts and times rather than read from the record.
     */
    public Double[] theorySpeeds;
    public Double[] theoryRightCounts;
    public Double[] theoryTotalCounts;
    public Double[] theoryAttemptedCounts;
    public Double[] theoryExtraCounts;

    // objective results - should be the same length
    public String[] objectiveSubjects;
    /**
     * Same layout as the theory arrays, index-aligned with objectiveSubjects; objectiveSpeeds is
     * the only one computed rather than parsed.
     */
    public Double[] objectiveScores;
    public Double[] objectiveMaxScores;
    public Double[] objectiveTimes;
    public Double[] objectiveSpeeds;
    public Double[] objectiveRightCounts;
    public Double[] objectiveTotalCounts;
    public Double[] objectiveAttemptedCounts;
    public Double[] objectiveQuestionCounts;
    /**
     * The four titles are the keys shared by the chart data, label and total maps: position 0 is
     * score, 1 time, 2 attempted count and 3 speed, and the summarize methods index them that way.
     */
    private String[] objectiveTitles;
    /**
     * Created as a HashMap, so iterating it does not follow the title order; buildTableHtml uses
     * that iteration for its column order.
     */
    private Map<String, Double[]> objectiveChartData;
    private Map<String, String[]> objectiveChartLabels;
    private Map<String, String> objectiveTotals;

    /**
     * Theory counterparts of the objective title and map fields, filled by summarizeTheory.
     */
    private String[] theoryTitles;
    private HashMap<String, Double[]> theoryChartData;
    private HashMap<String, String[]> theoryChartLabels;
    private HashMap<String, String> theoryTotals;

    /**
     * Set by createView before any chart is built and read by buildChartLayout; it stays null
     * until createView runs.
     */
    private ChartType chartType;
    /**
     * Used by createView when it is passed a null chart type.
     */
    private ChartType defaultChartType;

    /**
     * Copied from the record's round, tag and date fields in load.
     */
    private int questionCount;
    private String topicName;
    private long timestamp;
    public boolean dirty;

    /**
     * The shown code tells apart only Table and Bar_Chart; buildChartLayout draws every other
     * value as a pie chart.
     */
    public enum ChartType {
        Column_Chart, Bar_Chart, Pie_Chart, Doughnut_Chart, Funnel_Chart, Table, Radar_Chart
    }

    private TestReport() {
        defaultChartType = ChartType.Table;

        // The objective and theory titles are identical strings, so both sections use the same map
        // keys.
        objectiveTitles = new String[]{
                "Score",
                "Time Spent",
                "Attempted Question",
                "Speed"
        };
        objectiveChartData = new HashMap<>();
        objectiveChartLabels = new HashMap<>();
        objectiveTotals = new HashMap<>();
        // A null subject array marks that section as absent; isObjective and isTheory test exactly
        // this.
        objectiveSubjects = null;

        theoryTitles = new String[]{
                "Score",
                "Time Spent",
                "Attempted Question",
                "Speed"
        };
        theoryChartData = new HashMap<>();
        theoryChartLabels = new HashMap<>();
        theoryTotals = new HashMap<>();
        theorySubjects = null;

        topicResults = new LinkedHashMap<>();

        roundingDigits = 2;
        questionCount = 0;
        // Placeholder name that load overwrites with the record's tag.
        topicName = "Practice";
        dirty = false;
    }

    // meant to be called only once on initialization
    private void load(Record record) {
        // Record fields carry report data under other names: round is the question count, date the
        // timestamp, tag the topic name, total the time allowed and correct the time spent. The
        // summarize step adds to the totals with +=, so a second call would add them again.
        Record r = record;
        questionCount = r.round;
        timestamp = r.date;
        topicName = r.tag;
        timeAllowed = r.total;
        timeSpent = r.correct;
        Gson gson = new Gson();

        // Reset first, so a record with no source JSON leaves an empty map rather than null, which
        // the topic methods return early on.
        topicResults = new LinkedHashMap<>();
        if (r.source != null && r.source.length() > 0) {
            LinkedHashMap<String, LinkedHashMap<String, Double[]>> tmpMap = new LinkedHashMap<>();
            // tmpMap.getClass() is the raw LinkedHashMap class, so Gson cannot see the nested
            // generic types; ListUtils.toTopicMap turns its result into the typed topic map.
            topicResults = ListUtils.toTopicMap(gson.fromJson(r.source, tmpMap.getClass()));
        }

        // Only a subject equal to the Objective type name fills the objective arrays. Any other
        // value goes to the theory branch, so load sets exactly one of the two subject arrays.
        if (r.subject.equals(QuestionType.Objective.toString())) {
            // String.split drops trailing empty strings, so a field that ends in commas yields a
            // shorter array than its neighbours.
            objectiveSubjects = r.platform.split(",");
            objectiveScores = ListUtils.toDoubleArray(r.school.split(","));
            objectiveMaxScores = ListUtils.toDoubleArray(r.state.split(","));
            objectiveTimes = ListUtils.toDoubleArray(r.country.split(","));
            objectiveTotalCounts = ListUtils.toDoubleArray(r.username.split(","));
            objectiveRightCounts = ListUtils.toDoubleArray(r.detail.split(","));
            objectiveAttemptedCounts = ListUtils.toDoubleArray(r.level.split(","));
            objectiveQuestionCounts = ListUtils.toDoubleArray(r.note.split(","));

            // Runs after every array is assigned because it reads them all; the theory branch
            // calls summarizeTheory last for the same reason.
            summarizeObjective();
        } else {
            theorySubjects = r.platform.split(",");
            theoryScores = ListUtils.toDoubleArray(r.school.split(","));
            theoryMaxScores = ListUtils.toDoubleArray(r.state.split(","));
            theoryTimes = ListUtils.toDoubleArray(r.country.split(","));
            theoryTotalCounts = ListUtils.toDoubleArray(r.username.split(","));
            theoryRightCounts = ListUtils.toDoubleArray(r.detail.split(","));
            theoryAttemptedCounts = ListUtils.toDoubleArray(r.level.split(","));
            theoryExtraCounts = ListUtils.toDoubleArray(r.extra.split(","));

            summarizeTheory();
        }
    }

    /**
     * dataType 0 loads every record, 1 searches for the Objective type name and any other value
     * searches for the Theory type name; each record becomes one report through the Record
     * constructor.
     */
    public static List<TestReport> loadByType(String tag, int dataType) {
        List<TestReport> testReports = new ArrayList<>();
        List<Record> records = new ArrayList<>();
        if(dataType == 0) {
            records = AppDB.getInstance().recordDao().getAllNow();
        }else {
            if (dataType == 1)
                records = AppDB.getInstance().recordDao().searchByText(QuestionType.Objective.toString());
            else
                records = AppDB.getInstance().recordDao().searchByText(QuestionType.Theory.toString());
        }
        for(Record record: records) {
            testReports.add(new TestReport(record));
        }
        return testReports;
    }

    public TestReport(Record record) {
        // The no-argument constructor must run first so that the maps load and the summarize
        // methods write into exist.
        this();
        load(record);
    }

    // return a feedback message
    private String bestWorstFeedback(Double[] scores, Double[] maxes, String[] categories) {
        // tempWorst of -1 means not yet set, so the first score becomes the worst; tempBest starts
        // at 0, so only a positive score can become the best.
        double tempBest = 0.0, tempWorst = -1.0;
        double bestMax = 0.0, worstMax = 0.0;
        String bestCat = "", worstCat = "";

        int index = 0;
        for (double score : scores) {
            if (score > tempBest) {
                tempBest = score;
                bestCat = categories[index];
                bestMax = maxes[index];
            }
            if (score < tempWorst || tempWorst < 0.0) {
                tempWorst = score;
                worstCat = categories[index];
                worstMax = maxes[index];
            }
            ++index;
        }

        String result = "";
        if (tempBest != tempWorst) {
            result = "";
            result += String.format(" You had your best score in %1$s and your worst score in %2$s. ",
                    bestCat, worstCat);

            if (tempBest / bestMax >= 0.7d)
                result += String.format(" You performed excellently well in %s. ", bestCat);

            if (tempWorst / worstMax < 0.4d)
                result += String.format(" Your performance in %s is really poor. ", worstCat);
        }
        return result;
    }

    /**
     * Runs the scan only for sections that are present; the 'In objective/theory questions.'
     * prefixes are added only when both sections produce text.
     */
    private String buildFeedback() {
        String objectiveBW = "";
        if (isObjective())
            objectiveBW = bestWorstFeedback(objectiveScores, objectiveMaxScores, objectiveSubjects);

        String theoryBW = "";
        if (isTheory())
            theoryBW = bestWorstFeedback(theoryScores, theoryMaxScores, theorySubjects);

        if (objectiveBW.length() > 0 && theoryBW.length() > 0) {
            objectiveBW = "In objective questions. " + objectiveBW;
            theoryBW = "In theory questions. " + theoryBW;
        }
        return objectiveBW + theoryBW;
    }

    /**
     * Stacks one titled block per title vertically. Each heading is the title followed by its
     * total string in parentheses, and each chart takes the series and labels stored under that
     * title.
     */
    private View buildChartLayout(
            Context c,
            Map<String, Double[]> chartYData,
            Map<String, String[]> chartXData,
            String[] titles,
            Map<String, String> chartTotals
    ) {
        int n = titles.length;
        LayoutInflater inflater = LayoutInflater.from(c);
        LinearLayout root = new LinearLayout(c);
        root.setOrientation(LinearLayout.VERTICAL);

        ChartFactory chartFactory = new ChartFactory(c);
        for (int i = 0; i < n; ++i) {
            String subject = titles[i];
            // Inflated without a parent, so its layout params come from the root.addView call
            // below.
            LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.chart_result, null);
            ((TextView) layout.findViewById(R.id.chart_title)).setText(
                    String.format("%s (%s)", subject, chartTotals.get(subject))
            );
            LinearLayout area = layout.findViewById(R.id.chart_area);
            // Full width and a fixed height of 500, which Android LayoutParams treat as pixels.
            LinearLayout.LayoutParams lwh = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 500);

            new ChartStyle();
            // Bar_Chart gives a bar chart and every other non-table type a pie chart. This reads
            // the field createView sets, so the method depends on createView having run first.
            View chart = (chartType.equals(ChartType.Bar_Chart)) ? chartFactory.createBarChart(chartYData.get(subject), chartXData.get(subject), "") : chartFactory.createPieChart(chartYData.get(subject), chartXData.get(subject), "");
            area.addView(chart, lwh);
            root.addView(layout, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            ));
        }

        return root;
    }

    /**
     * Scales each attempted count by timeFactor, divides it by its time and rounds to one decimal.
     * Example: 12 attempted in 300 with a factor of 60 gives 12 * 60 / 300 = 2.4, the per-minute
     * rate when times are in seconds. QN and TS must be index-aligned, and TS must be at least as
     * long as QN.
     */
    private Double[] computeSpeeds(Double[] QN, Double[] TS, double timeFactor) {
        int n = QN.length;
        Double[] result = new Double[n];
        for (int i = 0; i < n; ++i) {
            Double Qps = 0.0d;
            // A zero time yields a speed of 0 instead of dividing by zero.
            if (TS[i] != 0.0) Qps = (QN[i] * timeFactor / TS[i]);
            result[i] = ListUtils.round(Qps, 1);
        }
        return result;
    }

    /**
     * Fills the objective chart maps under the four titles, then adds the section's sums to the
     * report totals.
     */
    private void summarizeObjective() {
        objectiveSpeeds = computeSpeeds(objectiveAttemptedCounts, objectiveTimes, 60.0d);

        objectiveChartData.put(objectiveTitles[0], objectiveScores);
        objectiveChartData.put(objectiveTitles[1], objectiveTimes);
        objectiveChartData.put(objectiveTitles[2], objectiveAttemptedCounts);
        objectiveChartData.put(objectiveTitles[3], objectiveSpeeds);

        // Score labels are built in two passes, subject then score then maximum, giving entries
        // shaped like 'Math: 8/10'; the exact number text depends on ListUtils.formatLabel.
        objectiveChartLabels.put(
                objectiveTitles[0],
                joinPairs(
                        joinPairs(objectiveSubjects, objectiveScores, ": "),
                        objectiveMaxScores, "/"
                )
        );

        // Time labels pair subjects with ListUtils.formatTimes output instead of raw numbers.
        objectiveChartLabels.put(
                objectiveTitles[1],
                joinPairs(objectiveSubjects, ListUtils.formatTimes(objectiveTimes), ": ")
        );

        objectiveChartLabels.put(
                objectiveTitles[2],
                joinPairs(objectiveSubjects, objectiveAttemptedCounts, ": ")
        );

        objectiveChartLabels.put(
                objectiveTitles[3],
                joinPairs(objectiveSubjects, objectiveSpeeds, ": ")
        );

        // The score total appends formatPercentNote's rescaled figure unless the maxima already
        // sum to 100.
        objectiveTotals.put(
                objectiveTitles[0],
                String.format("Total: %s/%s%s",
                        ListUtils.formatNumber(ListUtils.sum(objectiveScores)),
                        ListUtils.formatNumber(ListUtils.sum(objectiveMaxScores)),
                        formatPercentNote(objectiveScores, objectiveMaxScores)
                )
        );

        objectiveTotals.put(
                objectiveTitles[1],
                String.format("Total: %s",
                        ListUtils.formatTime((int) ListUtils.sum(objectiveTimes))
                )
        );

        // The attempted count is shown over the summed total counts.
        objectiveTotals.put(
                objectiveTitles[2],
                String.format("Total: %s/%s",
                        ListUtils.formatNumber(ListUtils.sum(objectiveAttemptedCounts)),
                        ListUtils.formatNumber(ListUtils.sum(objectiveTotalCounts))
                )
        );

        // The average is total attempts per minute over the summed time, not the mean of the
        // per-subject speeds: 10 attempted in 300 and 20 in 300 give 30 * 60 / 600 = 3.0.
        objectiveTotals.put(
                objectiveTitles[3],
                String.format("Average: %s",
                        ListUtils.formatNumber(ListUtils.round(ListUtils.sum(objectiveAttemptedCounts) * 60d / (double) ListUtils.sum(objectiveTimes), 1))
                )
        );

        // Added rather than assigned, so these sums grow with each call.
        totalScore += ListUtils.sum(objectiveScores);
        totalPossible += ListUtils.sum(objectiveMaxScores);
        totalAttempted += ListUtils.sum(objectiveAttemptedCounts);
    }

    /**
     * Follows the same steps as summarizeObjective for the theory arrays; the one difference is
     * that the attempted label also shows each subject's total count.
     */
    private void summarizeTheory() {
        theorySpeeds = computeSpeeds(theoryAttemptedCounts, theoryTimes, 60.0d);

        theoryChartData.put(theoryTitles[0], theoryScores);
        theoryChartData.put(theoryTitles[1], theoryTimes);
        theoryChartData.put(theoryTitles[2], theoryAttemptedCounts);
        theoryChartData.put(theoryTitles[3], theorySpeeds);

        theoryChartLabels.put(theoryTitles[0], joinPairs(
                joinPairs(theorySubjects, theoryScores, ": "),
                theoryMaxScores, "/"
        ));

        theoryChartLabels.put(theoryTitles[1], joinPairs(
                theorySubjects, ListUtils.formatTimes(theoryTimes), ": "
        ));

        // Gives entries shaped like 'Physics: 4/6', with the attempted count over the total count.
        theoryChartLabels.put(theoryTitles[2], joinPairs(
                joinPairs(theorySubjects, theoryAttemptedCounts, ": "),
                theoryTotalCounts, "/"
        ));

        theoryChartLabels.put(theoryTitles[3], joinPairs(
                theorySubjects, theorySpeeds, ": "
        ));

        theoryTotals.put(theoryTitles[0], String.format("Total: %s/%s%s",
                ListUtils.formatNumber(ListUtils.sum(theoryScores)),
                ListUtils.formatNumber(ListUtils.sum(theoryMaxScores)),
                formatPercentNote(theoryScores, theoryMaxScores)
        ));

        theoryTotals.put(theoryTitles[1], String.format("Total: %s",
                ListUtils.formatTime((int) ListUtils.sum(theoryTimes))
        ));

        theoryTotals.put(theoryTitles[2], String.format("Total: %s/%s",
                ListUtils.formatNumber(ListUtils.sum(theoryAttemptedCounts)),
                ListUtils.formatNumber(ListUtils.sum(theoryTotalCounts))
        ));

        theoryTotals.put(theoryTitles[3], String.format("Average: %s",
                ListUtils.formatNumber(ListUtils.round(ListUtils.sum(theoryAttemptedCounts) * 60d / (double) ListUtils.sum(theoryTimes), 1))
        ));

        totalScore += ListUtils.sum(theoryScores);
        totalPossible += ListUtils.sum(theoryMaxScores);
        totalAttempted += ListUtils.sum(theoryAttemptedCounts);
    }

    /**
     * Rescales the section total to n * 100 so that each subject counts as out of 100; if the
     * maxima already sum to exactly 100, it returns empty. Example: three subjects scoring 30 out
     * of 60 overall give 30 * 3 * 100 / 60 = 150, shown as ' (150/300)'.
     */
    private String formatPercentNote(Double[] data, Double[] max) {
        double sum = ListUtils.sum(data);
        double maxSum = ListUtils.sum(max);
        int n = data.length;
        return (maxSum == 100.0d) ? "" : String.format(" (%s/%s)", ListUtils.formatNumber(ListUtils.round(sum * n * 100d / maxSum, 0)), (n * 100));
    }

    /**
     * Joins a[i] and b[i] with the separator after passing both through ListUtils.formatLabel. The
     * result has a's length, so b must be at least that long; nesting the call adds a third part,
     * as the score labels do.
     */
    private <T, R> String[] joinPairs (T[] a, R[] b, String separator){
        int n = a.length;
        String result[] = new String[n];
        for(int i=0;i<n;++i) {
            result[i] = ListUtils.formatLabel(a[i].toString()) + separator + ListUtils.formatLabel(b[i].toString());
        }
        return result;
    }

    /**
     * Chooses one closing sentence from the overall score ratio, checking bands at 0.8, 0.7, 0.6,
     * 0.5 and 0.4 from the top; 0.65 lands in the 'good' band. A NaN ratio from 0/0 fails every
     * comparison and gets the 'very poor' text.
     */
    private String conclusionText() {
        double ratio = totalScore / totalPossible;
        String result = "";
        if (ratio >= 0.8d)
            result += " In conclusion, you performed excellently. Keep it up!";
        else if (ratio >= 0.7d)
            result += " In conclusion, your performance is very good. Keep it up!";
        else if (ratio >= 0.6d)
            result += " In conclusion, your performance is good. However, you can perform better by working on your weaknesses. I wish you the very best.";
        else if (ratio >= 0.5d)
            result += " In conclusion, you performed averagely. However, you can perform better by working on your weaknesses. I wish you the very best.";
        else if (ratio >= 0.4d)
            result += " In conclusion, your performance is poor. You need to sit up and study very well before taking another test. I belief you have what it takes to excel. Make me proud next time.";
        else
            result += " In conclusion, your performance is very poor. To be frank with you, I am not happy with your performance. " +
                    "You really need to sit up and study very well before taking another test. I belief you have what it takes to excel. Make me proud next time.";

        result += " Thank you.";

        return result;
    }

    /**
     * For each topic with at least two subtopics, names the first as best and the last as worst.
     * It then lists up to three subtopics whose first value divided by the second is under 0.4,
     * searching from the last entry backwards.
     */
    private String topicSuggestions() {
        if (topicResults == null || topicResults.size() == 0) return "";
        String result = "";
        for (String topic : topicResults.keySet()) {
            LinkedHashMap<String, Double[]> topicResult = topicResults.get(topic);
            int size = topicResult.size();
            if (size < 2) continue;

            // Best and worst are picked by position, not by comparing scores, so the map must
            // already be ordered best first.
            Object[] names = topicResult.keySet().toArray();
            String subtopicOfBest = names[0].toString();
            String subtopicOfWorst = names[size - 1].toString();

            double bestScore = topicResult.get(subtopicOfBest)[0];
            double bestTime = topicResult.get(subtopicOfBest)[1];
            double worstScore = topicResult.get(subtopicOfWorst)[0];
            double worstTime = topicResult.get(subtopicOfWorst)[1];

            // Subtopic keys may carry ':'-separated prefixes, and only the final segment is
            // spoken.
            String[] subtopics = subtopicOfBest.split(":");
            subtopicOfBest = subtopics[subtopics.length - 1]; // keep the part after the last ':'
            subtopics = subtopicOfWorst.split(":");
            subtopicOfWorst = subtopics[subtopics.length - 1]; // keep the part after the last ':'

            // The best/worst sentence is skipped unless the first score is strictly above the
            // last.
            if (bestScore > worstScore) {
                result += String.format(" In %1$s, you had your best score in %2$s and your worst score in %3$s. ",
                        topic, subtopicOfBest, subtopicOfWorst);
            }

            List<String> subtopicsBelowStandard = new ArrayList<>();
            // In a LinkedHashMap, values() follows the same order as keySet(), so nums[i] belongs
            // to names[i].
            Object[] nums = topicResult.values().toArray();
            int nbad = 0;
            // Walking backwards starts from the lowest-ranked entries. With ratios 0.5, 0.3, 0.2
            // and 0.1 in map order, it collects 0.1, 0.2 and 0.3, then stops at the cap of three.
            for (int i = size - 1; i >= 0; --i) {
                subtopics = names[i].toString().split(":");
                String subtopicName = subtopics[subtopics.length - 1]; // keep the part after the last ':'
                Double[] score_time = (Double[]) nums[i];
                Double score = score_time[0];
                Double maxScore = score_time[1];
                if (score / maxScore < 0.4d) {
                    ++nbad;
                    subtopicsBelowStandard.add(subtopicName);
                }
                if (nbad == 3) break;
            }

            // Each count gets its own wording. With three subtopics, the first two are joined with
            // '; ' and the last follows '; and'.
            if (subtopicsBelowStandard.size() == 1)
                result += String.format(" I wish to suggest a topic you should start working on %1$s. You really need to improve on %2$s. ",
                        topic, subtopicsBelowStandard.get(0));
            else if (subtopicsBelowStandard.size() == 2)
                result += String.format(" I wish to suggest two topics you should start working on in %1$s. You really need to improve in %2$s; and %3$s. ",
                        topic, subtopicsBelowStandard.get(0), subtopicsBelowStandard.get(1));
            else if (subtopicsBelowStandard.size() > 2)
                result += String.format(" I wish to suggest some topics you should start working on in %1$s. You really need to improve in %2$s; and %3$s. ",
                        topic, ListUtils.join(subtopicsBelowStandard.subList(0, subtopicsBelowStandard.size() - 1), "; "), subtopicsBelowStandard.get(subtopicsBelowStandard.size() - 1));
        }

        return result;
    }

    /**
     * Speaks only when both the score ratio and the share of time used are below 0.7. Example: 120
     * used of 1800 is 6.67 percent, rounded to 7; any share that rounds below 1 is reported as
     * 'less than 1'.
     */
    private String timeFeedback() {
        double scorePercentage = (totalScore / totalPossible);
        if (scorePercentage >= 0.7d) return "";
        if (timeSpent / timeAllowed >= 0.7d) return "";
        String result = "";
        int percentage = (int) Math.round(100d * timeSpent / timeAllowed);
        result += String.format(" I observed that you spent %s%% of the time provided. You might have performed better if you had used up the time given to you. ", percentage < 1 ? "less than 1" : String.valueOf(percentage));
        return result;
    }

    /**
     * Builds an HTML table with a Subject column plus one column per chart series, one row per
     * subject and a final row of total strings. Values are read by subject position, so each
     * series must be index-aligned with subjects.
     */
    private String buildTableHtml(
            String[] subjects,
            Map<String, Double[]> chartYData,
            Map<String, String> chartTotals
    ) {
        String headers =
                String.format("<th %s>Subject</th>", "style='padding:3px;border:1px black solid;margin:0px;background:beige;text-align:center;'");

        Set<String> mapKeys = chartYData.keySet();

        // Column order is the map's iteration order, which for the HashMap fields need not match
        // the title order. The later loops reuse the same key set, so headers, cells and totals
        // stay aligned.
        for (String name : mapKeys) {
            headers = headers + String.format("<th %2$s>%1$s</th>", name, "style='padding:3px;border:1px black solid;margin:0px;background:beige;text-align:center;'");
        }

        String content = String.format("<tr>%s</tr>", headers);
        int ix = 0;
        for (String subject : subjects) {
            String row =
                    String.format("<td %2$s>%1$s</td>", subject.trim().replace(" ", "<br>"), "style='padding:3px;border:1px black solid;margin:0 0 0 0;text-align:center;'");

            for (String key : mapKeys) {
                Double[] value = chartYData.get(key);
                double data = value[ix];
                String formattedData = ListUtils.formatNumber(data);

                // Only keys containing 'time ', such as 'Time Spent', are shown as durations; the
                // rest go through formatNumber.
                if (key.toLowerCase().contains("time ")) formattedData = ListUtils.formatTime((int) data);

                row += String.format("<td %2$s>%1$s</td>", formattedData, "style='padding:3px;border:1px black solid;margin:0 0 0 0;text-align:center;'");
            }

            ix++;
            content = content + String.format("<tr>%s</tr>", row);
        }

        String row = "<th> </th>";
        for (String key : mapKeys) {
            String total = chartTotals.get(key);
            row += String.format("<th %2$s>%1$s</th>", total, "style='padding:3px;border:1px black solid;margin:0 0 0 0;text-align:center;'");
        }
        content = content + String.format("<tr>%s</tr>", row);

        // %% is needed because the style text passes through String.format.
        String table = String.format("<table cellspacing='0' style='border-collapse: collapse;position:relative;width:100%%;font-size:10px;font-family:verdana;'>" +
                "%s" +
                "</table>", content);

        return table;
    }

    /**
     * Plain percentage of totalScore over totalPossible; a zero possible score gives Infinity or
     * NaN.
     */
    public double getScorePercent() {
        return totalScore * 100.0 / totalPossible;
    }

    /**
     * Values of 1 or more are rounded to whole numbers and smaller ones to one decimal, so 0.46
     * becomes 0.5 rather than 0.
     */
    public String getScorePercentText() {
        double num = getScorePercent();
        return ListUtils.formatNumber(ListUtils.round(num, num >= 1.0 ? 0 : 1)).toString() + "%";
    }

    public double getTimePercent() {
        return timeSpent * 100.0 / timeAllowed;
    }

    /**
     * Applies the same rounding rule as getScorePercentText to the share of time used.
     */
    public String getTimePercentText() {
        double num = getTimePercent();
        return ListUtils.formatNumber(ListUtils.round(num, num >= 1.0 ? 0 : 1)).toString() + "%";
    }

    /**
     * Returns the present section's maps under the keys ydata, xdata, subject, title and total,
     * with objective chosen when set. The values are the report's own maps and arrays, not copies,
     * so changes made through the result alter the report.
     */
    public Map<String, Object> getChartData() {
        Map<String, Double[]> chartYData = new HashMap<>();
        Map<String, String[]> chartXDataMap = new HashMap<>();
        Map<String, String> chartTotals;
        String[] subjects;
        String[] _t = null;

        if (isObjective()) {
            _t = this.objectiveTitles;
            chartXDataMap = this.objectiveChartLabels;
            chartYData = this.objectiveChartData;
            subjects = this.objectiveSubjects;
            chartTotals = objectiveTotals;
        } else {
            _t = this.theoryTitles;
            chartXDataMap = this.theoryChartLabels;
            chartYData = this.theoryChartData;
            subjects = this.theorySubjects;
            chartTotals = theoryTotals;
        }

        Map<String, Object> result = new LinkedHashMap<>();

        result.put("ydata", chartYData);
        result.put("xdata", chartXDataMap);
        result.put("subject", subjects);
        result.put("title", _t);
        result.put("total", chartTotals);

        return result;
    }

    /**
     * Records the chart type first because buildChartLayout reads it, and a null type falls back
     * to Table. Table renders buildTableHtml in a new WebView through PathUtils.loadHtml; every
     * other type builds native charts.
     */
    public View createView(Context c, ChartType chartType) {
        this.chartType = (chartType == null) ? this.defaultChartType : chartType;

        Map<String, Double[]> chartYData = new HashMap<>();
        Map<String, String[]> chartXDataMap = new HashMap<>();
        Map<String, String> chartTotals;
        String[] subjects;
        String[] titles = null;
        View view = null;

        if (isObjective()) {
            titles = this.objectiveTitles;
            chartXDataMap = this.objectiveChartLabels;
            chartYData = this.objectiveChartData;
            subjects = this.objectiveSubjects;
            chartTotals = objectiveTotals;
        } else {
            titles = this.theoryTitles;
            chartXDataMap = this.theoryChartLabels;
            chartYData = this.theoryChartData;
            subjects = this.theorySubjects;
            chartTotals = theoryTotals;
        }

        if (this.chartType != ChartType.Table) {
            int n = titles.length;
            view = buildChartLayout(c, chartYData, chartXDataMap, titles, chartTotals);
        } else {
            String table = buildTableHtml(subjects, chartYData, chartTotals);
            WebView webview = new WebView(c);
            PathUtils.loadHtml(webview, table);
            view = webview;
        }

        return view;
    }

    public Double[] getMaxScores() {
        if (isObjective())
            return objectiveMaxScores;
        else
            return theoryMaxScores;
    }

    /**
     * Keys the per-subject maps by subject name, so a repeated name keeps only its last entry.
     * percent is a 0 to 1 fraction, aggregate is the same times 100, and time is truncated to an
     * int.
     */
    public Map<String, Map<String, Object>> getSubjectStats() {
        Map<String, Map<String, Object>> stats_map = new HashMap<>();
        String[] subjects = getSubjects();
        Double[] scores = getScores();
        Double[] maxScores = getMaxScores();
        Double[] times = getTimes();

        int n = subjects.length;
        for (int i = 0; i < n; ++i) {
            Map<String, Object> test = new HashMap<String, Object>();
            test.put("subject", subjects[i]);
            test.put("score", scores[i]);
            test.put("percent", scores[i] / maxScores[i]);
            test.put("aggregate", (100 * (scores[i] / maxScores[i])));
            test.put("time", times[i].intValue());
            stats_map.put(subjects[i], test);
        }

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("subject", "__ALL__");
        map.put("score", totalScore);
        map.put("percent", totalScore / totalPossible);
        // The overall aggregate is scaled to n * 100, as in formatPercentNote: three subjects with
        // 150 of 300 give 3 * 100 * 0.5 = 150.
        map.put("aggregate", (n * 100 * totalScore / totalPossible));
        map.put("time", Double.valueOf(timeSpent).intValue());
        stats_map.put("__ALL__", map);

        return stats_map;
    }

    public Double[] getScores() {
        if (isObjective())
            return objectiveScores;
        else
            return theoryScores;
    }

    public String[] getSubjects() {
        if (isObjective())
            return objectiveSubjects;
        else
            return theorySubjects;
    }

    /**
     * Builds a three-row table: total score, time spent against time allowed with its percent, and
     * attempts per minute (60 * totalAttempted / timeSpent, rounded to one decimal).
     */
    public String getSummaryHtml() {
        String content;
        double scorePercent = totalScore * 100d / totalPossible;
        scorePercent = ListUtils.round(scorePercent, 2);
        String score = String.format("%1$s/%2$s (%3$s%%)", ListUtils.formatNumber(totalScore), ListUtils.formatNumber(totalPossible), scorePercent);
        String maxScore = "";
        // The plain score-with-percent string is used only when both sections are present; a
        // single section shows its formatPercentNote figure instead.
        if (isObjective() && isTheory())
            maxScore = score;
        else if (isObjective())
            maxScore = String.format("%s/%s%s", ListUtils.formatNumber(totalScore), ListUtils.formatNumber(totalPossible), formatPercentNote(objectiveScores, objectiveMaxScores));
        else
            maxScore = String.format("%s/%s%s", ListUtils.formatNumber(totalScore), ListUtils.formatNumber(totalPossible), formatPercentNote(theoryScores, theoryMaxScores));

        double timePercent = ListUtils.round(timeSpent * 100.0 / timeAllowed, 2);

        // %6$s is filled with an empty string, so the speed heading gets no suffix.
        content = String.format("<tr> <td %1$s>Total Score</td> <td %2$s>%3$s</td> </tr> <tr> <td %1$s>Total Time Spent</td> <td %2$s>%4$s</td> </tr>" +
                        "<tr> <td %1$s>Speed <br>(Attempted Question Per Minute)%6$s</td> <td %2$s>%5$s</td> </tr>",
                "style='font-family:verdana;padding:3px;border:1px black solid;margin:0px;background:beige;text-align:center;'",
                "style='padding:3px;border:1px black solid;margin:0 0 0 0;text-align:center;'",
                maxScore,
                String.format(
                        "%1$s/%2$s (%3$s%%)",
                        ListUtils.formatTime(((int) timeSpent)),
                        ListUtils.formatTime((int) timeAllowed),
                        ListUtils.formatNumber(timePercent)
                ),
                ListUtils.formatNumber(ListUtils.round(60.0d * totalAttempted / (double) timeSpent, 1)),
                ""
        );

        String html = String.format("<table cellspacing='0' style='border-collapse:collapse;width:100%%;font-size:12px;font-family:verdana;'> %s </table>", content);

        return html;
    }

    public Double[] getTimes() {
        if (isObjective())
            return objectiveTimes;
        else
            return theoryTimes;
    }

    /**
     * Emits one green heading and a Rank/Topic/Score table per topic, ranking subtopics 1, 2, 3 in
     * map order. It returns empty when there are no topics or when every subtopic name is empty.
     */
    public String getTopicResultsHtml() {
        if (topicResults == null || topicResults.size() == 0) return "";

        String topicResultHtml = "";
        boolean allEmpty = true;
        for (String topic : topicResults.keySet()) {
            String topicHeader = String.format("<p style=\'font-size:16px;font-weight:bold;color:green;width:100%%;\'>%s</p>", topic);
            topicResultHtml += topicHeader;

            String headers = String.format("<tr>" +
                            "<th %1$s>%2$s</th>" +
                            "<th %1$s>%3$s</th>" +
                            "<th %1$s>%4$s</th>" +
                            "</tr>",

                    "style='font-size:12px;font-family:verdana;padding:5px;border:1px black solid;margin:0px;background:beige;text-align:left;'",
                    "Rank",
                    "Topic",
                    "Score"
            );

            int rank = 0;
            LinkedHashMap<String, Double[]> topicResult = topicResults.get(topic);
            for (String subtopicName : topicResult.keySet()) {
                Double[] scores = topicResult.get(subtopicName);
                String subject = subtopicName;
                // Math.round drops the decimals, so 7.6 of 10 shows as 8 / 10.
                double score = Math.round(scores[0]);
                double maxScore = Math.round(scores[1]);

                String row = String.format("<tr>" +
                                "<td %1$s>%2$s</td>" +
                                "<td %1$s>%3$s</td>" +
                                "<td %1$s>%4$s / %5$s</td>" +
                                "</tr>",

                        "style='font-size:12px;font-family:verdana;padding:5px 5px 5px 5px;border:1px black solid;margin:0 0 0 0;text-align:left;'",
                        ++rank,
                        subject,
                        ListUtils.formatNumber(score),
                        ListUtils.formatNumber(maxScore)
                );

                headers += row;

                if (subtopicName.length() > 0) allEmpty = false;
            }
            topicResultHtml += String.format("<table cellspacing=\'0\' style=\'border-collapse:collapse;width:100%%;\'> %s </table>", headers);
            topicResultHtml += "<br/>";
        }

        if (allEmpty) return "";

        topicResultHtml = String.format("<div style=\'width:100%%;font-family:verdana;\'> %1$s </div>", topicResultHtml);

        return topicResultHtml;
    }

    /**
     * Holds once load has parsed an objective record; the getters below choose the objective
     * arrays whenever it does.
     */
    public boolean isObjective() {
        return objectiveSubjects != null;
    }

    public boolean isTheory() {
        return theorySubjects != null;
    }

    /**
     * Saves one SubjectScore per subject plus an '__ALL__' row, all with the given tag, through
     * SubjectScore.saveAsync, and returns the '__ALL__' object; percent is stored as a 0 to 1
     * float.
     */
    public SubjectScore saveToDb(String tag){
        String[] subjects = getSubjects();
        Double[] scores = getScores();
        Double[] maxScores = getMaxScores();
        Double[] times = getTimes();

        int n = subjects.length;
        for (int i = 0; i < n; ++i) {
            SubjectScore s = new SubjectScore();
            s.subject = subjects[i];
            s.score = scores[i];
            s.percent = (float) (scores[i] / maxScores[i]);
            s.time = times[i].intValue();
            s.tag = tag;
            SubjectScore.saveAsync(s);
        }

        SubjectScore s = new SubjectScore();
        s.subject = "__ALL__";
        s.score =  totalScore;
        s.percent = (float) (totalScore / totalPossible);
        s.time = Double.valueOf(timeSpent).intValue();
        s.tag = tag;
        SubjectScore.saveAsync(s);
        return s;
    }

    /**
     * Appends the greeting and totals, then the best/worst feedback, topic suggestions, time
     * feedback and conclusion, in that order. The totals are formatted as raw doubles, so 24
     * prints as 24.0.
     */
    public String buildReport() {
        String text = "Hello Friend. I am your personal assistant. I want to tell you how you performed in this test. ";
        text += String.format(
                "Your total score is %1$s out of %2$s. You spent %3$s.",
                totalScore, totalPossible, ListUtils.formatDuration((int) timeSpent)
        );

        text += buildFeedback();
        text += topicSuggestions();
        text += timeFeedback();
        text += conclusionText();
        return text;
    }
}
