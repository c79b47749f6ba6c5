package com.gallatec.qualera;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.qualera.db.TallyEntry;
import com.qualera.db.TestSingletons;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.quiz.CountViewModel;
import app.quiz.Question;
import app.util2.SessionState;

/**
 * A better practice score schedules a notification: it raises the unread count behind the home
 * badge, shows in the notification list, and its button opens the screen it names.
 */
@RunWith(RobolectricTestRunner.class)
public class NewScoreNotificationTest {

    @After
    public void forgetDatabase() throws Exception {
        // Resets the database and singletons after each test so the unread count starts at zero.
        TestSingletons.reset();
    }

    @Test
    public void aBetterScoreIsNotifiedCountedListedAndOpensItsScreen() throws Exception {
        ExamActivity exam = PracticeExamTest.startExam(0);
        Question first = SessionState.secondController.objectiveSession.getCurrentSet().getCurrentQuestion();
        PracticeExamTest.choose(exam, first.answerIndex);
        PracticeExamTest.submit(exam);

        // The view model is built outside any activity. observeForever keeps the LiveData active
        // so its value is updated.
        LiveData<Integer> unread = new CountViewModel().getCount();
        unread.observeForever(count -> { });
        // await treats null as not ready, so this waits for a positive count. Exactly 1 means the
        // one better score gave one notification.
        assertEquals(Integer.valueOf(1), PracticeExamTest.await(() -> unread.getValue() != null && unread.getValue() > 0 ? unread.getValue() : null));

        NotificationActivity list = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        // The notification list loads asynchronously.
        PracticeExamTest.await(() -> rows.getAdapter().getItemCount() > 0 ? true : null);
        View row = PracticeExamTest.row(rows, 0);
        assertEquals("New Exam Practice Best Score", ((TextView) row.findViewById(R.id.title_box)).getText().toString());

        TextView button = row.findViewById(R.id.action_btn);
        String name = button.getText().toString();
        button.performClick();
        // the click's tally is written on its own thread: its first count is 1
        assertEquals(Boolean.TRUE, PracticeExamTest.await(() -> TallyEntry.getCountsByName().containsValue(1) ? true : null));
        Intent opened = shadowOf(list).getNextStartedActivity();
        // The button text picks the target: "Detail" opens ResultHistoryActivity, anything else
        // opens AnalysisActivity.
        assertEquals(name.equals("Detail") ? ResultHistoryActivity.class.getName() : AnalysisActivity.class.getName(),
                opened.getComponent().getClassName());
    }
}
