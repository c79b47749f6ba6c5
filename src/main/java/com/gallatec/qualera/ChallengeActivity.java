package com.gallatec.qualera;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

import com.qualera.gen.CustomViewPager;

import app.challenge.ui.ChallengeFragment;
import app.challenge.ui.ChallengeRoundFragment;
import app.challenge.ui.MockExamConfig;
import app.quiz.DataManager;
import app.util2.AppConfig;
import app.util2.TestDataSource;

/**
 * The challenge: page 0 lists the competitions, page 1 shows the round chosen there. The pager
 * cannot be swiped; moveTo opens a round and back returns to the list.
 */
public class ChallengeActivity extends BaseActivity implements TestDataSource {

    private CustomViewPager viewPager;
    private int round = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_challenge);
        setupToolbar(AppConfig.replacePlaceholders("[ExamName] Challenge"));

        viewPager = findViewById(R.id.viewpager);
        viewPager.setPagingEnabled(false);
        // This adapter's pages are told through setUserVisibleHint when they show or hide.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public Fragment getItem(int position) {
                return position == 0 ? new ChallengeFragment() : new ChallengeRoundFragment();
            }
        });
    }

    /** The 1-based round last opened. */
    @Override
    public int getCount() {
        return round;
    }

    @Override
    public MockExamConfig getData() {
        return DataManager.getSettings();
    }

    @Override
    public void moveTo(int position) {
        round = position;
        viewPager.setCurrentItem(1);
    }

    @Override
    public void onBackPressed() {
        if (viewPager.getCurrentItem() == 1) {
            viewPager.setCurrentItem(0);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public String getScreenName() {
        return "challenge";
    }
}
