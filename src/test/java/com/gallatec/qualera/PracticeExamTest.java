package com.gallatec.qualera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.qualera.db.AppDB;
import com.qualera.db.Record;
import com.qualera.db.SubjectScore;
import com.qualera.db.TestSingletons;

import java.time.LocalTime;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.lifeline.MillionaireGameTest;
import app.quiz.Question;
import app.quiz.TheoryQuestion;
import app.quiz.QuizSession;
import app.util2.AppConfig;
import app.util2.AppPreferences;
import app.util2.SessionState;
import backend.BackendServer;

/**
 * Practice exams from the home screen's practice row: the sample content holds an objective and a
 * theory section, so the row opens the exam picker (SelectExamActivity), whose rows lead to the
 * subject screen and the exam. All of it runs unactivated.
 */
@RunWith(RobolectricTestRunner.class)
public class PracticeExamTest {

    @Before
    public void startClean() throws Exception {
        TestSingletons.reset();     // earlier test classes may leave a Snackbar queued
    }

    @After
    public void forgetDatabase() throws Exception {
        // the home badge's count arrives from a database thread; let it land in this test
        Thread.sleep(200);
        // Runs the badge callback that the sleep let arrive, before the reset removes what it
        // reads.
        ShadowLooper.idleMainLooper();
        TestSingletons.reset();
    }

