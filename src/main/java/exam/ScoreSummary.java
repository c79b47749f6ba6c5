/*
 * Turns an ExamResult into four chart series: score, correct answers, time spent and speed. Each
 * series has one value per subject, and its total label sits in totals at the same index.
 */
package exam;

import app.subscription.ExamResult;
import app.subscription.SubjectSummary;

import app.util2.TimeFormatter;

import java.util.ArrayList;
import java.util.List;

public class ScoreSummary {
  public String[] totals = new String[0];
  public String[] columnTitles = new String[]{
          "Score","Questions Answered Correctly", "Time Spent", "Speed"};
  public List<String[]> rowValues = new ArrayList<>();
  public List<Double[]> columnValues = new ArrayList<>();


  public ScoreSummary(ExamResult summary) {
    String[] subjects = summary.getSubjectNames().toArray(new String[0]);

    // Every column gets the same subject-name array as its labels, plus an empty value array of
    // that length.
    for(String title : columnTitles) {
      rowValues.add(subjects);
      Double[] values = new Double[subjects.length];
      columnValues.add(values);
    }
    int col = 0;
    totals = new String[columnTitles.length];

    // col advances in the key order of getSubjectResults, giving each subject its position in all
    // four value arrays.
    for(String name : summary.getSubjectResults().keySet()) {
      SubjectSummary summary1 = summary.getSubjectResults().get(name);
      columnValues.get(0)[col] = summary1.getAdjTmark();
      // Multiplying by 1.0 turns the integer counts and times into doubles for the Double arrays.
      columnValues.get(1)[col] = 1.0 * summary1.getTcattempt();
      columnValues.get(2)[col] = 1.0 * summary1.getTtime();
      columnValues.get(3)[col] = summary1.getRate();
      col ++;
    }
    totals[0] = "Total: " + summary.getScoreInt() + "/" + summary.getTargetMarkInt();
    totals[1] = "Total: " + summary.getCorrectAttempts() + "/" + summary.getQuestionCount();
    totals[2] = "Total: " + TimeFormatter.formatDurationWords(summary.getTotalTime());
    totals[3] = "Average: " + summary.getAttemptsPerMinute();
  }


  public String getTotalScore() {
    return totals[0];
  }

  public Double[] getScoreValues() {
    return columnValues.get(0);
  }

  public String getTotalTime() {
    return totals[2];
  }

  public Double[] getTimeValues() {
    return columnValues.get(2);
  }
}
