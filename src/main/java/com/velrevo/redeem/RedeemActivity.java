/*
 * Reads the chosen redeem option from the launch intent into public statics and shows its name and
 * the balance in the toolbar. It pages between a redeem form at position 0 and a history list at
 * position 1, opening on the history page when the intent sets isPointTransfer to true.
 */
package com.velrevo.redeem;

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
 * Hosts the transfer form and the transfer history as two pages of a ViewPager, and keeps the
 * chosen redeem option in statics that both fragments read.
 */
public class RedeemActivity extends AppCompatActivity {

    public static String name = "";
    public static String rate = "";
    public static String point = "";
    public static String charge = "";
    public static String charge_type = "";
    public static String currency = "";
    public static int min_point = 0;
    public static int max_point = 0;
    /**
     * True only when the intent's isInternational string is exactly "1".
     */
    public static boolean isInternational = false;

    /**
     * Static so setActionBarBalance can be called without an instance. It points at the label of
     * the activity created last and is null until the first onCreate, so that method must not run
     * earlier.
     */
    private static TextView txtBalance;

    public static void setActionBarBalance() {
        txtBalance.setText(Constant.balance);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redeem);

        // After a transfer the screen is opened again with only "isPointTransfer"; the option
        // chosen before stays in the statics.
        boolean isPointTransfer = false;
        Bundle bundle = getIntent().getExtras();
        // A null bundle leaves every static as it was and opens the form page.
        if (bundle != null) {
            if (bundle.containsKey("isPointTransfer")) {
                isPointTransfer = bundle.getBoolean("isPointTransfer");
            } else {
                // In this branch every key must be present and min_point and max_point must parse
                // as integers, otherwise onCreate throws.
                isInternational = bundle.getString("isInternational").equals("1");
                name = bundle.getString("name");
                rate = bundle.getString("rate");
                point = bundle.getString("point");
                charge = bundle.getString("charge");
                charge_type = bundle.getString("charge_type");
                currency = bundle.getString("currency");
                min_point = Integer.parseInt(bundle.getString("min_point"));
                max_point = Integer.parseInt(bundle.getString("max_point"));
            }
        }

        txtBalance = findViewById(R.id.txtBalance);
        txtBalance.setTypeface(Constant.font, Typeface.NORMAL);
        setActionBarBalance();

        TextView txtName = findViewById(R.id.txtName);
        txtName.setTypeface(Constant.font, Typeface.NORMAL);
        txtName.setText(name);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        // A tap anywhere on the toolbar, as well as on its navigation icon, closes the screen.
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
            // FragmentPagerAdapter calls getItem only when the fragment manager does not already
            // hold the fragment for a position; any position other than 0 gets the history page.
            @Override
            public Fragment getItem(int position) {
                if (position == 0) {
                    return new RedeemFragment();
                } else {
                    return new RedeemHistoryFragment();
                }
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                if (position == 0) {
                    return "Redeem";
                } else {
                    return "History";
                }
            }
        });

        // Called after the adapter is set, so that page 1 exists to select.
        if (isPointTransfer) {
            viewPager.setCurrentItem(1);
        }
    }
}
