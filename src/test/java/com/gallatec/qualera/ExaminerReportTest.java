package com.gallatec.qualera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.util2.AppConfig;

@RunWith(RobolectricTestRunner.class)
public class ExaminerReportTest {

    @Test
    public void reportOfASubjectAndYearListsItsQuestionsAndAsksToActivateForTheObservation() throws Exception {
        AppConfig.loadConfig();
        ExaminerActivity picker = Robolectric.buildActivity(ExaminerActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        picker.findViewById(R.id.proceed).performClick();
        Intent intent = shadowOf(picker).getNextStartedActivity();
        assertEquals("Mathematics", intent.getStringExtra("subject"));
        assertEquals("2019", intent.getStringExtra("year"));

        ExaminerContentActivity report = Robolectric.buildActivity(ExaminerContentActivity.class, intent).setup().get();
        View progress = report.findViewById(R.id.progress_bar);
        for (int i = 0; i < 400 && progress.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        Spinner questions = report.findViewById(R.id.questions);
        assertEquals(2, questions.getCount());
        assertEquals("2019\\1", questions.getItemAtPosition(0));

        String page = shadowOf((WebView) report.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains("Please activate"));
        assertFalse(page.contains("Most candidates"));
    }
}
