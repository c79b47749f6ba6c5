/*
 * Builds HTML reports of exam answers. Each question gets a block with its options, the correct
 * and chosen answers and any solution, followed by a per-subject table of attempted and correct
 * counts and time spent. The static font settings style every report produced afterwards, and
 * isRoot wraps the result in a full page headed by the candidate's name.
 */
package exam;

import app.subscription.ExamSession;
import app.subscription.Question;
import app.subscription.QuestionSet;

import app.util2.TimeFormatter;

public class ReportHtml {
  public static int fontSize = 16;
  public static String fontFamily = "Verdana";


  /**
   * Picks a layout by optionCount. More than one option gives a lettered list with answer letters,
   * exactly one compares options[0] with the typed answer, and fewer compares question.answer.
   * Question text, options and answers go in as raw HTML.
   */
  public static String buildQuestionHtml(Question question, int count, int total) {
    String html = String.format("<h4>QUESTION %d / %d</h4>", count, total);
    html += question.questionText;
    if(question.optionCount>1){
      String els = "";
      for(int i=0; i<question.optionCount; i++) {
        els += String.format("<li>%s</li>", question.options[i]);
      }
      html += String.format("<ol type='A'>%s</ol>", els);
      // Answer indices are 1-based: adding 64 maps 1 to 'A' (code 65) and 3 to 'C'.
      char correctAns = (char) ( question.getAnswerIndex() + 64);
      // A user index of 0 or below means nothing was chosen and prints NONE.
      String userAns = question.getUserAnswerIndex()>0? Character.toString((char) ( question.getUserAnswerIndex() + 64)) : "NONE";
      html += String.format("<div>Correct Option: <b>%s</b> | Selected Option: <b>%s</b></div>", correctAns, userAns);
    }else if(question.optionCount==1){
      html += String.format("<div>Correct Answer: <b>%s</b> <br> Your Answer: <b>%s</b></div>", question.options[0], question.getUserAnswer());
    }else{
      html += String.format("<div>Correct Answer: <br>%s<br>Your Answer: <br>%s</div>", question.answer, question.getUserAnswer());
    }
    if(question.hasSolution()) {
      html += String.format("<br><div><p><b>Explanation</b></p>%s</div>", question.solution);
    }
    return html;
  }

  public static String buildSubjectHtml(ExamSession exam, String key, String title, boolean isRoot) {
    QuestionSet questions =  exam.getSubjectMap().get(key);
    // Recalculated first so the counts in the footer table reflect the current answers.
    questions.recalculate();
    String html = String.format("<h3>%s%s</h3>", questions.subject, title);
    int total = questions.size();
    int count = 0;
    while(count < total) {
      Question question = questions.getQuestions().get(count);
      count += 1;
      html += buildQuestionHtml(question, count, total);
    }
    // Despite its name, this holds the time spent, written in words.
    String date = TimeFormatter.formatDurationWords(questions.getTimeSpent());
    String cellStyle = String.format("style='padding:10px 10px 10px 10px;border:1px black solid;margin:0 0 0 0;text-align:center;'");
    String foot = String.format("<table %s>" +
            "<tr><td %s>Attempted Question:</td><td %s>%d</td> </tr>" +
            "<tr><td %s>Correctly Attempted Question:</td><td %s>%d</td></tr>" +
            "<tr><td %s>Time Spent:</td><td %s>%s</td></tr>" +
            "</table>",
            " cellspacing='0' style='border-collapse: collapse;' ", cellStyle, cellStyle, questions.getAnsweredCount(), cellStyle, cellStyle, questions.getCorrectCount(), cellStyle, cellStyle, date);
    html += String.format("<br><br>%s", foot);
    String style = String.format("font-size:%dpx;font-family:%s;", fontSize, fontFamily);
    html = String.format("<div style='%s'>%s</div>", style, html);
    if(isRoot) {
      style = String.format("padding:10px;font-size:%dpx;font-family:%s;", fontSize, fontFamily);
      String title2 = String.format("Name: %s", exam.getUserName());
      html = String.format("<html><body style='%s'><h3>%s</h3>%s</body></html>", style, title2, html);
    }
    return html;
  }
}
