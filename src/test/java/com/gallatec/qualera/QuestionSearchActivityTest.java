package com.gallatec.qualera;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.subscription.Question;

@RunWith(RobolectricTestRunner.class)
public class QuestionSearchActivityTest {

    /** Types the query, taps search and waits for the search task; gives the ids found. */
    private static List<String> search(QuestionSearchActivity activity, String query) throws InterruptedException {
        ((EditText) activity.findViewById(R.id.query_box)).setText(query);
        activity.findViewById(R.id.search_button).performClick();
        View progress = activity.findViewById(R.id.progress_bar);
        for (int i = 0; i < 400 && progress.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        // the adapter's spacer row, then a row per question found
        assertEquals(activity.searcher.results.size() + 1, ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        List<String> ids = new ArrayList<>();
        for (Question question : activity.searcher.results) ids.add(question.id);
        return ids;
    }

    @Test
    public void aWordOfOneQuestionFindsItAndAnEmptyQueryFindsNothing() throws Exception {
        QuestionSearchActivity activity = Robolectric.buildActivity(QuestionSearchActivity.class).setup().get();

        // the subject filter starts on Mathematics, the scope on Everywhere; the question stands in both years' papers
        assertEquals("[SMP\\Mathematics\\2019\\T2, SMP\\Mathematics\\2020\\T2]", search(activity, "perpendicular").toString());
        assertEquals("[]", search(activity, "  ").toString());

        // the subject filter holds: English has no such question
        ((Spinner) activity.findViewById(R.id.filter_spinner)).setSelection(1);
        assertEquals("[]", search(activity, "perpendicular").toString());
    }
}
