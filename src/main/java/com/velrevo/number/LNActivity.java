/*
 * Runs a single-wheel number guessing screen. The player types a digit, and the start button spins
 * a cyclic 0 to 9 wheel. When the spin ends, the wheel's current item is compared with the typed
 * text. A match posts a form request to DataAPI.API_IMPRESSION, whose JSON reply updates the
 * shared Constant.balance and the balance label and then opens a result dialog. A mismatch opens a
 * "Try Again" dialog at once. The wheelScrolled flag, set by the scroll listener, makes the start
 * button ignore clicks until the current spin finishes, and two banner ads toggle
 * Constant.isClickedOnFullScreen while open.
 */
package com.velrevo.number;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.velrevo.Constant;
import com.velrevo.DataAPI;
import com.velrevo.R;
import com.velrevo.number.adapters.NumericWheelAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LNActivity extends Activity {

    private EditText etNumber;
    private TextView txtBalance;
    /**
     * Defaults sent as the name and earn_amount form fields when the launching intent has no
     * "name" extra.
     */
    private String name = "lucky_number", earn_amount = "10";
    /**
     * True between the wheel's scrolling-started and scrolling-finished callbacks; the start
     * button ignores clicks while it is set.
     */
    private boolean wheelScrolled = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ln);

        Bundle bundle = getIntent().getExtras();
        // Both fields are overwritten only when a "name" extra exists; "point" is read in the same
        // branch and is not checked on its own.
        if (bundle != null) {
            if (bundle.containsKey("name")) {
                name = bundle.getString("name");
                earn_amount = bundle.getString("point");
            }
        }

        TextView txtName = findViewById(R.id.txtName);
        txtName.setText("Lucky Number");
        txtName.setTypeface(Constant.font, Typeface.BOLD);

        txtBalance = findViewById(R.id.txtBalance);
        txtBalance.setTypeface(Constant.font, Typeface.BOLD);
        // Shows the shared cached balance until a server reply in parseImpressionResponse replaces
        // it.
        txtBalance.setText(Constant.balance);

        initWheel(R.id.wheelVerticalView);

        TextView txtNote = findViewById(R.id.txtNote);
        txtNote.setText("Enter your lucky number between 0 to 9 only");
        txtNote.setTypeface(Constant.font, Typeface.BOLD);

        etNumber = findViewById(R.id.etNumber);
        etNumber.setTypeface(Constant.font, Typeface.BOLD);
        // Sized from the screen width: on a 1080 px wide screen the field is 540 by 154 px,
        // because 1080 / 7 = 154.28 is truncated by integer division.
        etNumber.getLayoutParams().width = Constant.screenWidth / 2;
        etNumber.getLayoutParams().height = Constant.screenWidth / 7;

        Button btnStart = findViewById(R.id.btnStart);
        btnStart.setTypeface(Constant.font, Typeface.BOLD);
        btnStart.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                // Clicks during a spin are dropped, and an empty field raises an alert instead of
                // a spin; any other text, even a non-digit, starts a spin.
                if (!wheelScrolled) {
                    if (etNumber.getText().toString().equals("")) {
                        Constant.showAlertDialog(LNActivity.this, "Error", "Please Enter the Number First");
                    } else {
                        mixWheel(R.id.wheelVerticalView);
                    }
                }
            }
        });

        initAds1();
        initAds2();
    }

    /**
     * Sets a 0 to 9 numeric adapter, starts the wheel on a random digit, attaches the scroll
     * listener that judges each spin, and sizes the wheel to a third of the screen width by half
     * of it.
     */
    private void initWheel(int id) {
        AbstractWheel wheel = getWheel(id);
        wheel.setViewAdapter(new NumericWheelAdapter(LNActivity.this, 0, 9));
        // Math.random() is below 1, so the cast yields 0 to 9; for example 0.73 * 10 = 7.3 becomes
        // item 7.
        wheel.setCurrentItem((int) (Math.random() * 10));
        wheel.addScrollingListener(scrolledListener);
        wheel.setCyclic(true);
        wheel.setEnabled(false);
        wheel.setInterpolator(new AnticipateOvershootInterpolator());
        wheel.getLayoutParams().width = Constant.screenWidth / 3;
        wheel.getLayoutParams().height = Constant.screenWidth / 2;
    }

    private AbstractWheel getWheel(int id) {
        return findViewById(id);
    }

    /**
     * Passes the wheel's scroll an offset between -100 and -51 together with 7000; for example a
     * Math.random() of 0.5 gives (int) 25.0 - 100 = -75.
     */
    private void mixWheel(int id) {
        AbstractWheel wheel = getWheel(id);
        wheel.scroll((int) (Math.random() * 50) - 100, 7000);
    }

    /**
     * Registered on the wheel in initWheel; its finish callback is the only place a spin's result
     * is judged.
     */
    OnWheelScrollListener scrolledListener = new OnWheelScrollListener() {
        public void onScrollingStarted(AbstractWheel wheel) {
            wheelScrolled = true;
        }

        public void onScrollingFinished(AbstractWheel wheel) {
            // Cleared before the result is handled, so the start button responds again while the
            // dialog or request is under way.
            wheelScrolled = false;

            // Compares text, not numbers: typing "7" matches item 7, but "07" or " 7" does not and
            // leads to the Try Again dialog.
            if (etNumber.getText().toString().equals("" + wheel.getCurrentItem())) {
                sendImpression(DataAPI.API_IMPRESSION);
            } else {
                showDialog(LNActivity.this, "Try Again", false);
            }
        }
    };

    /**
     * Shows the placeholder image only when ads are not clickable, then builds a banner from the
     * first entry of Constant.bannerIds and adds it to the adView1 container.
     */
    private void initAds1() {
        ImageView imageView = findViewById(R.id.imageView1);
        if (Constant.isAdsClickable) {
            imageView.setVisibility(View.INVISIBLE);
        } else {
            imageView.setVisibility(View.VISIBLE);
        }

        imageView.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            }
        });

        // Any exception while building or adding the banner is printed, and the screen carries on
        // without this banner.
        try {
            AdRequest adRequest = new AdRequest.Builder().build();

            AdView adView = new AdView(LNActivity.this);
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId(Constant.bannerIds.getString(0));
            if (adView.getAdSize() != null || adView.getAdUnitId() != null) {
                adView.loadAd(adRequest);
            }
            ((LinearLayout) findViewById(R.id.adView1)).addView(adView);
            // The shared flag is true from the time this ad opens until it closes, so other code
            // reading Constant.isClickedOnFullScreen can tell that a full-screen ad is showing.
            adView.setAdListener(new AdListener() {
                public void onAdOpened() {
                    super.onAdOpened();
                    Constant.isClickedOnFullScreen = true;
                }

                public void onAdClosed() {
                    super.onAdClosed();
                    Constant.isClickedOnFullScreen = false;
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Follows the same steps as initAds1 with imageView2 and the adView2 container; it also reads
     * ad unit index 0.
     */
    private void initAds2() {
        ImageView imageView = findViewById(R.id.imageView2);
        if (Constant.isAdsClickable) {
            imageView.setVisibility(View.INVISIBLE);
        } else {
            imageView.setVisibility(View.VISIBLE);
        }

        imageView.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            }
        });

        try {
            AdRequest adRequest = new AdRequest.Builder().build();

            AdView adView = new AdView(LNActivity.this);
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId(Constant.bannerIds.getString(0));
            if (adView.getAdSize() != null || adView.getAdUnitId() != null) {
                adView.loadAd(adRequest);
            }
            ((LinearLayout) findViewById(R.id.adView2)).addView(adView);
            adView.setAdListener(new AdListener() {
                public void onAdOpened() {
                    super.onAdOpened();
                    Constant.isClickedOnFullScreen = true;
                }

                public void onAdClosed() {
                    super.onAdClosed();
                    Constant.isClickedOnFullScreen = false;
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /* SEND IMPRESSION FOR A CORRECT GUESS */
    private void sendImpression(final String apiPath) {
        // Shows a translucent full-screen progress dialog that stays up until the POST answers or
        // fails; Constant.isDialogCancelable decides whether back can dismiss it.
        final Dialog progressDialog = new Dialog(LNActivity.this, android.R.style.Theme_Translucent);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.custom_progress_dialog);
        progressDialog.setCancelable(Constant.isDialogCancelable);
        if (progressDialog.getWindow() != null) {
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        progressDialog.show();

        TextView txtPleaseWait = progressDialog.findViewById(R.id.txtPleaseWait);
        txtPleaseWait.setTypeface(Constant.font, Typeface.BOLD);

        // Both paths dismiss the progress dialog first; success hands the raw body to
        // parseImpressionResponse, and a network or HTTP error shows the generic error alert.
        StringRequest strReq = new StringRequest(Request.Method.POST, apiPath, new Response.Listener<String>() {
            public void onResponse(String response) {
                progressDialog.dismiss();

                parseImpressionResponse(response);
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();

                Constant.showAlertDialog(LNActivity.this, Constant.exceptionErrorTitle, Constant.exceptionErrorMessage);
            }
        }) {
            // Form fields carry the name and earn_amount taken from the intent, a fixed
            // impression_status of "1" and the current Wi-Fi status.
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", Constant.userId);
                params.put("name", name);
                params.put("earn_amount", earn_amount);
                params.put("impression_status", "1");
                params.put("wifi_status", Constant.getWiFiStatus(LNActivity.this));

                return params;
            }

            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };
        strReq.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue queue = Constant.getRequestQueue(LNActivity.this);
        queue.add(strReq);
    }

    /**
     * Expects a JSON object in which "balance" is optional; a missing "status", or a missing
     * "message" for a known status, throws JSONException and shows the generic error alert.
     */
    private void parseImpressionResponse(String response) {
        try {
            JSONObject mainJson = new JSONObject(response);
            // Balance is written to the shared value and the label before status is read, so it is
            // kept even if the later lookups fail.
            Constant.balance = mainJson.has("balance") ? mainJson.getString("balance") : Constant.balance;
            txtBalance.setText(Constant.balance);

            if (mainJson.getString("status").equals("success")) {
                showDialog(LNActivity.this, mainJson.getString("message"), true);
            } else if (mainJson.getString("status").equals("fail")) {
                showDialog(LNActivity.this, mainJson.getString("message"), false);
            }
        } catch (JSONException e) {
            e.printStackTrace();

            Constant.showAlertDialog(LNActivity.this, Constant.exceptionErrorTitle, Constant.exceptionErrorMessage);
        }
    }

    /**
     * Builds a non-cancelable result dialog with a success or error icon a third of the screen
     * width square; the OK label is its shown way out, and it calls Constant.showInterstitialAds
     * before dismissing. Errors while building are printed, and no dialog appears.
     */
    private void showDialog(Context mContext, String msg, boolean isSuccess) {
        try {
            final Dialog dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_success);
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            dialog.setCancelable(false);

            ImageView imageView = dialog.findViewById(R.id.imageView);
            imageView.getLayoutParams().width = Constant.screenWidth / 3;
            imageView.getLayoutParams().height = Constant.screenWidth / 3;
            if (isSuccess) {
                imageView.setBackgroundResource(R.drawable.ic_success);
            } else {
                imageView.setBackgroundResource(R.drawable.ic_error);
            }

            TextView txtMessage = dialog.findViewById(R.id.txtMessage);
            txtMessage.setTypeface(Constant.font, Typeface.BOLD);
            txtMessage.setText(msg);
            txtMessage.setGravity(Gravity.CENTER);

            TextView txtTitle = dialog.findViewById(R.id.txtTitle);
            txtTitle.setTypeface(Constant.font, Typeface.BOLD);
            txtTitle.setText("Response");

            TextView txtOkay = dialog.findViewById(R.id.txtOkay);
            txtOkay.setTypeface(Constant.font, Typeface.BOLD);
            // On a 1080 by 1920 screen the OK label is 864 px wide (1080 * 4 / 5) and 147 px high
            // (1920 / 13 = 147.7, truncated).
            txtOkay.getLayoutParams().width = Constant.screenWidth * 4 / 5;
            txtOkay.getLayoutParams().height = Constant.screenHeight / 13;
            txtOkay.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    Constant.showInterstitialAds(LNActivity.this);
                    dialog.dismiss();
                }
            });

            dialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
