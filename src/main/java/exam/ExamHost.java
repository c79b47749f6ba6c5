/*
 * Lists what the exam screen takes from its owner: the activity, session and settings, a page
 * capture, and callbacks for shown questions, results and exam end.
 */
package exam;

import android.graphics.Bitmap;

import app.subscription.ExamResult;
import app.subscription.ExamSession;
import app.subscription.Question;

public interface ExamHost {
  androidx.appcompat.app.AppCompatActivity getAppCompatActivity();

  void onQuestionShown(Question question);

  void onExamEnd();

  ExamSettings getSettings();

  void showResult(ExamResult summary);

  Bitmap captureBitmap();

  ExamSession getExam();
}
