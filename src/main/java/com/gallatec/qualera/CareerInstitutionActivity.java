package com.gallatec.qualera;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.util.LinkedHashMap;
import java.util.List;

import app.recommend.Applicant;
import app.recommend.CourseRequirement;
import app.recommend.RecommendCourseResultFragment;
import app.recommend.RecommendCoursesFragment;
import app.recommend.RecommendHost;
import app.ui.MenuRowBuilder;
import app.util2.ColorRotator;

/**
 * Careers and institutions: a menu leading to the school adviser and to the course recommender.
 * The recommender runs here: its criteria page, then the results page, each on the back stack
 * over the menu.
 */
public class CareerInstitutionActivity extends BaseActivity implements RecommendHost, View.OnClickListener {

    View adviserView, recommendView;
    Applicant applicant = new Applicant();
    LinkedHashMap<String, LinkedHashMap<String, LinkedHashMap<String, List<CourseRequirement>>>> results = new LinkedHashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_career_institution);
        setupToolbar(getString(R.string.career_and_institutions));

        ViewGroup menu = findViewById(R.id.career_menu);
        ColorRotator rotator = new ColorRotator();
        MenuRowBuilder rowBuilder = new MenuRowBuilder();
        adviserView = rowBuilder.addMenuItem(menu, getString(R.string.school_adviser_name),
                getString(R.string.school_adviser_desc), R.drawable.school_adviser, rotator.nextColor());
        adviserView.setOnClickListener(this);
        recommendView = rowBuilder.addMenuItem(menu, getString(R.string.recommend_courses),
                getString(R.string.recommend_courses_desc), R.drawable.ic_recommend, rotator.nextColor());
        recommendView.setOnClickListener(this);

        // The menu shows only while no recommender page is on the back stack.
        getSupportFragmentManager().addOnBackStackChangedListener(() -> menu.setVisibility(
                getSupportFragmentManager().getBackStackEntryCount() == 0 ? View.VISIBLE : View.GONE));
    }

    @Override
    public void onClick(View v) {
        if (v == adviserView) {
            startActivity(new Intent(this, SchoolAdviserActivity.class));
        } else if (v == recommendView) {
            showPage(new RecommendCoursesFragment());
        }
    }

    private void showPage(Fragment page) {
        getSupportFragmentManager().beginTransaction().replace(R.id.career_fragment, page)
                .addToBackStack(null).commit();
    }

    @Override
    public Applicant getApplicant() {
        return applicant;
    }

    @Override
    public void showResults(LinkedHashMap<String, LinkedHashMap<String, LinkedHashMap<String, List<CourseRequirement>>>> results) {
        this.results = results;
        showPage(new RecommendCourseResultFragment());
    }

    @Override
    public LinkedHashMap<String, LinkedHashMap<String, LinkedHashMap<String, List<CourseRequirement>>>> getResults() {
        return results;
    }

    @Override
    public String getScreenName() {
        return "career_institution";
    }
}
