package com.gallatec.qualera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarEntry;
import com.qualera.db.AppDB;
import com.qualera.db.SubjectScore;
import com.qualera.db.TestSingletons;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.quiz.ApiError;
import app.subscription.Question;

/** The home screen's report, search, analysis, literature and dictionary rows, each followed to its screen. */
@RunWith(RobolectricTestRunner.class)
public class HomeRowsTest {

    /** Drops the cached database and profile, as AppDBTest does, so the next test opens its own. */
    @After
    public void forgetDatabase() throws Exception {
        TestSingletons.reset();
    }

    /** Taps the home screen's row and starts the screen it opens. */
    static <T extends Activity> T open(Class<T> screen, java.util.function.Function<StartActivity, View> row) {
        // The assertion checks that the row started the expected screen before that screen is
        // built, so a row wired to the wrong screen fails there.
        StartActivity home = Robolectric.buildActivity(StartActivity.class).setup().get();
        row.apply(home).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Runs the main looper until the screen's background work hides its progress bar. */
    private static void awaitProgress(Activity activity) throws InterruptedException {
        View progress = activity.findViewById(R.id.progress_bar);
        // Waits up to 400 x 25 ms (about 10 s). On timeout it returns without failing, and the
        // caller's own assertions report the problem.
        for (int i = 0; i < 400 && progress.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void reportOfASubjectAndYearListsItsQuestionsAndAsksToActivateForTheObservation() throws Exception {
        ExaminerActivity picker = open(ExaminerActivity.class, home -> home.examinerView);
        ShadowLooper.idleMainLooper();
        // Proceeds with the picker's defaults, which the assertions below expect to be Mathematics
        // and 2019.
        picker.findViewById(R.id.proceed).performClick();
        Intent intent = shadowOf(picker).getNextStartedActivity();
        assertEquals("Mathematics", intent.getStringExtra("subject"));
        assertEquals("2019", intent.getStringExtra("year"));

        ExaminerContentActivity report = Robolectric.buildActivity(ExaminerContentActivity.class, intent).setup().get();
        awaitProgress(report);
        Spinner questions = report.findViewById(R.id.questions);
        assertEquals(2, questions.getCount());
        // The Java literal "2019\\1" is the text 2019\1: the year, a backslash, then the question
        // number.
        assertEquals("2019\\1", questions.getItemAtPosition(0));

        // The report page is read back from the last loadDataWithBaseURL call on the WebView.
        String page = shadowOf((WebView) report.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains("Please activate"));
        assertFalse(page.contains("Most candidates"));
    }

    /** Types the query, taps search and waits for the search task; gives the ids found. */
    private static List<String> search(QuestionSearchActivity activity, String query) throws InterruptedException {
        ((EditText) activity.findViewById(R.id.query_box)).setText(query);
        activity.findViewById(R.id.search_button).performClick();
        awaitProgress(activity);
        // the adapter's spacer row, then a row per question found
        assertEquals(activity.searcher.results.size() + 1, ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        List<String> ids = new ArrayList<>();
        for (Question question : activity.searcher.results) ids.add(question.id);
        return ids;
    }

    @Test
    public void aWordOfOneQuestionFindsItAndAnEmptyQueryFindsNothing() throws Exception {
        QuestionSearchActivity activity = open(QuestionSearchActivity.class, home -> home.searchView);

        // the subject filter starts on Mathematics, the scope on Everywhere; the question stands in both years' papers
        assertEquals("[SMP\\Mathematics\\2019\\T2, SMP\\Mathematics\\2020\\T2]", search(activity, "perpendicular").toString());
        // A query of only spaces finds nothing and still shows the spacer row.
        assertEquals("[]", search(activity, "  ").toString());

        // the subject filter holds: English has no such question
        ((Spinner) activity.findViewById(R.id.filter_spinner)).setSelection(1);
        assertEquals("[]", search(activity, "perpendicular").toString());
    }

    @Test
    public void analysisChartsEachSavedSubjectScore() {
        // The scores are saved before the screen opens, so they are in the database when it first
        // reads them.
        for (Object[] saved : new Object[][]{{"Mathematics", 60.0}, {"English", 45.0}}) {
            SubjectScore score = SubjectScore.findOrCreate("Exam Practice", (String) saved[0]);
            score.score = (Double) saved[1];
            AppDB.getInstance().subjectScoreDao().update(score);
        }

        AnalysisActivity activity = open(AnalysisActivity.class, home -> home.analysisView);

        ViewGroup container = activity.findViewById(R.id.chart_container);
        // The chart is the container's second child. The count of 2 checked below means exactly
        // one chart is added.
        BarChart chart = (BarChart) container.getChildAt(1);
        List<String> bars = new ArrayList<>();
        for (BarEntry entry : chart.getData().getDataSets().get(0).getEntries()) bars.add(entry.getY() + "");
        // Float entries print with one decimal: 60 becomes "60.0".
        assertEquals("[60.0, 45.0]", bars.toString());
        assertEquals(2, container.getChildCount());
    }

    @Test
    public void tappingALiteratureTitleOpensItsSummary() {
        LiteratureActivity activity = open(LiteratureActivity.class, home -> home.literatureView);
        ListView list = activity.findViewById(R.id.literature_list);
        assertEquals(2, list.getAdapter().getCount());
        // Clicks position 1, the second of the two titles.
        list.performItemClick(null, 1, 1);
        ShadowLooper.idleMainLooper();

        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(android.R.id.message);
        assertTrue(message.getText().toString().startsWith("Lakunle, a schoolteacher"));
    }

    private static String lookUp(DictionaryActivity activity, String word) {
        ((TextView) activity.findViewById(R.id.dictionary_term_entry_box)).setText(word);
        activity.findViewById(R.id.dictionary_search_btn).performClick();
        return ((TextView) activity.findViewById(R.id.dictionary_definition_box)).getText().toString();
    }

    @Test
    public void aDictionaryWordShowsItsMeaningAndAnUnknownWordSaysSo() throws Exception {
        DictionaryActivity activity = open(DictionaryActivity.class, home -> home.dictionaryView);
        awaitProgress(activity);

        // The trailing space in "catalyst " still finds the word.
        assertEquals("A substance that speeds up a chemical reaction without being used up.", lookUp(activity, "catalyst "));
        // The not-found message for an unknown word is built from its upper-cased form: "quark"
        // gives "QUARK".
        assertEquals(ApiError.notFoundMessage("QUARK"), lookUp(activity, "quark"));
    }
}
