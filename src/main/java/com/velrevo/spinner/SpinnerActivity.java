/*
 * Runs a prize wheel screen: it builds twelve wheel segments, spins the wheel to a random segment
 * when play is pressed, and posts the won amount to a server once the wheel reports where it
 * stopped. The play listener and the wheel's selection listener share the data list, and each
 * request sends the amount that the latest selection stored in earn_amount. sendImpression posts
 * the form, parseImpressionResponse updates the shared balance in Constant and the balance label,
 * and showDialog shows the server's message. Two banner ads are set up at the end of onCreate.
 */
package com.velrevo.spinner;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.velrevo.Constant;
import com.velrevo.DataAPI;
import com.velrevo.R;
import com.velrevo.spinner.model.SpinnerItem;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class SpinnerActivity extends AppCompatActivity {

    /**
     * Wheel segments in display order, filled once in onCreate with twelve entries. Both the
     * random target picker and the selection listener index into it, so its order fixes what each
     * index means.
     */
    List<SpinnerItem> data = new ArrayList<>();
    private TextView txtBalance;
    /**
     * Sent as the "name" form field; replaced by the launching intent's "name" extra when that key
     * is present.
     */
    private String name = "lucky_wheel";
    /**
     * Amount posted with the impression; starts as "10" and is overwritten by the selection
     * listener before each request.
     */
    private String earn_amount = "10";
    /**
     * Static, so a value set by one launch stays for later instances in the same process until a
     * new "name" extra overwrites it. It is parsed with Integer.valueOf in onCreate, so it must
     * hold a decimal integer string.
     */
    public static String round = "10";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_spinner);

        /*
         * To get previous activity data */
        Bundle bundle = getIntent().getExtras();
        // "round" is read only together with "name", so callers passing "name" must also pass
        // "round" as an integer string, since it is parsed below.
        if (bundle != null) {
            if (bundle.containsKey("name")) {
                name = bundle.getString("name");
                round = bundle.getString("round");
            }
        }

        {
            TextView txtName = findViewById(R.id.txtName);
            txtName.setTypeface(Constant.font, Typeface.BOLD);
            txtName.setText("Lucky Spinner");

            txtBalance = findViewById(R.id.txtBalance);
            txtBalance.setTypeface(Constant.font, Typeface.BOLD);
            // Shows the balance held in Constant; parseImpressionResponse later rewrites both the
            // shared value and this label.
            txtBalance.setText(Constant.balance);

            final SpinnerView luckyWheelView = findViewById(R.id.luckyWheel);
            // Square wheel sized to four fifths of the screen width; the multiplication happens
            // before the integer division, so a 1080 px width gives 864 px.
            luckyWheelView.getLayoutParams().width = Constant.screenWidth * 4/5;
            luckyWheelView.getLayoutParams().height = Constant.screenWidth * 4/5;

            {
                // Positions 0 to 9 carry the labels "0" to "9", blue at even positions and green
                // at odd ones; a label's text is what later becomes earn_amount.
                SpinnerItem item = new SpinnerItem();
                item.text = "0";
                item.icon = R.drawable.emoji_1;
                item.color = ContextCompat.getColor(this, R.color.googleBlue);
                data.add(item);
            }
            {
                SpinnerItem item = new SpinnerItem();
                item.text = "1";
                item.icon = R.drawable.emoji_1;
                item.color = ContextCompat.getColor(this, R.color.googleGreen);
                data.add(item);
            }
            {
                SpinnerItem item = new SpinnerItem();
                item.text = "2";
                item.icon = R.drawable.emoji_1;
                item.color = ContextCompat.getColor(this, R.color.googleBlue);
                data.add(item);
            }
            {
                SpinnerItem item = new SpinnerItem();
                item.text = "3";
                item.icon = R.drawable.emoji_1;
                item.color = ContextCompat.getColor(this, R.color.googleGreen);
                data.add(item);
            }
            {
                SpinnerItem item = new SpinnerItem();
                item.text = "4";
                item.icon = R.drawable.emoji_1;
                item.color = ContextCompat.getColor(this, R.color.googleBlue);
                data.add(item);
            }
            {
                SpinnerItem item = new SpinnerItem();
                item.text = "5";
                item.icon = R.drawable.emoji_1;
                item.color = ContextCompat.getColor(this, R.color.googleGreen);
                data.add(item);
            }
            {
                SpinnerItem item = new SpinnerItem();
                item.text = "6";
                item.icon = R.drawable.emoji_1;
                item.color = ContextCompat.getColor(this, R.color.googleBlue);
                data.add(item);
            }
            {
                SpinnerItem item = new SpinnerItem();
                item.text = "7";
                item.icon = R.drawable.emoji_1;
                item.color = ContextCompat.getColor(this, R.color.googleGreen);
                data.add(item);
            }
            {
                SpinnerItem item = new SpinnerItem();
                item.text = "8";
                item.icon = R.drawable.emoji_1;
                item.color = ContextCompat.getColor(this, R.color.googleBlue);
                data.add(item);
            }
            {
                SpinnerItem item = new SpinnerItem();
                item.text = "9";
                item.icon = R.drawable.emoji_1;
                item.color = ContextCompat.getColor(this, R.color.googleGreen);
                data.add(item);
            }

            {
                // Position 10 repeats the label "0" in blue.
                SpinnerItem item = new SpinnerItem();
                item.text = "0";
                item.icon = R.drawable.emoji_1;
                item.color = ContextCompat.getColor(this, R.color.googleBlue);
                data.add(item);
            }

            {
                // Position 11, labelled "100", is the only segment with the second emoji and the
                // red color.
                SpinnerItem item = new SpinnerItem();
                item.text = "100";
                item.icon = R.drawable.emoji_2;
                item.color = ContextCompat.getColor(this, R.color.googleRed);
                data.add(item);
            }

            luckyWheelView.setData(data);
            // A non-numeric round makes Integer.valueOf throw NumberFormatException here, and
            // onCreate fails.
            luckyWheelView.setRound(Integer.valueOf(round));

            final Button btnPlay = findViewById(R.id.play);
            btnPlay.setTypeface(Constant.font, Typeface.BOLD);
            btnPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The chosen index is only the wheel's stopping target; the amount is decided
                    // later in the selection listener.
                    int index = getRandomIndex();
                    luckyWheelView.startLuckyWheelWithTargetIndex(index);
                }
            });

            luckyWheelView.setLuckyRoundItemSelectedListener(new SpinnerView.LuckyRoundItemSelectedListener() {
                @Override
                public void LuckyRoundItemSelected(int index) {
                    // Stores the label of the entry before the reported index, except at index 0,
                    // which uses its own label. For example, index 3 gives data.get(2).text, "2",
                    // and index 0 gives "0". Reported indexes from 1 to 12 stay within the twelve
                    // entries.
                    earn_amount = index == 0 ? data.get(index).text : data.get(index-1).text;
                    // Each reported selection sends one POST to the impression endpoint with the
                    // amount just stored.
                    sendImpression(DataAPI.API_IMPRESSION);
                }
            });

            /*
            * To initialize ads */
            initAds1();
            initAds2();
        }
    }

    /**
     * Returns 0 to data.size() - 2; with twelve segments that is 0 to 10, so position 11 is never
     * the target. A list of zero or one item would make nextInt throw, because its bound must be
     * positive.
     */
    private int getRandomIndex() {
        Random rand = new Random();
        return rand.nextInt(data.size() - 1);
    }

    private int getRandomRound() {
        Random rand = new Random();
        // Returns 15 to 24 inclusive, since nextInt(10) yields 0 to 9.
        return rand.nextInt(10) + 15;
    }

    /*
     * To initialize ads */
    private void initAds1() {
        final ImageView imageView = findViewById(R.id.imageView1);
        // The overlay image is hidden when ads are marked clickable and shown over the banner
        // otherwise.
        if (Constant.isAdsClickable)
            imageView.setVisibility(View.INVISIBLE);
        else
            imageView.setVisibility(View.VISIBLE);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Any failure while building or loading the banner is printed and swallowed, so onCreate
        // goes on without it.
        try {
            // Create an ad request.
            AdRequest adRequest = new AdRequest.Builder().build();
            AdView adView = new AdView(this);
            adView.setAdSize(AdSize.BANNER);

            // Reads the first entry of the shared banner id list; if reading it throws, the catch
            // below handles it.
            adView.setAdUnitId(Constant.bannerIds.getString(0));

            if (adView.getAdSize() != null || adView.getAdUnitId() != null) {
                adView.loadAd(adRequest);
            }

            // Add the AdView to the view hierarchy.
            LinearLayout layout = findViewById(R.id.adView1);
            layout.addView(adView);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    // The shared flag is set while this banner's opened content is showing and
                    // cleared again in onAdClosed.
                    Constant.isClickedOnFullScreen = true;
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    Constant.isClickedOnFullScreen = false;
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void initAds2() {
        final ImageView imageView = findViewById(R.id.imageView2);
        if (Constant.isAdsClickable)
            imageView.setVisibility(View.INVISIBLE);
        else
            imageView.setVisibility(View.VISIBLE);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        try {
            // Create an ad request.
            AdRequest adRequest = new AdRequest.Builder().build();
            AdView adView = new AdView(this);
            adView.setAdSize(AdSize.BANNER);

            // Same setup as the first banner but placed into the second container; both read the
            // first banner id.
            adView.setAdUnitId(Constant.bannerIds.getString(0));

            if (adView.getAdSize() != null || adView.getAdUnitId() != null) {
                adView.loadAd(adRequest);
            }

            // Add the AdView to the view hierarchy.
            LinearLayout layout = findViewById(R.id.adView2);
            layout.addView(adView);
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
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /*
     * To send user impression */
    private void sendImpression(final String apiPath) {
        // Full-screen translucent progress dialog kept up for the request; the success and error
        // listeners both dismiss it.
        final Dialog progressDialog = new Dialog(this, android.R.style.Theme_Translucent);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.custom_progress_dialog);
        // The shared setting decides whether the user can cancel the wait; cancelling only hides
        // the dialog, because the queued request is left running.
        progressDialog.setCancelable(Constant.isDialogCancelable);
        if (progressDialog.getWindow() != null)
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.show();

        TextView txtPleaseWait = progressDialog.findViewById(R.id.txtPleaseWait);
        txtPleaseWait.setTypeface(Constant.font, Typeface.BOLD);

        // Volley delivers these callbacks on the main thread, so the dialog and views are touched
        // directly.
        StringRequest strReq = new StringRequest(Request.Method.POST, apiPath,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        parseImpressionResponse(response);
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                // On a network error a generic alert is shown and the balance and label stay
                // unchanged.
                Constant.showAlertDialog(SpinnerActivity.this, Constant.exceptionErrorTitle, Constant.exceptionErrorMessage);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Built when Volley sends the request, so it reads name and earn_amount as they
                // are at that moment; impression_status is always "1".
                Map<String, String> params = new HashMap<>();
                params.put("user_id", Constant.userId);
                params.put("name", name);
                params.put("earn_amount", earn_amount);
                params.put("impression_status", "1");
                params.put("wifi_status", Constant.getWiFiStatus(SpinnerActivity.this));
                return params;
            }

            @Override
            public String getBodyContentType() {
                // Declares the body as URL-encoded form fields in UTF-8, the format the params
                // above are sent in.
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };

        // An initial timeout of 0 ms is passed to the retry policy, together with Volley's default
        // retry count and backoff multiplier.
        int socketTimeout = 0;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        strReq.setRetryPolicy(policy);
        RequestQueue queue = Constant.getRequestQueue(this);
        // The shared queue runs the request asynchronously, and this method returns once it is
        // enqueued.
        queue.add(strReq);
    }

    /*
     * To parse response */
    private void parseImpressionResponse(String responseString) {
        try {
            JSONObject response = new JSONObject(responseString);

            // The balance is updated before the status is checked, so a "fail" reply that carries
            // a balance still changes the shown amount; a reply without "balance" keeps the old
            // value.
            Constant.balance = response.has("balance") ? response.getString("balance") : Constant.balance;
            txtBalance.setText(Constant.balance);
            // getString throws when "status" or "message" is missing, which lands in the catch. A
            // status other than "success" or "fail" updates the balance but shows no dialog.
            if (response.getString("status").equals("success")) {
                showDialog(this, response.getString("message"), true);
            } else if (response.getString("status").equals("fail")) {
                showDialog(this, response.getString("message"), false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Constant.showAlertDialog(this, Constant.exceptionErrorTitle, Constant.exceptionErrorMessage);
        }
    }

    /*
     * To show result dialog */
    private void showDialog(Context mContext, String message, boolean isSuccess) {
        try {
            // A new dialog is built for each response. It cannot be cancelled, so tapping the Okay
            // text is the only way to close it.
            final Dialog dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_success);
            if (dialog.getWindow() != null)
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCancelable(false);

            ImageView imageView = dialog.findViewById(R.id.imageView);
            // The icon is a square one third of the screen width, for example 360 px on a 1080 px
            // screen.
            imageView.getLayoutParams().width = Constant.screenWidth / 3;
            imageView.getLayoutParams().height = Constant.screenWidth / 3;
            if (isSuccess)
                imageView.setBackgroundResource(R.drawable.ic_success);
            else
                imageView.setBackgroundResource(R.drawable.ic_error);

            TextView txtMessage = dialog.findViewById(R.id.txtMessage);
            txtMessage.setTypeface(Constant.font, Typeface.BOLD);
            txtMessage.setText(message);
            txtMessage.setGravity(Gravity.CENTER);

            TextView txtTitle = dialog.findViewById(R.id.txtTitle);
            txtTitle.setTypeface(Constant.font, Typeface.BOLD);
            txtTitle.setText("Response");

            TextView txtOkay = dialog.findViewById(R.id.txtOkay);
            txtOkay.setTypeface(Constant.font, Typeface.BOLD);
            txtOkay.getLayoutParams().width = Constant.screenWidth * 4 / 5;
            // The Okay button is four fifths of the screen width, and its height is the screen
            // height divided by 13 with integer division; a 1920 px height gives 147 px.
            txtOkay.getLayoutParams().height = Constant.screenHeight / 13;
            txtOkay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each Okay tap asks for an interstitial ad first and then dismisses the
                    // dialog.
                    Constant.showInterstitialAds(SpinnerActivity.this);
                    dialog.dismiss();
                }
            });

            dialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