    /**
     * Polls up to 100 × 20 ms, about 2 s. Null and an empty list both count as not ready. The last
     * value is returned even then, so callers must assert on it.
     */
    static <T> T await(Callable<T> value) throws Exception {
        T result = null;
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper();
            result = value.call();
            if (result != null && !(result instanceof List && ((List<?>) result).isEmpty())) break;
            Thread.sleep(20);
        }
        return result;
    }

    static View row(RecyclerView list, int position) {
        // The list is measured with unspecified specs and laid out in a fixed 480×800 box so view
        // holders exist. A position outside that box has no holder, and the dereference throws.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        ShadowLooper.idleMainLooper();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the home screen's practice row, then row 0 (objective) or 1 (theory) of the exam picker. */
    static Intent subjectsIntent(int position) {
        StartActivity home = Robolectric.buildActivity(StartActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        shadowOf(home).clearNextStartedActivities();    // the notification permission request
        home.practiceView.performClick();
        Intent picker = shadowOf(home).getNextStartedActivity();
        assertEquals(SelectExamActivity.class.getName(), picker.getComponent().getClassName());
        SelectExamActivity select = Robolectric.buildActivity(SelectExamActivity.class, picker).setup().get();
        // Position 0 is the objective section and position 1 is the theory section.
        row(select.findViewById(R.id.recyclerView), position).findViewById(R.id.parent_view).performClick();
        // This is null if the click started nothing.
        return shadowOf(select).getNextStartedActivity();
    }

    static SubjectActivity pickExam(int position) {
        return Robolectric.buildActivity(SubjectActivity.class, subjectsIntent(position)).setup().get();
    }

    /** Start goes from the subjects page to the options page, then starts the exam. */
    static Intent pressStart(SubjectActivity subject) {
        subject.findViewById(R.id.start_button).performClick();
        // The first click swaps in the options page. Idling lets that finish, so the second click
        // on the same id starts the exam.
        ShadowLooper.idleMainLooper();
        subject.findViewById(R.id.start_button).performClick();
        return shadowOf(subject).getNextStartedActivity();
    }

    /** Opens the exam and closes the not-activated notice it shows. */
    static ExamActivity startExam(int position) throws Exception {
        ExamActivity exam = Robolectric.buildActivity(ExamActivity.class, pressStart(pickExam(position))).setup().get();
        // Waits for the questions to load, because the notice is read only after that.
        await(() -> exam.findViewById(R.id.progress_bar).getVisibility() == View.GONE ? true : null);
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        // The not-activated limit differs for objective and theory sections, and the message is
        // formatted with it and "s".
        int level = exam.getResources().getInteger(position == 0 ? R.integer.max_num_question_not_activated : R.integer.max_num_theory_question_not_activated);
        assertEquals(exam.getString(R.string.not_activated_message, String.valueOf(level), "s"),
                ((TextView) notice.findViewById(android.R.id.message)).getText().toString());
        notice.dismiss();
        return exam;
    }

    static Record submit(ExamActivity exam) throws Exception {
        exam.findViewById(R.id.submitButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Each test starts with an empty database, so exactly one saved record means this submit
        // saved it.
        List<Record> saved = await(() -> AppDB.getInstance().recordDao().getAllNow());
        assertEquals(1, saved.size());
        return saved.get(0);
    }

    static void choose(ExamActivity exam, int option) {
        ViewGroup options = exam.findViewById(R.id.option_layout);
        // Options are numbered from 1, so option n is child n − 1; answerIndex uses the same
        // numbering.
        options.getChildAt(option - 1).findViewById(R.id.letter_box).performClick();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void objectiveExamScoresRightWrongAndUnansweredAndIsSaved() throws Exception {
        ExamActivity exam = startExam(0);
        QuizSession quiz = SessionState.secondController.objectiveSession;
        Question first = quiz.getCurrentSet().getCurrentQuestion();
        choose(exam, first.answerIndex);
        exam.findViewById(R.id.nextFabButton).performClick();
        Question second = quiz.getCurrentSet().getCurrentQuestion();
        // This always gives a wrong option: with 4 options, answer 2 gives 3 and answer 4 wraps to
        // 1.
        choose(exam, second.answerIndex % second.options.length + 1);
        exam.findViewById(R.id.nextFabButton).performClick();

        // First right, second wrong, third unanswered: 3 questions, 2 answered, 1 scored.
        Record record = submit(exam);
        assertEquals("Objective", record.subject);
        assertEquals("Mathematics", record.platform);
        assertEquals("3.0", record.username);   // questions
        assertEquals("2.0", record.level);      // answered
        assertEquals("1.0", record.note);       // scored
        assertEquals("1.0", record.school);     // marks scored
        assertEquals("3.0", record.state);      // marks obtainable
        assertEquals(2, record.time);
        // the result dialog's Score and Time Spent rings lie whole inside its summary row
        ViewGroup summary = ShadowDialog.getLatestDialog().findViewById(R.id.summary_chart);
        for (int i = 0; i < 2; i++) {
            View ring = ((ViewGroup) summary.getChildAt(i).findViewById(R.id.container)).getChildAt(0);
            Rect box = new Rect(0, 0, ring.getWidth(), ring.getHeight());
            // Maps the ring's bounds into the summary's coordinates so the containment check uses
            // one frame.
            summary.offsetDescendantRectToMyCoords(ring, box);
            assertTrue(box.toString(), new Rect(0, 0, summary.getWidth(), summary.getHeight()).contains(box));
        }
    }

    @Test
    public void theoryAnswersAreGradedFinalAndByCloseness() throws Exception {
        ExamActivity exam = startExam(1);
        TheoryQuestion[] questions = SessionState.secondController.theorySession.getSectionByKey("Mathematics").getQuestions();
        EditText answer = exam.findViewById(R.id.user_answer_box);
        // The doubled space still earns the full 2.0 below.
        answer.setText("X =  3");
        exam.findViewById(R.id.nextFabButton).performClick();
        answer.setText("A linear equation has unknowns of power one and its graph is a straight line.");
        exam.findViewById(R.id.nextFabButton).performClick();
        // The third answer stays in the box and is graded on submit without pressing next.
        answer.setText("a square");

        assertEquals(TheoryQuestion.AnswerType.FINAL, questions[0].type);
        assertEquals(2.0, questions[0].getScore(), 0);
        assertEquals(TheoryQuestion.AnswerType.CLOSENESS, questions[1].type);
        double close = questions[1].getScore();
        // Closeness gives partial marks, strictly between 0 and 4.
        assertTrue(close > 0 && close < 4);
        // An unrelated answer scores under a quarter of the close one.
        assertTrue(questions[2].getScore() < close / 4);

        Record record = submit(exam);
        assertEquals("Theory", record.subject);
        assertEquals(2.0 + close + questions[2].getScore(), Double.parseDouble(record.school), 0.01);
        // the report's time and attempted columns carry their own figures
        Map<String, String> totals = (Map<String, String>) SessionState.controller.getChartData().get("total");
        assertEquals("Total: 3/3", totals.get("Attempted Question"));
        assertFalse(totals.get("Time Spent").contains("/"));
    }

    @Test
    public void startingWithNoSubjectSelectedIsRefused() {
        SubjectActivity subject = pickExam(0);
        RecyclerView subjects = (RecyclerView) subject.getSupportFragmentManager().getFragments().get(0).getView();
        // Row 0 starts ticked, so this click unticks it and leaves no subject selected.
        View ticked = row(subjects, 0).findViewById(R.id.subject_name);
        ticked.performClick();

        // A refused start launches nothing, so the next started activity is null.
        assertNull(pressStart(subject));
        Dialog refusal = ShadowDialog.getLatestDialog();
        assertEquals(subject.getString(R.string.no_subject_selected),
                ((TextView) refusal.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void theOptionsPageRefusesAZeroTimeWithANotice() {
        Intent subjects = subjectsIntent(0);
        // filling the picker with 0 hr 0 min reaches the refusal before the page is on screen
        SessionState.firstController.examTime = "0";
        // the picker starts at the clock's time, which at 00:00 already reads 0:00, so no change
        TimeZone zone = TimeZone.getDefault();
        if (LocalTime.now().getHour() + LocalTime.now().getMinute() == 0) TimeZone.setDefault(TimeZone.getTimeZone("GMT+01:00"));
        try {
            SubjectActivity subject = Robolectric.buildActivity(SubjectActivity.class, subjects).setup().get();
            TextView notice = subject.findViewById(com.google.android.material.R.id.snackbar_text);
            assertEquals(subject.getString(R.string.time_cant_be_zero), notice.getText().toString());
        } finally {
            // Restores the zone so later tests read the real clock.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void anErrorReportThatTheServerTakesGoesOnByEmailWithNoRetry() throws Exception {
        BackendServer server = new BackendServer(0);
        server.start();
        try {
            AppConfig.loadConfig();
            AppPreferences.getInstance().putString("server_url", server.url());
            ExamActivity exam = startExam(0);
            shadowOf(exam).clickMenuItem(R.id.reportMenu);
            AlertDialog report = (AlertDialog) ShadowDialog.getLatestDialog();
            AboutAndFeedbackTest.findEditText(report.getWindow().getDecorView()).setText("Option C is misspelt");
            report.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Intent email = null;
            // Polls up to 200 × 50 ms for the e-mail the app starts after the server takes the
            // report.
            for (int i = 0; i < 200 && email == null; i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
                email = shadowOf(exam).getNextStartedActivity();
            }
            assertNotNull("no e-mail after the report was taken", email);
            // The started intent is a chooser, and the SENDTO intent is carried inside it as
            // EXTRA_INTENT.
            assertEquals(Intent.ACTION_SENDTO, ((Intent) email.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        } finally {
            server.stop();
        }
    }

    @Test
    public void aNewUsersExamAndGameBestsReachTheServerAsTheDeviceSavedThem() throws Exception {
        BackendServer server = new BackendServer(0);
        server.start();
        try {
            AppConfig.loadConfig();
            AppPreferences.getInstance().putString("server_url", server.url());
            // a fresh install registers, which does not sync
            Intent next = StartFlowTest.settle(Robolectric.buildActivity(SplashActivity.class).setup().get());
            Activity register = Robolectric.buildActivity(RegisterActivity.class, next).setup().get();
            ViewGroup form = register.findViewById(R.id.form_container);
            StartFlowTest.fill(form, 0, "Ada Obi");
            StartFlowTest.fill(form, 1, "ada@x.ng");
            ((Spinner) form.getChildAt(4).findViewById(R.id.edit_box)).setSelection(1);
            register.findViewById(R.id.continue_button).performClick();
            // the exam and then the game save their bests and sync at once
            ExamActivity exam = startExam(0);
            choose(exam, SessionState.secondController.objectiveSession.getCurrentSet().getCurrentQuestion().answerIndex);
            // The save now contends with another writer, as on a phone. The synced best must still
            // match what the device stored.
            slowStorage();
            submit(exam);
            assertEquals(1.0, syncedBests(server, null).get("Exam Practice__ALL__").get("score"));
            // Kept so the next sync can be told apart: syncedBests waits for a profile that is a
            // different object from this one.
            Map<String, Object> profile = server.profile("ada@x.ng");
            View game = MillionaireGameTest.answerOneRight().getView();
            slowStorage();
            game.findViewById(R.id.walk_box).performClick();
            assertEquals(500.0, syncedBests(server, profile).get("Millionaire GameMathematics").get("score"));
        } finally {
            server.stop();
        }
    }

    /** Storage as slow as a phone's: for the next second another writer holds the database, so writes wait and reads go on. */
    private static void slowStorage() throws InterruptedException {
        // The latch makes sure the other transaction holds the database before the caller writes.
        CountDownLatch held = new CountDownLatch(1);
        new Thread(() -> AppDB.getInstance().runInTransaction(() -> {
            held.countDown();
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                // The lambda cannot throw the checked exception, so it is wrapped.
                throw new IllegalStateException(e);
            }
        })).start();
        held.await();
    }

    /** Waits for the sync that follows the one which sent {@code before}; the server then holds each best the device saved. */
    private static Map<String, Map<String, Object>> syncedBests(BackendServer server, Map<String, Object> before) throws Exception {
        // With before null, any profile counts. Otherwise only a new profile object, meaning a
        // later sync, ends the wait.
        CareerInstitutionActivityTest.waitFor(() -> server.profile("ada@x.ng") != null && server.profile("ada@x.ng") != before);
        Map<String, Map<String, Object>> device = SubjectScore.loadAllAsMap(), sent = server.scores("ada@x.ng");
        // The device and the server must hold the same keys, and each score must match exactly.
        assertEquals(device.keySet(), sent.keySet());
        for (String key : device.keySet()) {
            assertEquals(key, ((Number) device.get(key).get("score")).doubleValue(), (Double) sent.get(key).get("score"), 0);
        }
        return sent;
    }

    @Test
    public void historyListsTheSavedResultAndOpensIt() throws Exception {
        submit(startExam(0));

        ResultHistoryActivity history = Robolectric.buildActivity(ResultHistoryActivity.class).setup().get();
        RecyclerView list = history.findViewById(R.id.recyclerView);
        // The history list loads asynchronously.
        await(() -> list.getAdapter().getItemCount() == 1 ? true : null);
        assertEquals(1, list.getAdapter().getItemCount());
        row(list, 0).findViewById(R.id.click_layout).performClick();

        Dialog result = ShadowDialog.getLatestDialog();
        assertTrue(result.isShowing());
        assertNotNull(result.findViewById(R.id.summary_layer));
    }

    @Test
    public void bookmarkedQuestionShowsInBookmarksAndIsDeleted() throws Exception {
        ExamActivity exam = startExam(0);
        shadowOf(exam).clickMenuItem(R.id.bookmarkMenu);

        BookmarkActivity bookmarks = Robolectric.buildActivity(BookmarkActivity.class).setup().get();
        RecyclerView list = bookmarks.findViewById(R.id.recyclerView);
        await(() -> list.getAdapter().getItemCount() == 1 ? true : null);
        assertEquals(1, list.getAdapter().getItemCount());
        View item = row(list, 0);
        assertEquals("Sample Exam > Objective > Mathematics > 2019 > 1", ((TextView) item.findViewById(R.id.bookmark_id)).getText().toString());
        item.findViewById(R.id.upper_layer).performClick();
        assertEquals(View.VISIBLE, item.findViewById(R.id.content_layout).getVisibility());

        item.findViewById(R.id.item_menu).performClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        // Menu item 0 deletes the bookmark.
        shadowOf(menu.getListView()).performItemClick(0);
        await(() -> list.getAdapter().getItemCount() == 0 ? true : null);
        assertEquals(0, list.getAdapter().getItemCount());
    }
}
