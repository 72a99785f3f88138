/*
 * Runs a logo-guessing quiz screen. It fetches a question by POST: a logo image URL, four option
 * texts and the letter of the correct option. It shows the question and lets the user pick one of
 * four radio buttons. A check waits five seconds behind a progress dialog, then compares the
 * picked letter with the stored answer. A match posts an earning request using the name and amount
 * taken from the launching intent; a miss shows the right answer and loads a new question. Server
 * replies update the shared Constant.balance and appear in dialogs, and two banner ads are placed
 * from Constant.bannerIds entries 0 and 1.
 */
package com.velrevo.logo;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.velrevo.Constant;
import com.velrevo.DataAPI;
import com.velrevo.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LogoActivity extends AppCompatActivity {

    private RadioGroup radioGroup;
    private RadioButton rbtnA,rbtnB,rbtnC,rbtnD;
    private TextView txtBalance;
    private ImageView ivLogo;
    /**
     * Defaults used when the launching intent has no "name" extra; both values are sent as the
     * name and earn_amount form fields when a correct answer is reported.
     */
    private String name = "quiz", earn_amount = "10";
    /**
     * Letter of the correct option with spaces removed, set only by a successful question response
     * and empty before that. It is compared with selectedAns using String.equals, so it must be
     * exactly one of the lowercase letters a to d to ever match.
     */
    private String rightAnswer = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logo);

        Bundle bundle = getIntent().getExtras();
        // Both overrides depend on the "name" key alone, so "point" is read whenever "name" is
        // present.
        if(bundle != null && bundle.containsKey("name")){
            name = bundle.getString("name");
            earn_amount = bundle.getString("point");
        }

        radioGroup = findViewById(R.id.radioGroup);

        rbtnA = findViewById(R.id.rbtnA);
        rbtnA.setTypeface(Constant.font, Typeface.NORMAL);

        rbtnB = findViewById(R.id.rbtnB);
        rbtnB.setTypeface(Constant.font, Typeface.NORMAL);

        rbtnC = findViewById(R.id.rbtnC);
        rbtnC.setTypeface(Constant.font, Typeface.NORMAL);

        rbtnD = findViewById(R.id.rbtnD);
        rbtnD.setTypeface(Constant.font, Typeface.NORMAL);

        TextView txtName = findViewById(R.id.txtName);
        txtName.setTypeface(Constant.font, Typeface.BOLD);
        txtName.setText("Logo Quiz");

        txtBalance = findViewById(R.id.txtBalance);
        txtBalance.setTypeface(Constant.font,Typeface.BOLD);
        // Shows the cached balance at once; the question response refreshes it when it arrives.
        txtBalance.setText(Constant.balance);

        initAds();

        ivLogo = findViewById(R.id.ivLogo);
        // Keeps the logo square at half the screen width, e.g. a width of 1080 gives a 540 by 540
        // image.
        ivLogo.getLayoutParams().width = Constant.screenWidth / 2;
        ivLogo.getLayoutParams().height = Constant.screenWidth / 2;

        final TextView txtCheck = findViewById(R.id.txtCheck);
        // Integer division sizes the button to a thirteenth of the screen height, e.g. 1920 / 13
        // gives 147 pixels.
        txtCheck.getLayoutParams().height = Constant.screenHeight / 13;
        txtCheck.setTypeface(Constant.font);
        txtCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A check runs only when some option is selected, so selectedAns never returns an
                // empty string inside checkAns for this path.
                if(rbtnA.isChecked() || rbtnB.isChecked() || rbtnC.isChecked() || rbtnD.isChecked()){
                    checkAns();
                }
                else{
                    Toast.makeText(LogoActivity.this, "Please select at least one answer", Toast.LENGTH_SHORT).show();
                }
            }
        });

        TextView txtNext = findViewById(R.id.txtNext);
        txtNext.getLayoutParams().height = Constant.screenHeight / 13;
        txtNext.setTypeface(Constant.font);
        txtNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the current question without scoring it; getLogo clears the selection
                // before loading the next one.
                getLogo(DataAPI.API_QUESTION);
            }
        });

        // The first question is requested as soon as the views are ready.
        getLogo(DataAPI.API_QUESTION);
    }

    /**
     * Shows a "please wait" dialog, then scores the answer after 5000 ms on the main thread, since
     * the Handler is created there. The selection is read when the delay ends, not when the button
     * was tapped.
     */
    private void checkAns(){
        final Dialog progressDialog = new Dialog(this,android.R.style.Theme_Translucent);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.custom_progress_dialog);
        progressDialog.setCancelable(Constant.isDialogCancelable);
        progressDialog.show();
        TextView txtPleaseWait = progressDialog.findViewById(R.id.txtPleaseWait);
        txtPleaseWait.setTypeface(Constant.font, Typeface.BOLD);
        txtPleaseWait.setText("Verifying the your answer");

        // show the verifying dialog for a few seconds before evaluating the answer
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                progressDialog.dismiss();

                // A correct pick reports the earning to the server and its reply drives the result
                // dialog. A wrong pick shows the right letter and fetches a new question straight
                // away, with no server report.
                if(selectedAns().equals(rightAnswer)){
                    sendImpression(DataAPI.API_IMPRESSION);
                }
                else{
                    Toast.makeText(LogoActivity.this, "Wrong Answer...! Right Answer is: " + rightAnswer, Toast.LENGTH_SHORT).show();
                    getLogo(DataAPI.API_QUESTION);
                }
            }
        }, 5000);
    }

    /**
     * Maps the checked button to its letter, testing A to D in order; it returns an empty string
     * when none is checked.
     */
    private String selectedAns(){
        String answer = "";
        if(rbtnA.isChecked()){
            answer = "a";
        }
        else if(rbtnB.isChecked()){
            answer = "b";
        }
        else if(rbtnC.isChecked()){
            answer = "c";
        }
        else if(rbtnD.isChecked()){
            answer = "d";
        }
        return answer;
    }

    /**
     * Places two banners with two helpers that differ only in the bannerIds index and the
     * container they fill.
     */
    private void initAds() {

        initAds1();
        initAds2();
    }

    private void initAds1(){
        ImageView imageView1 = findViewById(R.id.imageView1);
        imageView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // With no banner ids, no banner is created and the container stays empty.
        if (Constant.bannerIds != null) {

            // Any exception in this block, for example reading the id, is printed and ignored. If
            // it happens before addView, the container gets no banner.
            try {

                AdRequest adRequest = new AdRequest.Builder().build();

                final AdView adView = new AdView(this);
                adView.setAdSize(AdSize.BANNER);
                adView.setAdUnitId(Constant.bannerIds.getString(0));
                if (adView.getAdSize() != null || adView.getAdUnitId() != null) {
                    adView.loadAd(adRequest);
                }
                LinearLayout adViewLayout1 = findViewById(R.id.adView1);
                adViewLayout1.addView(adView);

                adView.setAdListener(new AdListener() {

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                    }

                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                        // Shared static flag: set while the ad's full-screen view is open and
                        // cleared when it closes.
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

    private void initAds2(){
        ImageView imageView2 = findViewById(R.id.imageView2);
        imageView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        if (Constant.bannerIds != null) {

            try {

                AdRequest adRequest = new AdRequest.Builder().build();

                final AdView adView = new AdView(this);
                adView.setAdSize(AdSize.BANNER);
                // Uses the second id, so bannerIds needs at least two entries. Otherwise the read
                // throws and the catch below leaves this banner out.
                adView.setAdUnitId(Constant.bannerIds.getString(1));
                if (adView.getAdSize() != null || adView.getAdUnitId() != null) {
                    adView.loadAd(adRequest);
                }
                LinearLayout adViewLayout2 = findViewById(R.id.adView2);
                adViewLayout2.addView(adView);

                adView.setAdListener(new AdListener() {

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                    }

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

    /**
     * Parses a question reply; balance is optional. The logo, option and answer fields are all
     * read before any view changes, so a missing field leaves the previous question on screen. It
     * then falls to the generic error alert.
     */
    private void parseLogoResponse(String responseString) {
        try {
            JSONObject response = new JSONObject(responseString);

            // A reply without "balance" keeps the previous value, which is still written back to
            // the label.
            Constant.balance = response.has("balance") ? response.getString("balance") : Constant.balance;
            txtBalance.setText(Constant.balance);

            // A missing "status" throws JSONException and ends in the generic error alert.
            if (response.getString("status").equals("success")) {
                String strLogo = response.getString("logo");
                String strA = response.getString("a").trim();
                String strB = response.getString("b").trim();
                String strC = response.getString("c").trim();
                String strD = response.getString("d").trim();
                // Option texts are trimmed only at their ends, but every space is removed from the
                // answer, e.g. " b " becomes "b".
                rightAnswer = response.getString("answer").replace(" ","");

                // Picasso loads the image asynchronously and shows the launcher icon while loading
                // and if the load fails.
                Picasso.with(LogoActivity.this)
                        .load(strLogo)
                        .error(R.drawable.ic_launcher)
                        .placeholder(R.drawable.ic_launcher)
                        .into(ivLogo);

                rbtnA.setText(strA);
                rbtnB.setText(strB);
                rbtnC.setText(strC);
                rbtnD.setText(strD);
            } else if (response.has("message")) {
                Constant.showAlertDialog(this, "Response from Server", response.getString("message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Constant.showAlertDialog(this, Constant.exceptionErrorTitle, Constant.exceptionErrorMessage);
        }
    }

    /**
     * Clears the selection first, so a choice made for the previous question cannot be checked
     * against the new answer. It then posts user_id as a form field and dismisses the progress
     * dialog on both success and error before handling the result.
     */
    private void getLogo(final String apiPath){
        radioGroup.clearCheck();
        final Dialog progressDialog = new Dialog(this, android.R.style.Theme_Translucent);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.custom_progress_dialog);
        progressDialog.setCancelable(Constant.isDialogCancelable);
        // The window can be null, so the transparent background is applied only when it exists.
        if (progressDialog.getWindow() != null) {
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        progressDialog.show();

        TextView txtPleaseWait = progressDialog.findViewById(R.id.txtPleaseWait);
        txtPleaseWait.setTypeface(Constant.font, Typeface.BOLD);

        StringRequest strReq = new StringRequest(Request.Method.POST, apiPath, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                parseLogoResponse(response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Constant.showAlertDialog(LogoActivity.this, Constant.exceptionErrorTitle, Constant.exceptionErrorMessage);
            }
        }) {
            // Volley calls getParams to build the form-encoded body for this POST; the content
            // type below matches that encoding.
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();

                params.put("user_id", Constant.userId);

                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };

        // DefaultRetryPolicy takes the initial timeout in milliseconds, the retry count and the
        // backoff multiplier. Here the timeout is 0, with Volley's default count and multiplier.
        strReq.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Requests go through the queue shared in Constant instead of a new queue for each call.
        RequestQueue queue = Constant.getRequestQueue(this);
        queue.add(strReq);
    }

    /**
     * Reports a correct answer as an earning. It sends the user id, the quiz name, the amount, a
     * fixed impression_status of "1" and the Wi-Fi status from Constant, then passes the reply to
     * parseImpressionResponse.
     */
    private void sendImpression(final String apiPath) {
        final Dialog progressDialog = new Dialog(this, android.R.style.Theme_Translucent);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.custom_progress_dialog);
        progressDialog.setCancelable(Constant.isDialogCancelable);
        if (progressDialog.getWindow() != null) {
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        progressDialog.show();

        TextView txtPleaseWait = progressDialog.findViewById(R.id.txtPleaseWait);
        txtPleaseWait.setTypeface(Constant.font, Typeface.BOLD);

        StringRequest strReq = new StringRequest(Request.Method.POST, apiPath, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                parseImpressionResponse(response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Constant.showAlertDialog(LogoActivity.this, Constant.exceptionErrorTitle, Constant.exceptionErrorMessage);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();

                params.put("user_id", Constant.userId);
                params.put("name", name);
                params.put("earn_amount", earn_amount);
                params.put("impression_status", "1");
                params.put("wifi_status", Constant.getWiFiStatus(LogoActivity.this));

                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };

        strReq.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        RequestQueue queue = Constant.getRequestQueue(this);
        queue.add(strReq);
    }

    /**
     * Stores the returned balance without touching the label; the label picks the value up on the
     * next question reply. The status chooses the dialog icon, and a status other than "success"
     * or "fail" shows nothing.
     */
    private void parseImpressionResponse(String responseString) {
        try {
            JSONObject response = new JSONObject(responseString);

            Constant.balance = response.has("balance") ? response.getString("balance") : Constant.balance;

            if(response.getString("status").equals("success")){
                showDialog(this, response.getString("message"), true);
            }
            else if(response.getString("status").equals("fail")){
                showDialog(this, response.getString("message"), false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Constant.showAlertDialog(this, Constant.exceptionErrorTitle, Constant.exceptionErrorMessage);
        }
    }

    /**
     * Builds a result dialog that cannot be cancelled by back or an outside tap, so the Okay
     * button is the only way to close it. The isSuccess flag chooses the icon and whether a new
     * question is loaded on close.
     */
    private void showDialog(Context mContext, String message, final boolean isSuccess){
        try{
            final Dialog dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_success);
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            dialog.setCancelable(false);

            ImageView imageView = dialog.findViewById(R.id.imageView);
            // The icon is a square one third of the screen width, e.g. 1080 / 3 gives 360 pixels.
            imageView.getLayoutParams().width = Constant.screenWidth / 3;
            imageView.getLayoutParams().height = Constant.screenWidth / 3;
            if(isSuccess) {
                imageView.setBackgroundResource(R.drawable.ic_success);
            }
            else{
                imageView.setBackgroundResource(R.drawable.ic_error);
            }

            TextView txtMessage = dialog.findViewById(R.id.txtMessage);
            txtMessage.setTypeface(Constant.font, Typeface.BOLD);
            txtMessage.setText(message);
            txtMessage.setGravity(Gravity.CENTER);

            TextView txtTitle = dialog.findViewById(R.id.txtTitle);
            txtTitle.setTypeface(Constant.font, Typeface.BOLD);
            txtTitle.setText("Response");

            TextView txtOkay = dialog.findViewById(R.id.txtOkay);
            txtOkay.setTypeface(Constant.font, Typeface.BOLD);
            // Multiplying before dividing keeps the integer result exact, e.g. 1080 * 4 / 5 gives
            // 864.
            txtOkay.getLayoutParams().width = Constant.screenWidth * 4 / 5;
            txtOkay.getLayoutParams().height = Constant.screenHeight / 13;

            txtOkay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only a success moves on; after a failure the current question and its
                    // selection stay on screen.
                    if(isSuccess) {
                        getLogo(DataAPI.API_QUESTION);
                    }
                    // The interstitial call is made on every close, before the dialog is
                    // dismissed.
                    Constant.showInterstitialAds(LogoActivity.this);
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }
}
