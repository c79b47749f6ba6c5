package com.gallatec.qualera;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import app.license.ui.ActivationPinFragment;
import app.license.ui.PayOptionsFragment;
import app.license.ui.TermsFragment;
import app.util2.Refreshable;
import billing.PurchaseFlow;

/**
 * The activation store: the terms, the ways to pay, and the activation PIN, one tab each.
 */
public class ProActActivity extends BaseActivity implements Refreshable {
    /**
     * Created on the first refresh, not in onCreate. It stays null until then, and onDestroy
     * releases it.
     */
    private PurchaseFlow purchaseFlow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pro_act);
        ViewPager pager = findViewById(R.id.container);
        pager.setAdapter(new TabsAdapter(getSupportFragmentManager()));
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(pager);
    }

    @Override
    public String getScreenName() {
        return "activation";
    }

    /**
     * The Google Play option: looks for an owned purchase, else offers to buy.
     */
    @Override
    public void refresh() {
        // One flow is reused across refreshes, so there is only ever one to release.
        if (purchaseFlow == null) purchaseFlow = new PurchaseFlow(this);
        purchaseFlow.restorePurchase();
    }

    @Override
    protected void onDestroy() {
        // The check covers the case where refresh never ran.
        if (purchaseFlow != null) purchaseFlow.release();
        super.onDestroy();
    }

    private static class TabsAdapter extends FragmentPagerAdapter {
        private static final String[] TITLES = {"Terms", "Buy", "Activate"};

        TabsAdapter(FragmentManager fm) {
            // Only the visible tab's fragment is resumed; the others stay started.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        /**
         * Positions follow the order of TITLES. Any position other than 0 and 1 gives the PIN tab.
         */
        @Override
        public Fragment getItem(int position) {
            if (position == 0) return new TermsFragment();
            if (position == 1) return new PayOptionsFragment();
            return new ActivationPinFragment();
        }

        @Override
        public int getCount() {
            // The tab count comes from TITLES, so a new title also needs its own case in getItem.
            return TITLES.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }
    }
}
