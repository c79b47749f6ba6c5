/*
 * Runs a two-tab setup screen for an exam config prepared beforehand in
 * SessionState.firstController. The first tab selects subjects and the second sets time and
 * options. A single button moves from the first tab to the second. On the second tab it checks
 * that a subject is selected, asks the config to start a session, stores that session in
 * SessionState.secondController and opens ExamActivity. pageIndex, kept current by the page
 * listener, drives both the button label and the back key.
 */
package com.gallatec.qualera;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import app.quiz.ContentConfig;
import app.quiz.ExamSession;
import app.ui.ExamSettingsFragment;
import app.ui.SubjectSelectFragment;
import app.util2.SessionState;
import app.util2.ViewPagerTransformer;

import java.util.ArrayList;
import java.util.List;

public class SubjectActivity extends BaseActivity {

    /**
     * Mirrors the ViewPager's selected page. It starts at 0 to match the pager's initial page.
     */
    int pageIndex = 0;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private Button startButton;


    private void setupPager(ViewPager viewPager){
        // finish() does not return here, so setup continues. onCreate has already stopped setup
        // when firstController is null.
        if(SessionState.firstController == null){
            finish();
        }
        // Fragments are added in this order, so the subjects tab is page 0 and the settings tab is
        // page 1. The pageIndex checks depend on that order.
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        Fragment subjectFragment = new SubjectSelectFragment();
        Fragment timeFragment = new ExamSettingsFragment();
        adapter.addFragment(subjectFragment, "Subjects");
        adapter.addFragment(timeFragment, "Time & Options");
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                pageIndex = position;
                // Page 0 shows the continue label. Any other page shows start.
                if(position == 0){
                    startButton.setText(R.string.continue_name);
                } else {
                    startButton.setText(R.string.start);
                }

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    private void onStartClicked(){
        // On page 0 a tap only scrolls, with animation, to page 1. No session is started until the
        // button is pressed on page 1.
        if(pageIndex == 0){
            viewPager.setCurrentItem(1, true);
        } else{
            ContentConfig controller = SessionState.firstController;
            // With nothing selected, a dialog explains the problem and the screen stays put.
            if(!controller.currentSet.hasSelected()){
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.no_subject_selected);
                builder.setPositiveButton(R.string.got_it, null);
                builder.show();
                return;
            } else {
                ExamSession session = controller.startSession(this);
                // A null session means the config did not start one, so the method returns without
                // storing anything or opening ExamActivity.
                if(session != null){
                    SessionState.secondController = session;
                    SessionState.clearCache();
                } else {
                    return;
                }
            }
            Intent intent = new Intent(SubjectActivity.this, ExamActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        // Back on page 1 returns to page 0 instead of closing the screen.
        if(pageIndex == 1){
            viewPager.setCurrentItem(0);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_subject);
        // The toolbar reads SessionState.firstController, so a null controller ends the screen
        // before it.
        if(SessionState.firstController == null){
            finish();
            return;
        }
        setupToolbar(getString(R.string.select_subjects));

        viewPager = findViewById(R.id.viewpager);
        viewPager.setPageTransformer(true, new ViewPagerTransformer());
        // The adapter has to be set before setupWithViewPager so the tabs take their labels from
        // getPageTitle.
        setupPager(viewPager);
        tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        // The button is assigned after setupPager. The page listener reads it only when a page is
        // selected later, so it is set by then.
        startButton = findViewById(R.id.start_button);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onStartClicked();
            }
        });
    }

    @Override
    public String getScreenName() {
        return "select_subject";
    }

    @Override
    protected void setupToolbar(String title) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
        // Clearing the scroll flags pins the toolbar so it doesn't scroll away with the content.
        params.setScrollFlags(0);
        toolbar.setLayoutParams(params);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(title);
        toolbar.setTitle(title);

        String subTitle = SessionState.firstController.contentName;
        // Example: contentName "Biology" with activeSetType 1 gives "Biology - Objective", and any
        // other type gives "Biology - Theory". Content with only one kind shows just the name.
        if(SessionState.firstController.hasObjectiveAndTheory()){
            subTitle += SessionState.firstController.activeSetType == 1? " - Objective" : " - Theory";
        }
        getSupportActionBar().setSubtitle(subTitle);

        toolbar.setNavigationIcon(R.drawable.ic_back);
        // The navigation icon finishes the screen directly, even from page 1, unlike the back key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    /**
     * Keeps fragments and titles in two parallel lists. addFragment appends to both, so index i in
     * each list describes the same tab. getItem returns the instances built in setupPager.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount(){
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position){
            return titles.get(position);
        }

        @Override
        public Fragment getItem(int pos){
            return fragments.get(pos);
        }

        public void addFragment(Fragment fragment, String title){
            fragments.add(fragment);
            titles.add(title);
        }
    }

}
