package app.tutor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gallatec.qualera.ClassroomActivity;
import com.gallatec.qualera.ClassroomSubjectActivity;
import com.gallatec.qualera.R;
import com.gallatec.qualera.StartActivity;
import com.qualera.db.TestSingletons;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The classroom from the home screen's row: a chapter opens on its first lecture; unactivated, the
 * next entry is locked.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassroomTest {

    @After
    public void forgetSingletons() throws Exception {
        // Robolectric keeps static state between tests in one run, so singletons such as the user
        // profile are reset after each test.
        TestSingletons.reset();
    }

    static void settle() throws InterruptedException {
        // Each settle runs 30 rounds of 20 ms real sleep plus 100 ms of looper time: about 0.6 s
        // real and 3 s looper. This lets background threads finish and their posted results run.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** The home screen's row with this title. */
    static View homeRow(View view, String title) {
        // Climbs from the matching text to the nearest ancestor with a click listener, since the
        // row rather than its label handles the click.
        if (view instanceof TextView && title.contentEquals(((TextView) view).getText())) {
            while (!view.hasOnClickListeners()) view = (View) view.getParent();
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = homeRow(((ViewGroup) view).getChildAt(i), title);
                if (found != null) return found;
            }
        }
        return null;
    }

    static ClassroomSubjectActivity openFirstChapter() throws Exception {
        StartActivity home = Robolectric.buildActivity(StartActivity.class).setup().get();
        homeRow(home.getWindow().getDecorView(), "Classroom").performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(ClassroomActivity.class.getName(), open.getComponent().getClassName());
        ClassroomActivity classroom = Robolectric.buildActivity(ClassroomActivity.class, open).setup().get();
        settle();
        RecyclerView chapters = classroom.findViewById(R.id.recyclerView);
        // A RecyclerView creates no rows until measured and laid out, so findViewByPosition would
        // return null without these calls.
        chapters.measure(0, 0);
        chapters.layout(0, 0, 480, 800);
        // The sample content has two chapters, Algebra first.
        assertEquals(2, chapters.getAdapter().getItemCount());
        View row = chapters.getLayoutManager().findViewByPosition(0);
        assertEquals("Algebra", ((TextView) row.findViewById(R.id.name_box)).getText().toString());
        row.performClick();
        Intent next = shadowOf(classroom).getNextStartedActivity();
        assertEquals(ClassroomSubjectActivity.class.getName(), next.getComponent().getClassName());
        ClassroomSubjectActivity subject = Robolectric.buildActivity(ClassroomSubjectActivity.class, next).setup().get();
        settle();
        return subject;
    }

    @Test
    public void aChapterOpensOnItsFirstLectureAndTheNextEntryIsLockedUnactivated() throws Exception {
        ClassroomSubjectActivity subject = openFirstChapter();
        TextView topic = subject.findViewById(R.id.topic_label);
        assertEquals("1/3: Solving linear equations", topic.getText().toString());
        ViewGroup viewer = subject.findViewById(R.id.viewer_container);
        WebView page = viewer.findViewById(R.id.webview);
        assertNotNull(page);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Linear equations"));

        subject.findViewById(R.id.next_button).performClick();
        settle();
        assertEquals("2/3: Worked examples", topic.getText().toString());
        TextView lock = viewer.findViewById(R.id.detail_box);
        assertTrue(lock.getText().toString().startsWith("This study material is currently locked"));
    }

    @Test
    public void theChaptersProgressReportShowsItsFigures() throws Exception {
        ClassroomSubjectActivity subject = openFirstChapter();
        // Menu item 1 opens the chapter's progress report dialog.
        shadowOf(subject).clickMenuItem(1);
        settle();
        String report = LectureTestTest.texts(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // The opened html page counts as read: one of the chapter's two files, a third of its entries.
        assertTrue(report, report.contains("Completion Level\n33%") && report.contains("Completed Files\n1/2")
                && report.contains("Completed Tests\n0/1"));
    }
}
