/*
 * Produces two HTML strings for ResultDialog. The first is a result slip with exam details, a
 * per-subject score and time table, and an aggregate row. The second is a per-topic rank table for
 * one subject. The slip is built with String.format plus square-bracket placeholders, which are
 * replaced at the end with the font name, the font size and a fixed highlight colour; this is why
 * literal percent signs appear as %%. Subject rows pair exam.getSubjectNames() with ScoreSummary's
 * time and score arrays by position.
 */
package exam;

import app.subscription.ExamResult;
import app.subscription.SubjectSummary;
import app.subscription.TopicStat;
import app.util2.TimeFormatter;

import java.util.List;

import org.joda.time.DateTime;

public class ResultHtmlBuilder {

    ExamResult exam;
    ScoreSummary stats;
    public int labelSize = 10;
    public int fontSize = 12;
    public int titleSize = 16;
    public String fontName = "Verdana";

    public ResultHtmlBuilder(ExamResult exam, ScoreSummary stats) {
        // A null summary is replaced with one built from the same exam.
        this.exam = exam; this.stats = stats != null? stats : new ScoreSummary(exam);
    }

    public String buildResultHtml(String title){
        List columnValues = stats.columnValues;
        String[] labels = stats.columnTitles;
        String[] units = stats.totals;

        String fName = fontName;

        DateTime dt = DateTime.now();
        // %% yields a literal % under String.format. The [fontSize], [fontName] and
        // [highlight_color] markers are filled in by the replace calls at the end.
        String html = String.format("<html><body style='width:100%%;'><div style='width:100%%;font-size:[fontSize]px;font-family:[fontName];'>" +
                        "<p style='text-align:center;font-weight;color:[highlight_color];'>" +
                        " %s <br/>Result Slip</p>" +
                        "<hr/>",
                exam.getExamName());
        Double[] timeValues;
        Double[] scoreValues;

        List<String> subjects = exam.getSubjectNames();
        html += String.format("<p style='font-weight:bold;color:[highlight_color];'>Examination Details</p>" +
                        "<table style='width:100%%;'>" +
                        "<tr><td style='color:[highlight_color];'>Username: </td><td>%s</td></tr>" +
                        "<tr><td style='color:[highlight_color];'>Subject(s): </td><td>%s</td></tr>" +
                        "<tr><td style='color:[highlight_color];'>Exam Date: </td><td>%s</td></tr>" +
                        "</table>",
                exam.getUser(), String.join(", ", subjects), exam.getFormattedDate());

        timeValues = stats.getTimeValues();
        scoreValues = stats.getScoreValues();

        html += String.format("<p style='font-weight:bold;color:[highlight_color];'>Candidate Result</p>");

        String subjectTable = "";

        // The i-th time and score entries belong to the i-th subject, so both arrays must be at
        // least as long as the subject list. Scores are truncated, e.g. 90.6 shows as 90, and
        // times are cast to int before formatting, e.g. 125.9 becomes 125.
        for(int i=0; i<subjects.size(); i++) {
            String subjectName = subjects.get(i);
            double time = timeValues[i];
            subjectTable += String.format("<tr><td>%s</td><td>%s</td><td>%s</td></tr>",
                    subjectName, scoreValues[i].intValue(), TimeFormatter.formatShortDuration((int) time));
        }
        // The aggregate row prints getTotalScore() and getTotalTime() as returned, without the
        // truncation used for the subject rows.
        html += String.format("<table cellspacing='0' style='border-collapse: collapse;' style='width:100%%;'>" +
                        "<tr><th style='color:[highlight_color];padding-right:5em;border-bottom:1px solid black;'>Subject</th>" +
                        "<th style='color:[highlight_color];border-bottom:1px solid black;'>Score</th>" +
                        "<th style='color:[highlight_color];border-bottom:1px solid black;'>Time Spent</th></tr>%s" +
                        "<tr><td style='color:[highlight_color];border-top:1px solid black;'>Aggregate</td><td style='border-top:1px solid black;'>%s</td><td style='border-top:1px solid black;'>%s</td></tr>" +
                        "</table>" +
                        "</div></body></html>", subjectTable, stats.getTotalScore(), stats.getTotalTime());

        // replace changes every occurrence of each marker, across the whole slip.
        html = html.replace("[fontName]", fName)
                .replace("[fontSize]", "" + fontSize).replace("[highlight_color]", "#212121");
        return html;
    }
    public String buildRankTableHtml(String subjectName) {
        // Each cell style is inserted as a complete style attribute. The header style differs in
        // its beige background.
        String styling = String.format("style='font-size:%dpx;font-family:%s;padding:5px 5px 5px 5px;border:1px black solid;margin:0 0 0 0;text-align:left;'", fontSize, fontName);
        String hstyling = String.format("style='font-size:%dpx;font-family:%s;padding:5px;border:1px black solid;margin:0px;background:beige;text-align:left;'", fontSize, fontName);

        String table = "";
        // subjectName must be a key of the subject results; otherwise subjectSummary is null and
        // getTopics throws.
        SubjectSummary subjectSummary = exam.getSubjectResults().get(subjectName);

        String topicRow = "";
        int rank = 0;

        topicRow = String.format("<tr><th %s>Rank</th><th %s>Topic</th><th %s>Score</th><th %s>No. of Question</th></tr>",
            hstyling, hstyling, hstyling, hstyling);
        for(String name: subjectSummary.getTopics().keySet()){
            // Rank is the 1-based position in the topic map's iteration order, not a sort by mark.
            rank++;
            TopicStat stats = subjectSummary.getTopics().get(name);
            // Mark and time are rounded to the nearest whole number and shown as "mark / time",
            // e.g. 7.5 and 41.6 give "8 / 42".
            final Double mark = (double)Math.round(stats.getMark());
            Double time = (double)Math.round(stats.getTime());

            int nos = stats.getAttempts();
            topicRow += String.format("<tr><td %s>%d</td><td %s>%s</td><td %s>%s / %s</td><td %s>%s</td></tr>",
                        styling, rank, styling, name, styling, mark.intValue(), time.intValue(), styling, nos);
        }
        table += String.format("<table cellspacing='0' style='border-collapse: collapse;'> %s </table>",
                    topicRow) + "<br/>";

        // The rows are wrapped in a full page that sets the font family. Font size comes from each
        // cell's own style.
        table = String.format("<html><body style='width:100%%;'><div style='position:absolute;width:100%%;font-family:%s;'> %s </div></body></html>",
                fontName, table);
        return table;
    }
}
