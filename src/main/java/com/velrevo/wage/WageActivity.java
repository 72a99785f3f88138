/*
 * Shows a task screen with impression, install and video counters plus the user's balance, and
 * reports the outcome of each task to a server over Volley. onCreate reads the task and name
 * extras, styles the views, sets up two banners and asks the click config endpoint for the current
 * counters. The Start button then opens ViewWageActivity for impression and install tasks, or
 * loads a rewarded video for the video task. Outcomes come back through onActivityResult or the
 * rewarded-video listener, which set impression_status or video_status and post them. Every reply
 * goes through a parse method that updates the shared Constant.balance, refreshes the counters
 * through setData when status is success, and shows any message in a dialog.
 */
package com.velrevo.wage;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.velrevo.AIBR;
import com.velrevo.Constant;
import com.velrevo.DataAPI;
import com.velrevo.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WageActivity extends AppCompatActivity {

    /**
     * Sent as "name" in every POST and shown in txtName. It is replaced by the "name" extra only
     * when the intent also carries a "task" extra.
     */
    String name = "Task";
    /**
     * Each holds "1" or "0" and is set just before sendImpression or sendVideo runs. The request's
     * getParams reads the field when Volley builds the body, not when the request is queued.
     */
    private String impression_status = "", video_status = "";
    /**
     * Selects what the Start button does: "impression", "install" or "video". Any other value
     * matches no case, so Start does nothing.
     */
    private String task = "install";
    /**
     * Set by onRewarded and read when the video closes to choose between reporting "1" and "0". It
     * is cleared only on a close that follows a reward.
     */
    private boolean isVideoWatched = false;
    /**
     * True from a Start tap on the video task until the ad is rewarded, closed or fails to load.
     * While it is true, further taps only show a toast.
     */
    private boolean isClickedOnVideo = false;
    /**
     * Filled by setData from server replies; until a successful reply arrives they keep the dash
     * placeholders set in onCreate.
     */
    private TextView txtTotalImpression, txtSuccessImpression, txtFailImpression;
    private TextView txtTotalInstall, txtSuccessInstall, txtFailInstall;
    private TextView txtTotalVideo, txtSuccessVideo, txtFailVideo;
    /**
     * Rewritten from Constant.balance after every parsed reply.
     */
    private TextView txtBalance;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wage);

        // Extras are applied only when a "task" key is present. Bundle.getString returns null for
        // a missing key, so a "task" extra without a "name" extra leaves name null.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("task")) {
                task = bundle.getString("task");
                name = bundle.getString("name");
            }
        }

        // All three counter sections are shown whatever the current task is.
        LinearLayout layoutImpression = findViewById(R.id.layoutImpression);
        layoutImpression.setVisibility(View.VISIBLE);

        LinearLayout layoutInstall = findViewById(R.id.layoutInstall);
        layoutInstall.setVisibility(View.VISIBLE);

        LinearLayout layoutVideo = findViewById(R.id.layoutVideo);
        layoutVideo.setVisibility(View.VISIBLE);

        Button btnStart = findViewById(R.id.btnStart);
        btnStart.setTypeface(Constant.font, Typeface.BOLD);
        btnStart.setVisibility(View.VISIBLE);
        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Impression and install both open ViewWageActivity and differ only in the "type"
                // extra. The result comes back to onActivityResult, which routes by the "task"
                // extra of the returned intent rather than by this request code.
                switch (task) {
                    case "impression":
                        Intent intentImpression = new Intent(WageActivity.this, ViewWageActivity.class);
                        intentImpression.putExtra("type", "impression");
                        intentImpression.putExtra("name", name);
                        startActivityForResult(intentImpression, 100);
                        break;
                    case "install":
                        Intent intentInstall = new Intent(WageActivity.this, ViewWageActivity.class);
                        intentInstall.putExtra("type", "install");
                        intentInstall.putExtra("name", name);
                        startActivityForResult(intentInstall, 100);
                        break;
                    case "video":
                        // A second tap while a video is pending shows a toast instead of starting
                        // another load.
                        if (isClickedOnVideo) {
                            Toast.makeText(WageActivity.this, "Please wait, video will load soon", Toast.LENGTH_SHORT).show();
                        } else {
                            isClickedOnVideo = true;
                            showVideoAds();
                        }
                        break;
                }
            }
        });

        TextView txtImpression = findViewById(R.id.txtImpression);
        txtImpression.setTypeface(Constant.font, Typeface.BOLD);

        TextView txtInstall = findViewById(R.id.txtInstall);
        txtInstall.setTypeface(Constant.font, Typeface.BOLD);

        TextView txtVideo = findViewById(R.id.txtVideo);
        txtVideo.setTypeface(Constant.font, Typeface.BOLD);

        txtTotalImpression = findViewById(R.id.txtTotalImpression);
        txtTotalImpression.setTypeface(Constant.font, Typeface.BOLD);
        // Each counter cell is one thirteenth of the screen height, using integer division; for
        // example, a screenHeight of 1920 gives 1920 / 13 = 147 pixels.
        txtTotalImpression.getLayoutParams().height = Constant.screenHeight / 13;
        // Placeholder text stays in place until setData writes real values.
        txtTotalImpression.setText("----");

        txtSuccessImpression = findViewById(R.id.txtSuccessImpression);
        txtSuccessImpression.setTypeface(Constant.font, Typeface.BOLD);
        txtSuccessImpression.getLayoutParams().height = Constant.screenHeight / 13;
        txtSuccessImpression.setText("----");

        txtFailImpression = findViewById(R.id.txtFailImpression);
        txtFailImpression.setTypeface(Constant.font, Typeface.BOLD);
        txtFailImpression.getLayoutParams().height = Constant.screenHeight / 13;
        txtFailImpression.setText("----");

        txtTotalInstall = findViewById(R.id.txtTotalInstall);
        txtTotalInstall.setTypeface(Constant.font, Typeface.BOLD);
        txtTotalInstall.getLayoutParams().height = Constant.screenHeight / 13;
        // Install and video cells use a longer dash placeholder than the impression cells.
        txtTotalInstall.setText("-----------");

        txtSuccessInstall = findViewById(R.id.txtSuccessInstall);
        txtSuccessInstall.setTypeface(Constant.font, Typeface.BOLD);
        txtSuccessInstall.getLayoutParams().height = Constant.screenHeight / 13;
        txtSuccessInstall.setText("-----------");

        txtFailInstall = findViewById(R.id.txtFailInstall);
        txtFailInstall.setTypeface(Constant.font, Typeface.BOLD);
        txtFailInstall.getLayoutParams().height = Constant.screenHeight / 13;
        txtFailInstall.setText("-----------");

        txtTotalVideo = findViewById(R.id.txtTotalVideo);
        txtTotalVideo.setTypeface(Constant.font, Typeface.BOLD);
        txtTotalVideo.getLayoutParams().height = Constant.screenHeight / 13;
        txtTotalVideo.setText("-----------");

        txtSuccessVideo = findViewById(R.id.txtSuccessVideo);
        txtSuccessVideo.setTypeface(Constant.font, Typeface.BOLD);
        txtSuccessVideo.getLayoutParams().height = Constant.screenHeight / 13;
        txtSuccessVideo.setText("-----------");

        txtFailVideo = findViewById(R.id.txtFailVideo);
        txtFailVideo.setTypeface(Constant.font, Typeface.BOLD);
        txtFailVideo.getLayoutParams().height = Constant.screenHeight / 13;
        txtFailVideo.setText("-----------");

        txtBalance = findViewById(R.id.txtBalance);
        txtBalance.setTypeface(Constant.font, Typeface.NORMAL);
        // Shows whatever balance Constant holds from earlier screens; the first parsed reply
        // replaces it.
        txtBalance.setText(Constant.balance);

        TextView txtName = findViewById(R.id.txtName);
        txtName.setTypeface(Constant.font, Typeface.NORMAL);
        txtName.setText(name);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        // Both a tap on the toolbar body and a tap on its navigation icon close the screen.
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The up arrow is enabled only when setSupportActionBar above produced an action bar.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Banners are set up before the first request, so they load while the progress dialog is
        // showing.
        initAds1();
        initAds2();

        // The first fetch fills the counters and balance through parseDataResponse and setData.
        getData(DataAPI.API_CLICK_CONFIG);
    }

    /**
     * Sets up the first banner slot: the overlay image's visibility follows
     * Constant.isAdsClickable, then a banner is built from bannerIds index 1 and added to the
     * adView1 container. Ad open and close events update Constant.isClickedOnFullScreen.
     */
    private void initAds1() {

        ImageView imageView1 = findViewById(R.id.imageView1);
        // The image is hidden when ads are clickable and shown otherwise.
        if (Constant.isAdsClickable) {
            imageView1.setVisibility(View.INVISIBLE);
        } else {
            imageView1.setVisibility(View.VISIBLE);
        }
        // Setting any click listener makes the view clickable, so taps on the image are consumed
        // there and do not reach views beneath it.
        imageView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        // When Constant.bannerIds is null, no banner is created and the container stays empty.
        if (Constant.bannerIds != null) {
            try {

                AdRequest adRequest = new AdRequest.Builder().build();
                AdView adView = new AdView(WageActivity.this);
                adView.setAdSize(AdSize.BANNER);
                // getString throws a JSONException when index 1 is missing; the catch below then
                // logs it and no view is added.
                adView.setAdUnitId(Constant.bannerIds.getString(1));

                // Size and unit id are both assigned just above, so the load request goes out
                // before the view is attached.
                if (adView.getAdSize() != null || adView.getAdUnitId() != null) {
                    adView.loadAd(adRequest);
                }

                // The banner is added to the layout even before it finishes loading; the listener
                // is attached afterwards.
                LinearLayout adLayout = findViewById(R.id.adView1);
                adLayout.addView(adView);
                // The flag is true while the ad's full-screen content is open and is reset when
                // the user comes back.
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

    /**
     * Works the same way as initAds1 but uses imageView2, bannerIds index 2 and the adView2
     * container.
     */
    private void initAds2() {
        ImageView imageView2 = findViewById(R.id.imageView2);
        if (Constant.isAdsClickable) {
            imageView2.setVisibility(View.INVISIBLE);
        } else {
            imageView2.setVisibility(View.VISIBLE);
        }
        imageView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        if (Constant.bannerIds != null) {
            try {

                AdRequest adRequest = new AdRequest.Builder().build();
                AdView adView = new AdView(WageActivity.this);
                adView.setAdSize(AdSize.BANNER);
                // A missing index 2 throws here, and the catch below leaves the second slot empty.
                adView.setAdUnitId(Constant.bannerIds.getString(2));

                if (adView.getAdSize() != null || adView.getAdUnitId() != null) {
                    adView.loadAd(adRequest);
                }

                LinearLayout adLayout = findViewById(R.id.adView2);
                adLayout.addView(adView);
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

    /**
     * Parses replies to getData. It updates balance, fills counters on success and shows any
     * server message.
     */
    private void parseDataResponse(String response) {
        try {
            JSONObject object = new JSONObject(response);

            // An absent "balance" keeps the old value. Balance is written before status is
            // checked, so even a non-success reply updates it.
            Constant.balance = object.has("balance") ? object.getString("balance") : Constant.balance;
            txtBalance.setText(Constant.balance);


            // A reply without "status" throws from getString and lands in the catch below, after
            // balance has already been updated.
            if (object.getString("status").equals("success")) {
                setData(object);
            }

            // A message is shown whether or not status was success, so a failure reply can still
            // explain itself to the user.
            if (object.has("message")) {
                showAlertDialog(WageActivity.this, object.getString("message"));
            }
        } catch (Exception e) {
            // This catch takes any Exception, including failures from the view updates, and shows
            // the internet error text.
            e.printStackTrace();
            Constant.showAlertDialog(WageActivity.this, Constant.internetErrorTitle, Constant.internetErrorMessage);
        }
    }

    /**
     * Handles impression replies in the same order as parseDataResponse, but catches only
     * JSONException and shows the exception error text.
     */
    private void parseImpressionResponse(String response) {
        try {
            JSONObject object = new JSONObject(response);
            Constant.balance = object.has("balance") ? object.getString("balance") : Constant.balance;
            txtBalance.setText(Constant.balance);

            if (object.getString("status").equals("success")) {
                setData(object);
            }

            if (object.has("message")) {
                showAlertDialog(WageActivity.this, object.getString("message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Constant.showAlertDialog(WageActivity.this, Constant.exceptionErrorTitle, Constant.exceptionErrorMessage);
        }
    }

    /**
     * Handles video task replies the same way as parseImpressionResponse.
     */
    private void parseVideoResponse(String response) {
        try {
            JSONObject object = new JSONObject(response);
            Constant.balance = object.has("balance") ? object.getString("balance") : Constant.balance;
            txtBalance.setText(Constant.balance);

            if (object.getString("status").equals("success")) {
                setData(object);
            }

            if (object.has("message")) {
                showAlertDialog(WageActivity.this, object.getString("message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Constant.showAlertDialog(WageActivity.this, Constant.exceptionErrorTitle, Constant.exceptionErrorMessage);
        }
    }

    /**
     * Handles click-report replies the same way, except that a JSON failure shows the fixed
     * "Error" and "Internal Server Error" text.
     */
    private void parseClickResponse(String response) {
        try {
            JSONObject object = new JSONObject(response);
            Constant.balance = object.has("balance") ? object.getString("balance") : Constant.balance;
            txtBalance.setText(Constant.balance);

            if (object.getString("status").equals("success")) {
                setData(object);
            }

            if (object.has("message")) {
                showAlertDialog(WageActivity.this, object.getString("message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Constant.showAlertDialog(WageActivity.this, "Error", "Internal Server Error");
        }
    }

    /**
     * POSTs user_id and name to url behind a progress dialog and hands the reply to
     * parseDataResponse. The dialog is dismissed on both success and error before anything else
     * runs.
     */
    private void getData(String url) {
        // A translucent full-screen dialog with a transparent window background. Whether back
        // dismisses it follows Constant.isDialogCancelable.
        final Dialog progressDialog = new Dialog(WageActivity.this, android.R.style.Theme_Translucent);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.custom_progress_dialog);
        progressDialog.setCancelable(Constant.isDialogCancelable);
        if (progressDialog.getWindow() != null) {
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        progressDialog.show();
        TextView txtPleaseWait = progressDialog.findViewById(R.id.txtPleaseWait);
        txtPleaseWait.setTypeface(Constant.font, Typeface.BOLD);

        // Volley delivers both callbacks on the main thread, so they can dismiss the dialog and
        // touch views directly.
        StringRequest strReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                parseDataResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or server error the counters and balance are left as they were, and
                // only the exception dialog appears.
                progressDialog.dismiss();
                Constant.showAlertDialog(WageActivity.this, Constant.exceptionErrorTitle, Constant.exceptionErrorMessage);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // These pairs are form-encoded into the POST body, matching the content type
                // below.
                Map<String, String> params = new HashMap<>();
                params.put("user_id", Constant.userId);
                params.put("name", name);
                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };

        // DefaultRetryPolicy grows the timeout on each retry by the timeout times the backoff
        // multiplier, so a zero timeout stays zero on every retry: 0 + 0 × multiplier = 0.
        int socketTimeout = 0;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        strReq.setRetryPolicy(policy);

        // All requests go through the queue that Constant provides for this context.
        RequestQueue queue = Constant.getRequestQueue(WageActivity.this);
        queue.add(strReq);
    }

    /**
     * Reports an impression result: posts user_id, name, impression_status and wifi_status, then
     * passes the reply to parseImpressionResponse. impression_status must be set before calling.
     */
    private void sendImpression(String url) {
        final Dialog progressDialog = new Dialog(WageActivity.this, android.R.style.Theme_Translucent);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.custom_progress_dialog);
        progressDialog.setCancelable(Constant.isDialogCancelable);
        if (progressDialog.getWindow() != null) {
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        progressDialog.show();
        TextView txtPleaseWait = progressDialog.findViewById(R.id.txtPleaseWait);
        txtPleaseWait.setTypeface(Constant.font, Typeface.BOLD);

        StringRequest strReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                parseImpressionResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Constant.showAlertDialog(WageActivity.this, Constant.exceptionErrorTitle, Constant.exceptionErrorMessage);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", Constant.userId);
                params.put("name", name);
                params.put("impression_status", impression_status);
                // Wi-Fi status is read when the body is built, not when the request is queued.
                params.put("wifi_status", Constant.getWiFiStatus(WageActivity.this));
                return params;

            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };

        int socketTimeout = 0;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        strReq.setRetryPolicy(policy);

        RequestQueue queue = Constant.getRequestQueue(WageActivity.this);
        queue.add(strReq);
    }

    /**
     * Reports a video result: posts user_id, name, video_status and wifi_status, then passes the
     * reply to parseVideoResponse. Callers set video_status first.
     */
    private void sendVideo(String url) {
        final Dialog progressDialog = new Dialog(WageActivity.this, android.R.style.Theme_Translucent);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.custom_progress_dialog);
        progressDialog.setCancelable(Constant.isDialogCancelable);
        if (progressDialog.getWindow() != null) {
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        progressDialog.show();
        TextView txtPleaseWait = progressDialog.findViewById(R.id.txtPleaseWait);
        txtPleaseWait.setTypeface(Constant.font, Typeface.BOLD);

        StringRequest strReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                parseVideoResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Constant.showAlertDialog(WageActivity.this, Constant.exceptionErrorTitle, Constant.exceptionErrorMessage);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", Constant.userId);
                params.put("name", name);
                params.put("video_status", video_status);
                params.put("wifi_status", Constant.getWiFiStatus(WageActivity.this));
                return params;

            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };

        int socketTimeout = 0;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        strReq.setRetryPolicy(policy);

        RequestQueue queue = Constant.getRequestQueue(WageActivity.this);
        queue.add(strReq);
    }

    /**
     * Reports an install that was not recorded as successful. Its reply goes to
     * parseClickResponse, and on error it shows the fixed "Error" dialog.
     */
    private void sendClickInfo(String url) {
        final Dialog progressDialog = new Dialog(WageActivity.this, android.R.style.Theme_Translucent);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.custom_progress_dialog);
        progressDialog.setCancelable(Constant.isDialogCancelable);
        if (progressDialog.getWindow() != null) {
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        progressDialog.show();
        TextView txtPleaseWait = progressDialog.findViewById(R.id.txtPleaseWait);
        txtPleaseWait.setTypeface(Constant.font, Typeface.BOLD);

        StringRequest strReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                parseClickResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Constant.showAlertDialog(WageActivity.this, "Error", "Internal Server Error");
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", Constant.userId);
                // click_status and package_name are constant for this report; only user_id, name
                // and Wi-Fi status vary.
                params.put("click_status", "0");
                params.put("name", name);
                params.put("package_name", "invalid");
                params.put("wifi_status", Constant.getWiFiStatus(WageActivity.this));
                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };
        int socketTimeout = 0;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        strReq.setRetryPolicy(policy);

        RequestQueue queue = Constant.getRequestQueue(WageActivity.this);
        queue.add(strReq);
    }

    /**
     * Writes the three counter groups from a success reply. Each group is written only when all
     * three of its keys are present; for example, a reply with totalImpression but no
     * failImpression leaves every impression cell unchanged.
     */
    private void setData(JSONObject object) {
        try {
            if (object.has("totalImpression") && object.has("successImpression") && object.has("failImpression")) {
                txtTotalImpression.setText(object.getString("totalImpression"));
                txtSuccessImpression.setText(object.getString("successImpression"));
                txtFailImpression.setText(object.getString("failImpression"));
            }

            if (object.has("totalInstall") && object.has("successInstall") && object.has("failInstall")) {
                // With totalInstall "10", successInstall "7" and failInstall "3", the total cell
                // shows "10 - 7 - 3" with each number bold in its own colour.
                String strData = "<font color='#d83800'><b>" + object.getString("totalInstall")
                        + "</b></font>"
                        + " - "
                        + "<font color='#34a853'><b>" + object.getString("successInstall")
                        + "</b></font>"
                        + " - "
                        + "<font color='#ea4335'><b>" + object.getString("failInstall")
                        + "</b></font>";

                txtTotalInstall.setText(Constant.fromHtml(strData));
                // Success and fail counts also go to their own cells as plain text.
                txtSuccessInstall.setText(object.getString("successInstall"));
                txtFailInstall.setText(object.getString("failInstall"));
            }

            if (object.has("totalVideo") && object.has("successVideo") && object.has("failVideo")) {
                txtTotalVideo.setText(object.getString("totalVideo"));
                txtSuccessVideo.setText(object.getString("successVideo"));
                txtFailVideo.setText(object.getString("failVideo"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the result of ViewWageActivity. On RESULT_OK and RESULT_CANCELED it sets the
     * matching status and posts it; any other result code sends nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // Each task check is a separate if on the returned "task" extra, so exactly the
            // branches whose value matches run.
            if (data.getStringExtra("task").equals("impression")) {
                // "1" marks a completed impression; the cancel branch below sends "0" to the same
                // endpoint.
                impression_status = "1";
                sendImpression(DataAPI.API_IMPRESSION);
            }

            if (data.getStringExtra("task").equals("video")) {
                // A completed video from ViewWageActivity is reported as "1", the same value the
                // rewarded listener sends after a reward.
                video_status = "1";
                sendVideo(DataAPI.API_VIDEO_TASK);
            }

            if (data.getStringExtra("task").equals("install")) {

                // When the install was not recorded as successful, a click report goes out with
                // click_status "0". Otherwise the recorded install is used up and the counters are
                // reloaded from the click config endpoint.
                if (!AIBR.isSuccessfulInstall) {
                    sendClickInfo(DataAPI.API_ADs_APP);
                } else {
                    AIBR.isSuccessfulInstall = false;
                    getData(DataAPI.API_CLICK_CONFIG);
                }
            }
        } else if (resultCode == RESULT_CANCELED) {
            // A cancelled result is reported as "0" for impressions and videos. A cancelled
            // install sends nothing.
            if (data.getStringExtra("task").equals("impression")) {
                impression_status = "0";
                sendImpression(DataAPI.API_IMPRESSION);
            }

            if (data.getStringExtra("task").equals("video")) {
                video_status = "0";
                sendVideo(DataAPI.API_VIDEO_TASK);
            }
        }
    }

    /**
     * Shows a server message in a non-cancelable dialog titled "Response". Pressing Okay asks
     * Constant to show an interstitial and then closes the dialog.
     */
    private void showAlertDialog(final Context mContext, String strMessage) {
        try {
            final Dialog dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_main);
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            // With cancel off, back and outside taps do not close it; only the Okay text does.
            dialog.setCancelable(false);

            TextView txtMessage = dialog.findViewById(R.id.txtMessage);
            txtMessage.setTypeface(Constant.font, Typeface.BOLD);
            txtMessage.setText(strMessage);
            txtMessage.setGravity(Gravity.CENTER);

            TextView txtTitle = dialog.findViewById(R.id.txtTitle);
            txtTitle.setTypeface(Constant.font, Typeface.BOLD);
            txtTitle.setText("Response");

            TextView txtOkay = dialog.findViewById(R.id.txtOkay);
            txtOkay.setTypeface(Constant.font, Typeface.BOLD);
            txtOkay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The interstitial request comes before dismiss, so it is triggered while the
                    // dialog is still open.
                    Constant.showInterstitialAds(WageActivity.this);
                    dialog.dismiss();
                }
            });
            dialog.show();
        } catch (Exception e) {
            // Any failure building the dialog is only logged, and no message is shown.
            e.printStackTrace();
        }
    }

    /**
     * Loads a rewarded video with videoIds index 0 and shows it as soon as it loads. When the
     * video closes, it reports video_status "1" if a reward arrived first and "0" otherwise.
     */
    private void showVideoAds() {
        try {
            // Gets the rewarded video ad instance for this context, then loads it and attaches the
            // listener.
            final RewardedVideoAd mAd = MobileAds.getRewardedVideoAdInstance(this);
            mAd.loadAd(Constant.videoIds.getString(0), new AdRequest.Builder().build());
            mAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
                @Override
                public void onRewardedVideoAdLeftApplication() {

                }

                @Override
                public void onRewardedVideoAdClosed() {
                    // Example: the user closes before the reward callback, so isVideoWatched is
                    // false and "0" is sent; after onRewarded it is true, is reset, and "1" is
                    // sent.
                    if (isVideoWatched) {
                        isVideoWatched = false;
                        video_status = "1";
                        sendVideo(DataAPI.API_VIDEO_TASK);
                    } else {
                        video_status = "0";
                        sendVideo(DataAPI.API_VIDEO_TASK);
                    }
                    // Clearing this lets the Start button request a new video. It is cleared on
                    // close, on reward and when the ad fails to load.
                    isClickedOnVideo = false;
                }

                @Override
                public void onRewardedVideoAdFailedToLoad(int errorCode) {
                    // A failed load only clears the pending flag, so nothing is reported and Start
                    // can try again.
                    isClickedOnVideo = false;
                }

                @Override
                public void onRewardedVideoAdLoaded() {
                    // The ad is shown only when the instance confirms it is loaded.
                    if (mAd.isLoaded()) {
                        mAd.show();
                    }
                }

                @Override
                public void onRewardedVideoAdOpened() {

                }

                @Override
                public void onRewarded(RewardItem rewardItem) {
                    // Marks the video as earned for the close handler, and frees the Start button
                    // even before the ad closes.
                    isVideoWatched = true;
                    isClickedOnVideo = false;
                }

                @Override
                public void onRewardedVideoStarted() {

                }

                @Override
                public void onRewardedVideoCompleted() {

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
