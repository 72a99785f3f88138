package com.velrevo.wage;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen that fetches one task from the server and shows it with three banner ads. It always
 * finishes with an Intent whose "task" extra holds the task name, empty if none loaded; RESULT_OK
 * means the task counts as done.
 */
public class ViewWageActivity extends AppCompatActivity {

    private LinearLayout layoutTimer;
    private ImageView imageView1,imageView2,imageView3;
    private TextView txtFullScreen, txtMessage, txtTimer, txtName;
    private long totalTimeInMil = 0;
    private int progress = 0;
    private boolean isCompleteTask = false;
    private String task = "";
    private boolean isClicked = false;
    /**
     * These two flags are static, so they are shared by every instance and outlive this activity.
     */
    public static boolean isClickedOnBanner = false;
    public static boolean isClickedOnInterstitial = false;
    private String type = "";
    /**
     * Set by the rewarded video callback; decides the video result in onBackPress.
     */
    private boolean isVideoWatched = false;
    private boolean isClickedOnVideo = false;
    private String video_status = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_wage);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("type")) {
                // Sent back as the "type" form field in getTask and shown as the title once a task
                // arrives; it stays empty when the extra is absent.
                type = bundle.getString("type");
            }
        }

        // Set Banner Ads
        imageView1 = findViewById(R.id.imageView1);
        LinearLayout adView1 = findViewById(R.id.adView1);
        showBanner1(adView1);

        imageView2 = findViewById(R.id.imageView2);
        LinearLayout adView2 = findViewById(R.id.adView2);
        showBanner2(adView2);

        imageView3 = findViewById(R.id.imageView3);
        LinearLayout adView3 = findViewById(R.id.adView3);
        showBanner3(adView3);

        // INIT VIEWS
        layoutTimer = findViewById(R.id.layoutTimer);

        txtFullScreen = findViewById(R.id.txtFullScreen);
        txtFullScreen.setTypeface(Constant.font, Typeface.BOLD);

        txtMessage = findViewById(R.id.txtMessage);
        txtMessage.setTypeface(Constant.font, Typeface.BOLD);

        txtTimer = findViewById(R.id.txtTimer);
        txtTimer.setTypeface(Constant.font, Typeface.NORMAL);
        txtTimer.setText("");

        txtName = findViewById(R.id.txtName);
        txtName.setTypeface(Constant.font, Typeface.NORMAL);
        txtName.setText("Today Offer");

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        // back listener
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPress();
            }
        });

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPress();
            }
        });

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // The task is requested only once per activity creation; every view it toggles must be
        // bound above before the response arrives.
        getTask(DataAPI.API_TASK);
    }

    /**
     * Counts down totalTimeInMil in one-second ticks and reports success only from onFinish, so
     * leaving earlier returns RESULT_CANCELED.
     */
    private void startTimer() {
        new CountDownTimer(totalTimeInMil, 1000) {
            public void onTick(long millisUntilFinished) {
                // Only the seconds part is shown, so durations over 59 s wrap: with 75 s left the
                // label reads "15".
                int seconds = (int) (millisUntilFinished / 1000) % 60;
                int minutes = (int) ((millisUntilFinished / (1000 * 60)) % 60);
                int hours = (int) ((millisUntilFinished / (1000 * 60 * 60)) % 24);

                // Time to show
                txtTimer.setText(String.format("%02d", seconds));

                progress--;
                isCompleteTask = false;
            }

            // Finishing here sets RESULT_OK directly, without going through onBackPress.
            public void onFinish() {
                isCompleteTask = true;
                Intent i = new Intent();
                i.putExtra("task",task);
                setResult(RESULT_OK, i);
                ViewWageActivity.this.finish();
            }
        }.start();
    }

    /**
     * Applies one task response to the UI. Any missing required key or bad number lands in the
     * catch below and shows the internet error dialog, after the views already changed stay
     * changed.
     */
    private void parseTaskResponse(String jsonResp) {
        try {
            JSONObject jsonObject = new JSONObject(jsonResp);
            // set balance

            Constant.balance = (jsonObject.has("balance"))?jsonObject.getString("balance"):Constant.balance;

            // set messaage
            txtMessage.setText(jsonObject.getString("message"));

            // Without a "task" key the views stay as laid out and task stays empty, so back
            // returns RESULT_CANCELED.
            if(jsonObject.has("task")){
                // Any task value other than the four handled below is still stored, so back falls
                // to the default case and returns RESULT_CANCELED.
                task = jsonObject.getString("task");
                txtName.setText(type);
                if (jsonObject.getString("task").equals("impression")) {

                    imageView1.setVisibility(View.VISIBLE);
                    imageView1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {}
                    });

                    imageView2.setVisibility(View.VISIBLE);
                    imageView2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {}
                    });

                    imageView3.setVisibility(View.VISIBLE);
                    imageView3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {}
                    });

                    txtFullScreen.setVisibility(View.GONE);
                    layoutTimer.setVisibility(View.VISIBLE);
                    // set timer
                    totalTimeInMil = Long.parseLong(jsonObject.getString("impression_time")) * 1000;
                    progress = Integer.parseInt(jsonObject.getString("impression_time"));
                    startTimer();
                } else if (jsonObject.getString("task").equals("install")) {
                    layoutTimer.setVisibility(View.GONE);

                    // clickOn is read only for install tasks and must be present; a missing key
                    // throws into the catch. With "banner" only a banner click counts, because
                    // isClicked is set by the banner listeners.
                    if (jsonObject.getString("clickOn").equals("full")) {
                        txtFullScreen.setVisibility(View.VISIBLE);

                        imageView1.setVisibility(View.VISIBLE);
                        imageView1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {}
                        });

                        imageView2.setVisibility(View.VISIBLE);
                        imageView2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {}
                        });

                        imageView3.setVisibility(View.VISIBLE);
                        imageView3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {}
                        });

                        txtFullScreen.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showInterstitial();
                            }
                        });
                    } else if (jsonObject.getString("clickOn").equals("banner")) {
                        txtFullScreen.setVisibility(View.GONE);
                    }

                } else if (jsonObject.getString("task").equals("video")) {
                    layoutTimer.setVisibility(View.GONE);

                    txtFullScreen.setVisibility(View.VISIBLE);
                    txtFullScreen.setText("Watch Video");
                    txtFullScreen.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Ignores repeat taps until the rewarded video reports a reward or
                            // closes, so only one load is started at a time.
                            if (isClickedOnVideo) {
                                Toast.makeText(ViewWageActivity.this, "Please wait, video will load soon", Toast.LENGTH_SHORT).show();
                            } else {
                                isClickedOnVideo = true;
                                showVideoAds();
                                Toast.makeText(ViewWageActivity.this, "Please wait...", Toast.LENGTH_SHORT).show();
                            }

                        }
                    });

                    imageView1.setVisibility(View.VISIBLE);
                    imageView1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {}
                    });

                    imageView2.setVisibility(View.VISIBLE);
                    imageView2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {}
                    });

                    imageView3.setVisibility(View.VISIBLE);
                    imageView3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {}
                    });

                } else if (jsonObject.getString("task").equals("complete")) {
                    imageView1.setVisibility(View.VISIBLE);
                    imageView1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // jsonObject is captured by this listener and read again on every tap,
                            // so the dialog shows the message from this response.
                            try {
                                Constant.showAlertDialog(ViewWageActivity.this, "Complete", jsonObject.getString("message"));
                            } catch (JSONException e) {
                                e.printStackTrace();                            }
                        }
                    });

                    imageView2.setVisibility(View.VISIBLE);
                    imageView2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                Constant.showAlertDialog(ViewWageActivity.this, "Complete", jsonObject.getString("message"));
                            } catch (JSONException e) {
                                e.printStackTrace();                            }
                        }
                    });

                    imageView3.setVisibility(View.VISIBLE);
                    imageView3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                            Constant.showAlertDialog(ViewWageActivity.this, "Complete", jsonObject.getString("message"));
                        } catch (JSONException e) {
                            e.printStackTrace();                            }
                        }
                    });

                    txtFullScreen.setVisibility(View.GONE);
                    layoutTimer.setVisibility(View.GONE);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            Constant.showAlertDialog(ViewWageActivity.this, Constant.internetErrorTitle, Constant.internetErrorMessage);
        }
    }

    /**
     * POSTs user_id and type as a form body. The progress dialog is dismissed on both success and
     * error, so both paths must keep that call.
     */
    private void getTask(String apiPath) {
        final Dialog progressDialog = new Dialog(ViewWageActivity.this, android.R.style.Theme_Translucent);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.custom_progress_dialog);
        progressDialog.setCancelable(Constant.isDialogCancelable);
        if (progressDialog.getWindow() != null) {
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        }
        progressDialog.show();
        TextView txtPleaseWait = progressDialog.findViewById(R.id.txtPleaseWait);
        txtPleaseWait.setTypeface(Constant.font, Typeface.BOLD);
        StringRequest strReq = new StringRequest(Request.Method.POST,
                apiPath, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();

                parseTaskResponse(response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                // A network or HTTP error only shows a dialog; task stays empty, so back then
                // returns RESULT_CANCELED.
                Constant.showAlertDialog(ViewWageActivity.this, Constant.exceptionErrorTitle, Constant.exceptionErrorMessage);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", Constant.userId);
                params.put("type", type);
                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };
        // A zero initial timeout leaves the request with no client-side timeout, so it waits for
        // the server instead of timing out and being sent again.
        strReq.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue queue = Constant.getRequestQueue(this);
        queue.add(strReq);
    }

    /**
     * Hardware back and the toolbar both route through onBackPress so the result code is always
     * set before finishing.
     */
    @Override
    public void onBackPressed() {
        onBackPress();
    }

    /**
     * Every branch finishes the activity. Only the per-task completion flag decides between
     * RESULT_OK and RESULT_CANCELED, and "complete" always returns RESULT_OK.
     */
    private void onBackPress() {
        // do action based on task

        Intent i;
        switch (task) {
            case "impression":
                if (isCompleteTask) {
                    // complete
                    i = new Intent();
                    i.putExtra("task", task);
                    setResult(RESULT_OK, i);
                    ViewWageActivity.this.finish();
                } else {
                    // not complete
                    i = new Intent();
                    i.putExtra("task", task);
                    setResult(RESULT_CANCELED, i);
                    ViewWageActivity.this.finish();
                }
                break;
            case "install":
                if (isClicked) {
                    // complete
                    i = new Intent();
                    i.putExtra("task", task);
                    setResult(RESULT_OK, i);
                    ViewWageActivity.this.finish();
                } else {
                    // not complete
                    i = new Intent();
                    i.putExtra("task", task);
                    setResult(RESULT_CANCELED, i);
                    ViewWageActivity.this.finish();
                }
                break;
            case "video":
                if (isVideoWatched) {
                    // complete
                    i = new Intent();
                    i.putExtra("task", task);
                    setResult(RESULT_OK, i);
                    ViewWageActivity.this.finish();
                } else {
                    // not complete
                    i = new Intent();
                    i.putExtra("task", task);
                    setResult(RESULT_CANCELED, i);
                    ViewWageActivity.this.finish();
                }
                break;
            case "complete":
                // complete
                i = new Intent();
                i.putExtra("task", task);
                setResult(RESULT_OK, i);
                ViewWageActivity.this.finish();
                break;
            default:
                // no task yet (not loaded, or its request failed)
                i = new Intent();
                i.putExtra("task", task);
                setResult(RESULT_CANCELED, i);
                ViewWageActivity.this.finish();
                break;
        }
    }

    /**
     * A new interstitial is built and loaded on every tap and shown as soon as it loads.
     */
    private void showInterstitial() {
        try {
            final AdRequest adRequest = new AdRequest.Builder().build();
            final InterstitialAd interstitial = new InterstitialAd(ViewWageActivity.this);
            interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                     if (interstitial.isLoaded()) {
                        interstitial.show();
                    }
                }

                @Override
                public void onAdOpened() {
                    // Opening the interstitial is what marks an install task as done.
                    isClickedOnInterstitial = true;
                    isClicked = true;
                    super.onAdOpened();
                }

                @Override
                public void onAdClosed() {
                    // The result is set through onBackPressed before the flag is cleared; finish
                    // does not stop this method, so the reset still runs.
                    onBackPressed();
                    isClickedOnInterstitial = false;
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    isClickedOnInterstitial = false;
                    super.onAdFailedToLoad(errorCode);
                }
            });
            interstitial.setAdUnitId(Constant.fullScreenIds.getString(0));
            // An empty ad unit id skips loading and no ad is shown; an exception from reading the
            // id list is only logged.
            if (!interstitial.getAdUnitId().equals("")) {
                interstitial.loadAd(adRequest);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Banner 1 uses bannerIds index 0; banners 2 and 3 use indexes 1 and 2, so that array needs at
     * least three entries or the missing banners are skipped silently.
     */
    private void showBanner1(LinearLayout adViewLayout) {
        try {

            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            AdView adView;
            AdListener listener = new AdListener() {
                @Override
                public void onAdLoaded() {
                    isClickedOnBanner = true;
                }

                @Override
                public void onAdClosed() {
                    onBackPressed();
                    isClickedOnBanner = false;
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    isClickedOnBanner = false;
                }

                @Override
                public void onAdOpened() {
                    isClickedOnBanner = true;
                    // Opening any banner also sets isClicked, so a banner click completes an
                    // install task.
                    isClicked = true;
                }

                @Override
                public void onAdLeftApplication() {
                    isClickedOnBanner = true;
                }
            };
            // Create an ad.
            adView = new AdView(this);
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId(Constant.bannerIds.getString(0));
            // The view is added even when no ad loads, so the slot stays in the layout.
            adViewLayout.addView(adView);
            if (!adView.getAdUnitId().equals("")) {
                adView.loadAd(adRequest);
            }
            adView.setAdListener(listener);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void showBanner2(LinearLayout adViewLayout) {
        try {

            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            AdView adView;
            AdListener listener = new AdListener() {
                @Override
                public void onAdLoaded() {
                    isClickedOnBanner = true;
                }

                @Override
                public void onAdClosed() {
                    onBackPressed();
                    isClickedOnBanner = false;
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    isClickedOnBanner = false;
                }

                @Override
                public void onAdOpened() {
                    isClickedOnBanner = true;
                    isClicked = true;
                }

                @Override
                public void onAdLeftApplication() {
                    isClickedOnBanner = true;
                }
            };
            // Create an ad.
            adView = new AdView(this);
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId(Constant.bannerIds.getString(1));
            adViewLayout.addView(adView);
            if (!adView.getAdUnitId().equals("")) {
                adView.loadAd(adRequest);
            }
            adView.setAdListener(listener);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void showBanner3(LinearLayout adViewLayout) {
        try {

            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            AdView adView;
            AdListener listener = new AdListener() {
                @Override
                public void onAdLoaded() {
                    isClickedOnBanner = true;
                }

                @Override
                public void onAdClosed() {
                    onBackPressed();
                    isClickedOnBanner = false;
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    isClickedOnBanner = false;
                }

                @Override
                public void onAdOpened() {
                    isClickedOnBanner = true;
                    isClicked = true;
                }

                @Override
                public void onAdLeftApplication() {
                    isClickedOnBanner = true;
                }
            };
            // Create an ad.
            adView = new AdView(this);
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId(Constant.bannerIds.getString(2));
            adViewLayout.addView(adView);
            if (!adView.getAdUnitId().equals("")) {
                adView.loadAd(adRequest);
            }
            adView.setAdListener(listener);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Loads one rewarded video from videoIds index 0 and shows it as soon as it is loaded.
     */
    private void showVideoAds(){
        try {
            // Use an activity context to get the rewarded video instance.

            final RewardedVideoAd mAd = MobileAds.getRewardedVideoAdInstance(this);
            mAd.loadAd(Constant.videoIds.getString(0), new AdRequest.Builder().build());
            mAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
                @Override
                public void onRewardedVideoAdLoaded() {
                    if (mAd.isLoaded()) {
                        mAd.show();
                    }
                }

                @Override
                public void onRewardedVideoAdOpened() {

                }

                @Override
                public void onRewardedVideoStarted() {

                }

                @Override
                public void onRewardedVideoAdClosed() {
                    // The watched flag is cleared here so a later close without a reward is not
                    // taken as watched.
                    if (isVideoWatched) {
                        isVideoWatched = false;
                        video_status = "1";
                        onBackPress();
                    } else {
                        video_status = "0";
                        onBackPress();
                    }
                    isClickedOnVideo = false;
                }

                @Override
                public void onRewarded(RewardItem rewardItem) {
                    // The reward callback marks the video as watched and leaves with RESULT_OK at
                    // once.
                    isVideoWatched = true;
                    isClickedOnVideo = false;
                    onBackPress();
                }

                @Override
                public void onRewardedVideoAdLeftApplication() {

                }

                @Override
                public void onRewardedVideoAdFailedToLoad(int errorCode) {
                    // A failed load leaves with RESULT_CANCELED.
                    isVideoWatched = false;
                    onBackPress();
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
