package app.tutor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import com.gallatec.qualera.ClassroomSubjectActivity;
import com.gallatec.qualera.R;
import com.qualera.cqu.LectureTestAttribute;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.subscription.ExamPaper;
import app.subscription.ExamSession;
import app.subscription.LectureEntry;
import app.subscription.QuestionSet;
import exam.ExamSettings;

/**
 * A chapter's test: unactivated, Take Test is refused; the test run as the activated start would
 * run it shows its score when submitted, and the entry counts as complete.
 */
@RunWith(RobolectricTestRunner.class)
public class LectureTestTest {

    @After
    public void forgetSingletons() throws Exception {
        TestSingletons.reset();
    }

    static String texts(View view) {
        if (view instanceof TextView) return ((TextView) view).getText() + "\n";
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    @Test
    public void theTestIsLockedUnactivatedAndASubmittedTestShowsItsScoreAndCompletesTheEntry() throws Exception {
        ClassroomSubjectActivity subject = ClassroomTest.openFirstChapter();
        subject.findViewById(R.id.next_button).performClick();
        subject.findViewById(R.id.next_button).performClick();
        ClassroomTest.settle();
        assertEquals("3/3: Chapter test", ((TextView) subject.findViewById(R.id.topic_label)).getText().toString());
        String page = texts(subject.findViewById(R.id.detail_container));
        assertTrue(page, page.contains("Number of Question") && page.contains("Obtainable Mark\n100"));

        subject.findViewById(R.id.take_test_button).performClick();
        Dialog locked = ShadowDialog.getLatestDialog();
        assertTrue(texts(locked.getWindow().getDecorView()).contains("This test is currently locked"));
        locked.dismiss();

        LectureEntry test = subject.getLectureController().getChapter().getCurrentEntry();
        LectureTestAttribute attribute = test.testAttribute;
        ExamPaper paper = subject.getGameSession().objectiveSection.getSubject(attribute.Subject);
        paper.setOverrideMode(attribute.Season);
        ExamSession session = new ExamSession(Collections.singletonList(new QuestionSet(paper, false, false, true)),
                attribute.Duration, attribute.Mode, test.getDisplayPath());
        ExamSettings settings = new ExamSettings();
        settings.examMode = attribute.Mode;
        settings.obtainableMark = attribute.ObtainableMark;
        settings.fromLecture = true;
        settings.allowPause = false;
        settings.showAnswers = false;
        subject.setSession(session, settings);
        ClassroomTest.settle();

        subject.findViewById(R.id.submit_button).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ClassroomTest.settle();
        String result = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(result, result.contains("0%"));
        assertEquals(100, subject.getLectureController().getProgressMap().get(test).rank);
    }
}
