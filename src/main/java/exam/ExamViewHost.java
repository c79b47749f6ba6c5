/*
 * Interface the exam views call to get their context, activity and session, record answers, and
 * ask whether navigation is allowed.
 */
package exam;

import android.app.Activity;
import android.content.Context;

import app.subscription.ExamSession;

public interface ExamViewHost {
    Context getContext();
    Activity getActivity();
    ExamSession getSession();
    void recordAnswer(String answer);
    boolean canNavigate(String subjectName, int questionIndex);
}
