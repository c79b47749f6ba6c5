package com.gallatec.qualera;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.quiz.ApiError;

@RunWith(RobolectricTestRunner.class)
public class DictionaryActivityTest {

    private static String lookUp(DictionaryActivity activity, String word) {
        ((TextView) activity.findViewById(R.id.dictionary_term_entry_box)).setText(word);
        activity.findViewById(R.id.dictionary_search_btn).performClick();
        return ((TextView) activity.findViewById(R.id.dictionary_definition_box)).getText().toString();
    }

    @Test
    public void aWordShowsItsMeaningAndAnUnknownWordSaysSo() throws Exception {
        DictionaryActivity activity = Robolectric.buildActivity(DictionaryActivity.class).setup().get();
        View progress = activity.findViewById(R.id.progress_bar);
        for (int i = 0; i < 400 && progress.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }

        assertEquals("A substance that speeds up a chemical reaction without being used up.", lookUp(activity, "catalyst "));
        assertEquals(ApiError.notFoundMessage("QUARK"), lookUp(activity, "quark"));
    }
}
