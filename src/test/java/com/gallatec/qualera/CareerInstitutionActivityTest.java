package com.gallatec.qualera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import com.qualera.db.TestSingletons;

import app.quiz.DataManager;
import app.recommend.Applicant;
import app.recommend.CourseRequirement;
import app.recommend.RecommendCoursesFragment;
import app.recommend.SchoolCatalog;

/**
 * The career row's screen: the school adviser ranks the schools offering a course, and the
 * recommender lists the courses an applicant qualifies for.
 */
@RunWith(RobolectricTestRunner.class)
public class CareerInstitutionActivityTest {

    @Before
    public void startClean() throws Exception {
        TestSingletons.reset();     // earlier test classes may leave a Snackbar queued
    }

    /**
     * Polls up to 200 times, 20 ms apart, idling the main looper between checks. The final
     * assertion makes a timeout fail with "timed out" instead of passing silently.
     * ChallengeActivityTest uses this too.
     */
    static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue("timed out", done.call());
    }

    /** The text of each row's name, as the adapter binds it. */
    static List<String> names(RecyclerView list) {
        // Binding each position into a fresh holder reads every row without laying out the
        // RecyclerView. View type 0 is used for every row.
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(holder, i);
            names.add(((TextView) holder.itemView.findViewById(R.id.name_box)).getText().toString());
        }
        return names;
    }

    /** Taps the home screen's career row and opens the screen it starts. */
    static CareerInstitutionActivity openCareer() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        start.careerView.performClick();
        Intent intent = shadowOf(start).getNextStartedActivity();
        assertEquals(CareerInstitutionActivity.class.getName(), intent.getComponent().getClassName());
        // The screen is built from the intent the home row started, so it gets whatever extras
        // that row passes.
        CareerInstitutionActivity screen = Robolectric.buildActivity(CareerInstitutionActivity.class, intent).setup().get();
        // drops what the home screen starts later (its notification permission request)
        ShadowLooper.idleMainLooper();
        while (shadowOf(start).getNextStartedActivity() != null) ;
        return screen;
    }

    @Test
    public void schoolAdviserListsTheSchoolsOfTheChosenCourseInRankOrder() throws Exception {
        CareerInstitutionActivity career = openCareer();
        career.adviserView.performClick();
        Intent intent = shadowOf(career).getNextStartedActivity();
        assertEquals(SchoolAdviserActivity.class.getName(), intent.getComponent().getClassName());

        SchoolAdviserActivity adviser = Robolectric.buildActivity(SchoolAdviserActivity.class, intent).setup().get();
        Spinner category = adviser.findViewById(R.id.degree_category_select);
        Spinner course = adviser.findViewById(R.id.course_select);
        // The spinners' adapters arrive after background loading, so the test waits for both
        // before reading a selection.
        waitFor(() -> category.getAdapter() != null && course.getAdapter() != null);
        assertEquals("Universities", category.getSelectedItem());
        for (int i = 0; i < course.getCount(); i++) {
            // Picks Economics by its label. If no item carries that label, the selection stays put
            // and the names assertion below fails.
            if (course.getItemAtPosition(i).equals("Economics")) course.setSelection(i);
        }
        adviser.findViewById(R.id.get_advice).performClick();
        RecyclerView list = adviser.layoutPage2.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter() != null);

        assertEquals(Arrays.asList("University of Lagos", "University of Ibadan", "Lagos State University", "Covenant University"), names(list));
        // each school's applicants for the course, added up
        ShadowLooper.idleMainLooper();
        TextView bar = adviser.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        assertTrue(bar.getText().toString().startsWith("Total number of applicants: "));
        // Stripping every non-digit ignores separators and the label: "Total number of applicants:
        // 8,800" gives "8800".
        assertEquals("8800", bar.getText().toString().replaceAll("\\D", ""));
        // unactivated, a course's requirements give way to the activation message
        CourseRequirement first = DataManager.getCached(SchoolCatalog.SchoolType.Degree).findCourses("Economics", true).get(0);
        assertEquals("You need to activate this app to view requirement or competitiveness.", first.getPlainText());
    }

    private static CareerInstitutionActivity openRecommender() throws Exception {
        CareerInstitutionActivity career = openCareer();
        career.recommendView.performClick();
        // The recommender fragment replaces the career fragment, and not always at once, so the
        // test waits until it is the one in the container.
        waitFor(() -> career.getSupportFragmentManager().findFragmentById(R.id.career_fragment) instanceof RecommendCoursesFragment);
        return career;
    }

    @Test
    public void recommenderListsTheCoursesTheApplicantQualifiesFor() throws Exception {
        CareerInstitutionActivity career = openRecommender();
        Applicant applicant = career.getApplicant();
        applicant.oLevelGrades.put("Mathematics", "B");
        applicant.oLevelGrades.put("Economics", "C");
        applicant.oLevelGrades.put("Government", "B");
        applicant.oLevelGrades.put("Biology", "C");
        // Three UTME subjects are added next to the English Language already among the O-level
        // grades.
        applicant.utmeSubjects.addAll(Arrays.asList("Mathematics", "Economics", "Government"));

        career.findViewById(R.id.recommend_btn).performClick();
        // The results fill in off the main thread, so the test waits until at least one school
        // type is present.
        waitFor(() -> career.getResults().size() > 0);

        // Medicine and Computer Science ask for UTME subjects (Biology, Chemistry, Physics) the
        // applicant did not write, and no other school type takes these grades.
        assertEquals("[Universities]", career.getResults().keySet().toString());
        // Each level holds a single key, so the test does not depend on the maps' iteration order.
        assertEquals("[Social Sciences]", career.getResults().get("Universities").keySet().toString());
        assertEquals("[Economics]", career.getResults().get("Universities").get("Social Sciences").keySet().toString());
        // Four schools offer Economics, the same four the school adviser lists.
        assertEquals(4, career.getResults().get("Universities").get("Social Sciences").get("Economics").size());
        RecyclerView list = career.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter() != null);
        assertEquals("University of Lagos", names(list).get(0));
    }

    @Test
    public void recommenderRefusesToAskWithNoSubjectsChosen() throws Exception {
        CareerInstitutionActivity career = openRecommender();
        // only the English Language the criteria page puts in by itself
        assertEquals(1, career.getApplicant().oLevelGrades.size());

        career.findViewById(R.id.recommend_btn).performClick();
        ShadowLooper.idleMainLooper();

        // With no subjects chosen, nothing is sent: the button stays enabled, no results appear
        // and the criteria fragment stays in place.
        assertFalse(career.getApplicant().isComplete());
        assertTrue(career.findViewById(R.id.recommend_btn).isEnabled());
        assertTrue(career.getResults().isEmpty());
        assertTrue(career.getSupportFragmentManager().findFragmentById(R.id.career_fragment) instanceof RecommendCoursesFragment);
    }
}
