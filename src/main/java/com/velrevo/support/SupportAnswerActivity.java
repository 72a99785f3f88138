/*
 * Shows one support ticket's question, answer and status, filled from intent extras, under a
 * toolbar that closes the screen and above a banner ad. onCreate sets the layout, runs initAds,
 * and fills the balance label from shared Constant values. It then sizes the two icons, reads the
 * extras and colours the status area green for a solved ticket or yellow otherwise. Without
 * extras, the text views keep whatever the layout gives them.
 */
package com.velrevo.support;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrevo.Constant;
import com.velrevo.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class SupportAnswerActivity extends AppCompatActivity {

    /**
     * Bound in onCreate; setActionbarBalance relies on it being set first.
     */
    private TextView txtBalance;

    /**
     * Copies the shared font and balance text from Constant into the toolbar label.
     */
    private void setActionbarBalance(Context context) {
        txtBalance.setTypeface(Constant.font, Typeface.NORMAL);
        txtBalance.setText(Constant.balance);
    }

    /**
     * Shows a placeholder image only when ads are not clickable, then adds a banner built from the
     * first banner id.
     */
    private void initAds() {
        ImageView imageView = findViewById(R.id.imageView);
        if (Constant.isAdsClickable) {
            // INVISIBLE hides the image but keeps its space in the layout.
            imageView.setVisibility(View.INVISIBLE);
        } else {
            imageView.setVisibility(View.VISIBLE);
        }
        // Setting a listener makes the image clickable, so taps on it stop at the image.
        imageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            }
        });

        // Any exception while reading the id, building or attaching the view is caught below and
        // only logged, so the screen still opens without a banner.
        if (Constant.bannerIds != null) {
            try {
                AdRequest adRequest = new AdRequest.Builder().build();
                AdView adView = new AdView(SupportAnswerActivity.this);

                // Set the ad size and ad unit ID for the ad view.
                adView.setAdSize(AdSize.BANNER);
                adView.setAdUnitId(Constant.bannerIds.getString(0));

                if (adView.getAdSize() != null || adView.getAdUnitId() != null) {
                    adView.loadAd(adRequest);
                }

                LinearLayout linearLayout = findViewById(R.id.adView);
                linearLayout.addView(adView);

                // Keeps Constant.isClickedOnFullScreen true while the ad's overlay is open and
                // false once it closes.
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                        Constant.isClickedOnFullScreen = true;
                    }
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        Constant.isClickedOnFullScreen = false;
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initAds, which looks up views in it.
        setContentView(R.layout.activity_support_answer);
        initAds();

        txtBalance = findViewById(R.id.txtBalance);
        txtBalance.setTypeface(Constant.font, Typeface.NORMAL);
        setActionbarBalance(SupportAnswerActivity.this);

        TextView txtName = findViewById(R.id.txtName);
        txtName.setTypeface(Constant.font, Typeface.NORMAL);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        // Both a tap anywhere on the toolbar and a tap on its up arrow close the screen.
        toolbar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        ImageView imageView1 = findViewById(R.id.imageView1);
        // Icons are square at one eighth of the screen width; for example, 1080 px gives 135 ×
        // 135.
        imageView1.getLayoutParams().width = Constant.screenWidth / 8;
        imageView1.getLayoutParams().height = Constant.screenWidth / 8;

        ImageView imageView2 = findViewById(R.id.imageView2);
        imageView2.getLayoutParams().width = Constant.screenWidth / 8;
        imageView2.getLayoutParams().height = Constant.screenWidth / 8;

        TextView txtQuestion = findViewById(R.id.txtQuestion);
        TextView txtAnswer = findViewById(R.id.txtAnswer);
        TextView txtMessage = findViewById(R.id.txtMessage);
        TextView txtQuestionDate = findViewById(R.id.txtQuestionDate);
        TextView txtAnswerDate = findViewById(R.id.txtAnswerDate);

        txtQuestion.setTypeface(Constant.font);
        txtAnswer.setTypeface(Constant.font);
        txtQuestionDate.setTypeface(Constant.font);
        txtAnswerDate.setTypeface(Constant.font);
        txtMessage.setTypeface(Constant.font);

        ImageView imgMessage = findViewById(R.id.imgMessage);
        // Starts hidden; shown below with the image that the ticket's status picks.
        imgMessage.setVisibility(View.GONE);
        LinearLayout layout = findViewById(R.id.layout);

        // Keys match the extras SupportFragment.parseJSONResponse puts; its "created" field
        // arrives as question_date.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            imgMessage.setVisibility(View.VISIBLE);
            txtName.setText(bundle.getString("ticket_no"));
            txtQuestion.setText(bundle.getString("question"));
            txtMessage.setText(bundle.getString("status"));
            txtQuestionDate.setText(bundle.getString("question_date"));

            // A missing or empty answer is replaced by a waiting message, so the answer area is
            // never blank.
            String answer = bundle.getString("answer");
            if (answer == null || answer.equals("")) {
                answer = "We are working hard to solve your issue. Please be patient we will be right there soon";
            }

            txtAnswer.setText(answer);
            txtAnswerDate.setText(bundle.getString("answer_date"));

            // The status is lower-cased before the check, so "Solved" or "SOLVED" picks green; any
            // other value, including empty, falls to the pending branch.
            if (txtMessage.getText().toString().toLowerCase().equals("solved")) {
                imgMessage.setImageResource(R.drawable.ic_solve);
                layout.setBackgroundColor(getResources().getColor(R.color.colorGreen));
                // The raw status is overwritten with a readable sentence after it has chosen the
                // colour.
                txtMessage.setText("Your Query is Solved...!!!");
            } else {
                imgMessage.setImageResource(R.drawable.ic_pending);
                layout.setBackgroundColor(getResources().getColor(R.color.colorYellow));
                txtMessage.setText("Your Query is Pending...!!!");
            }
        }
    }
}
