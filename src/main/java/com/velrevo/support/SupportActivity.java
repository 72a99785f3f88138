/*
 * Sets up a screen titled "Support" with the current balance in the toolbar and a two-page
 * ViewPager: an ask form at position 0 and a support history at position 1.
 */
package com.velrevo.support;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.velrevo.Constant;
import com.velrevo.R;

/**
 * Hosts the support form and the support history as two pages of a ViewPager.
 */
public class SupportActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);

        TextView txtBalance = findViewById(R.id.txtBalance);
        txtBalance.setTypeface(Constant.font, Typeface.NORMAL);
        // Read once from Constant.balance at creation; nothing here refreshes it later.
        txtBalance.setText(Constant.balance);

        TextView txtName = findViewById(R.id.txtName);
        txtName.setTypeface(Constant.font, Typeface.NORMAL);
        txtName.setText("Support");

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        // Taps on the toolbar itself and on its navigation icon both finish the activity.
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        ViewPager viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            // Called by FragmentPagerAdapter only for a position whose fragment the fragment
            // manager does not already hold; any position besides 0 yields the history page.
            @Override
            public Fragment getItem(int position) {
                if (position == 0) {
                    return new SupportFragment();
                } else {
                    return new SupportHistoryFragment();
                }
            }

            @Override
            public int getCount() {
                // Must agree with the two branches of getItem and getPageTitle.
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                if (position == 0) {
                    return "Ask";
                } else {
                    return "History";
                }
            }
        });
    }
}
