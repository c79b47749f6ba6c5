package app.tutor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gallatec.qualera.ClassroomSubjectActivity;
import com.gallatec.qualera.R;
import com.qualera.db.TestSingletons;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * A chapter's test page shows its details; unactivated, Take Test is refused (tests run behind the
 * licence gate, so a lecture test is never taken here).
 */
@RunWith(RobolectricTestRunner.class)
public class LectureTestTest {

    @After
    public void forgetSingletons() throws Exception {
        TestSingletons.reset();
    }

    /**
     * Joins the text of every TextView depth-first, each followed by a newline, so a label and its
     * value read as "Label\nValue". Buttons and edit fields are TextViews and are included.
     */
    static String texts(View view) {
        if (view instanceof TextView) return ((TextView) view).getText() + "\n";
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    @Test
    public void aChaptersTestShowsItsDetailsAndIsLockedUnactivated() throws Exception {
        ClassroomSubjectActivity subject = ClassroomTest.openFirstChapter();
        // Two steps from the first lecture reach entry 3, the chapter test.
        subject.findViewById(R.id.next_button).performClick();
        subject.findViewById(R.id.next_button).performClick();
        ClassroomTest.settle();
        assertEquals("3/3: Chapter test", ((TextView) subject.findViewById(R.id.topic_label)).getText().toString());
        String page = texts(subject.findViewById(R.id.detail_container));
        // The newline after 4 keeps a count such as 40 from matching.
        assertTrue(page, page.contains("Number of Question\n4\n") && page.contains("Obtainable Mark\n100"));

        subject.findViewById(R.id.take_test_button).performClick();
        // The refusal is the latest dialog, shown synchronously on the click.
        Dialog locked = ShadowDialog.getLatestDialog();
        assertTrue(texts(locked.getWindow().getDecorView()).contains("This test is currently locked"));
    }
}
