/*
 * Home screen of feature tiles. Each tile gets the shared Constant.font, and its icon is sized as
 * a fraction of Constant.screenWidth. Most tiles start a feature screen for result and then show
 * an interstitial ad; the check-in tile only shows the ad. The invite tile fetches a share message
 * over Volley, and the rate tile opens the store page. The balance text is read from
 * Constant.balance on creation and again whenever any launched screen returns. A banner ad is
 * added under R.id.adView, and its listener keeps Constant.isClickedOnFullScreen in step with the
 * ad's full-screen state. Leaving the screen takes two back presses within TIME_INTERVAL.
 */
package com.velrevo;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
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
import com.velrevo.dice.DiceActivity;
import com.velrevo.faq.FAQActivity;
import com.velrevo.logo.LogoActivity;
import com.velrevo.notification.NotificationActivity;
import com.velrevo.number.LNActivity;
import com.velrevo.purse.Purse;
import com.velrevo.redeem.RedeemDetailActivity;
import com.velrevo.spinner.SpinnerActivity;
import com.velrevo.support.SupportActivity;
import com.velrevo.verify.VerifyActivity;
import com.velrevo.wage.WageActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Main extends AppCompatActivity {

    /**
     * Milliseconds allowed between two back presses for the second one to exit.
     */
    private static final int TIME_INTERVAL = 2000;
    private TextView txtBalance;
    /**
     * Time of the last back press that showed the toast. It starts at 0, so the first press always
     * shows the toast, because 0 + 2000 is far below the current time.
     */
    private long mBackPressed;

    private void initAds() {
        final ImageView imageView = findViewById(R.id.imageView);
        // The image is shown only while Constant.isAdsClickable is false.
        if (Constant.isAdsClickable) imageView.setVisibility(View.INVISIBLE);
        else imageView.setVisibility(View.VISIBLE);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        try {
            AdRequest adRequest = new AdRequest.Builder().build();
            final AdView adView = new AdView(Main.this);
            adView.setAdSize(AdSize.BANNER);
            // The unit id is the first entry of Constant.bannerIds. If reading it throws, the
            // catch below skips the rest of the setup, so no banner is added and the error is only
            // printed.
            adView.setAdUnitId(Constant.bannerIds.getString(0));
            if (adView.getAdSize() != null || adView.getAdUnitId() != null)
                adView.loadAd(adRequest);
            LinearLayout linearLayout = findViewById(R.id.adView);
            linearLayout.addView(adView);
            adView.setAdListener(new AdListener() {

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    // Stays true from the moment the banner's ad opens until onAdClosed resets it.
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        TextView txtName = findViewById(R.id.txtName);
        // Constant.font is loaded from assets by the splash screen's initData before this screen
        // opens.
        txtName.setTypeface(Constant.font, Typeface.BOLD);
        txtBalance = findViewById(R.id.txtBalance);
        txtBalance.setTypeface(Constant.font, Typeface.BOLD);
        txtBalance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Main.this, Purse.class);
                // Request codes differ between tiles (100, 101, 1001), but onActivityResult
                // ignores them, so each return refreshes the balance the same way.
                startActivityForResult(intent, 100);
                // The interstitial is requested right after the feature screen is started, for
                // every tile that calls showInterstitialAds.
                Constant.showInterstitialAds(Main.this);
            }
        });
        // Only the starting value. onActivityResult rewrites it from Constant.balance each time a
        // launched screen returns.
        txtBalance.setText(Constant.balance);

        initAds();

        LinearLayout layoutTodayOffer = findViewById(R.id.layoutTodayOffer);
        layoutTodayOffer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Main.this, WageActivity.class);
                startActivityForResult(intent, 100);
                Constant.showInterstitialAds(Main.this);
            }
        });
        ImageView imageViewTodayOffer = findViewById(R.id.imageViewTodayOffer);
        // The top row's icons are square, at a fifth of the screen width, e.g. 1080 / 5 = 216 px.
        // The lower tiles use a sixth, e.g. 1080 / 6 = 180 px.
        imageViewTodayOffer.getLayoutParams().width = Constant.screenWidth / 5;
        imageViewTodayOffer.getLayoutParams().height = Constant.screenWidth / 5;
        TextView txtTodayOffer = findViewById(R.id.txtTodayOffer);
        txtTodayOffer.setTypeface(Constant.font, Typeface.BOLD);
        TextView lblTodayOffer = findViewById(R.id.lblTodayOffer);
        lblTodayOffer.setTypeface(Constant.font, Typeface.BOLD);


        LinearLayout layoutCheckIn = findViewById(R.id.layoutCheckIn);
        layoutCheckIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This tile opens no screen; tapping it only requests an interstitial.
                Constant.showInterstitialAds(Main.this);
            }
        });
        ImageView imageViewCheckIn = findViewById(R.id.imageViewCheckIn);
        imageViewCheckIn.getLayoutParams().width = Constant.screenWidth / 5;
        imageViewCheckIn.getLayoutParams().height = Constant.screenWidth / 5;
        TextView txtCheckIn = findViewById(R.id.txtCheckIn);
        txtCheckIn.setTypeface(Constant.font, Typeface.BOLD);
        TextView lblCheckIn = findViewById(R.id.lblCheckIn);
        lblCheckIn.setTypeface(Constant.font, Typeface.BOLD);

        LinearLayout layoutVerify = findViewById(R.id.layoutVerify);
        layoutVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Main.this, VerifyActivity.class);
                startActivityForResult(intent, 100);
                Constant.showInterstitialAds(Main.this);
            }
        });
        ImageView imageViewVerify = findViewById(R.id.imageViewVerify);
        imageViewVerify.getLayoutParams().width = Constant.screenWidth / 5;
        imageViewVerify.getLayoutParams().height = Constant.screenWidth / 5;
        TextView txtVerify = findViewById(R.id.txtVerify);
        txtVerify.setTypeface(Constant.font, Typeface.BOLD);
        TextView lblVerify = findViewById(R.id.lblVerify);
        lblVerify.setTypeface(Constant.font, Typeface.BOLD);

        LinearLayout layoutInvite = findViewById(R.id.layoutInvite);
        layoutInvite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No screen is started here. The tap triggers a network request, and a share
                // chooser opens only if the reply carries a message.
                getShareMessage(DataAPI.API_SHARE_MESSAGE);
            }
        });
        ImageView imageViewInvite = findViewById(R.id.imageViewInvite);
        imageViewInvite.getLayoutParams().width = Constant.screenWidth / 5;
        imageViewInvite.getLayoutParams().height = Constant.screenWidth / 5;
        TextView txtInvite = findViewById(R.id.txtInvite);
        txtInvite.setTypeface(Constant.font, Typeface.BOLD);
        TextView lblInvite = findViewById(R.id.lblInvite);
        lblInvite.setTypeface(Constant.font, Typeface.BOLD);

        LinearLayout layoutRedeem = findViewById(R.id.layoutRedeem);
        layoutRedeem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Main.this, RedeemDetailActivity.class);
                // Redeem is the only tile that passes extras: name "Redeem" and type "domestic".
                intent.putExtra("name", "Redeem");
                intent.putExtra("type", "domestic");
                startActivityForResult(intent, 100);
                Constant.showInterstitialAds(Main.this);
            }
        });
        ImageView imageViewRedeem = findViewById(R.id.imageViewRedeem);
        imageViewRedeem.getLayoutParams().width = Constant.screenWidth / 6;
        imageViewRedeem.getLayoutParams().height = Constant.screenWidth / 6;
        TextView txtRedeem = findViewById(R.id.txtRedeem);
        txtRedeem.setTypeface(Constant.font, Typeface.BOLD);
        TextView lblRedeem = findViewById(R.id.lblRedeem);
        lblRedeem.setTypeface(Constant.font, Typeface.BOLD);

        LinearLayout layoutWheel = findViewById(R.id.layoutWheel);
        layoutWheel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Main.this, SpinnerActivity.class);
                startActivityForResult(intent, 101);
                Constant.showInterstitialAds(Main.this);
            }
        });
        ImageView imageViewWheel = findViewById(R.id.imageViewWheel);
        imageViewWheel.getLayoutParams().width = Constant.screenWidth / 6;
        imageViewWheel.getLayoutParams().height = Constant.screenWidth / 6;
        TextView txtWheel = findViewById(R.id.txtWheel);
        txtWheel.setTypeface(Constant.font, Typeface.BOLD);
        TextView lblWheel = findViewById(R.id.lblWheel);
        lblWheel.setTypeface(Constant.font, Typeface.BOLD);

        LinearLayout layoutDice = findViewById(R.id.layoutDice);
        layoutDice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Main.this, DiceActivity.class);
                startActivityForResult(intent, 100);
                Constant.showInterstitialAds(Main.this);
            }
        });
        ImageView imageViewDice = findViewById(R.id.imageViewDice);
        imageViewDice.getLayoutParams().width = Constant.screenWidth / 6;
        imageViewDice.getLayoutParams().height = Constant.screenWidth / 6;
        TextView txtDice = findViewById(R.id.txtDice);
        txtDice.setTypeface(Constant.font, Typeface.BOLD);
        TextView lblDice = findViewById(R.id.lblDice);
        lblDice.setTypeface(Constant.font, Typeface.BOLD);

        LinearLayout layoutLuckyNumber = findViewById(R.id.layoutLuckyNumber);
        layoutLuckyNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Main.this, LNActivity.class);
                startActivityForResult(intent, 1001);
                Constant.showInterstitialAds(Main.this);
            }
        });
        ImageView imageViewLuckyNumber = findViewById(R.id.imageViewLuckyNumber);
        imageViewLuckyNumber.getLayoutParams().width = Constant.screenWidth / 6;
        imageViewLuckyNumber.getLayoutParams().height = Constant.screenWidth / 6;
        TextView txtLuckyNumber = findViewById(R.id.txtLuckyNumber);
        txtLuckyNumber.setTypeface(Constant.font, Typeface.BOLD);
        TextView lblLuckyNumber = findViewById(R.id.lblLuckyNumber);
        lblLuckyNumber.setTypeface(Constant.font, Typeface.BOLD);

        LinearLayout layoutQuiz = findViewById(R.id.layoutQuiz);
        layoutQuiz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Main.this, LogoActivity.class);
                startActivityForResult(intent, 1001);
                Constant.showInterstitialAds(Main.this);
            }
        });
        ImageView imageViewQuiz = findViewById(R.id.imageViewQuiz);
        imageViewQuiz.getLayoutParams().width = Constant.screenWidth / 6;
        imageViewQuiz.getLayoutParams().height = Constant.screenWidth / 6;
        TextView txtQuiz = findViewById(R.id.txtQuiz);
        txtQuiz.setTypeface(Constant.font, Typeface.BOLD);
        TextView lblQuiz = findViewById(R.id.lblQuiz);
        lblQuiz.setTypeface(Constant.font, Typeface.BOLD);

        LinearLayout layoutRate = findViewById(R.id.layoutRate);
        layoutRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The store URL is built from this app's own package name. If no app can
                    // handle the view intent, startActivity throws and the error is only printed.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        ImageView imageViewRate = findViewById(R.id.imageViewRate);
        imageViewRate.getLayoutParams().width = Constant.screenWidth / 6;
        imageViewRate.getLayoutParams().height = Constant.screenWidth / 6;
        TextView txtRate = findViewById(R.id.txtRate);
        txtRate.setTypeface(Constant.font, Typeface.BOLD);
        TextView lblRate = findViewById(R.id.lblRate);
        lblRate.setTypeface(Constant.font, Typeface.BOLD);

        LinearLayout layoutNotification = findViewById(R.id.layoutNotification);
        layoutNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Main.this, NotificationActivity.class);
                startActivityForResult(intent, 1001);
                Constant.showInterstitialAds(Main.this);
            }
        });
        ImageView imageViewNotification = findViewById(R.id.imageViewNotification);
        imageViewNotification.getLayoutParams().width = Constant.screenWidth / 6;
        imageViewNotification.getLayoutParams().height = Constant.screenWidth / 6;
        TextView txtNotification = findViewById(R.id.txtNotification);
        txtNotification.setTypeface(Constant.font, Typeface.BOLD);
        TextView lblNotification = findViewById(R.id.lblNotification);
        lblNotification.setTypeface(Constant.font, Typeface.BOLD);

        LinearLayout layoutFaq = findViewById(R.id.layoutFaq);
        layoutFaq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Main.this, FAQActivity.class);
                startActivityForResult(intent, 1001);
                Constant.showInterstitialAds(Main.this);
            }
        });
        ImageView imageViewFaq = findViewById(R.id.imageViewFaq);
        imageViewFaq.getLayoutParams().width = Constant.screenWidth / 6;
        imageViewFaq.getLayoutParams().height = Constant.screenWidth / 6;
        TextView txtFaq = findViewById(R.id.txtFaq);
        txtFaq.setTypeface(Constant.font, Typeface.BOLD);
        TextView lblFaq = findViewById(R.id.lblFaq);
        lblFaq.setTypeface(Constant.font, Typeface.BOLD);

        LinearLayout layoutSupport = findViewById(R.id.layoutSupport);
        layoutSupport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Main.this, SupportActivity.class);
                startActivityForResult(intent, 1001);
                Constant.showInterstitialAds(Main.this);
            }
        });
        ImageView imageViewSupport = findViewById(R.id.imageViewSupport);
        imageViewSupport.getLayoutParams().width = Constant.screenWidth / 6;
        imageViewSupport.getLayoutParams().height = Constant.screenWidth / 6;
        TextView txtSupport = findViewById(R.id.txtSupport);
        txtSupport.setTypeface(Constant.font, Typeface.BOLD);
        TextView lblSupport = findViewById(R.id.lblSupport);
        lblSupport.setTypeface(Constant.font, Typeface.BOLD);
    }

    /**
     * Shows a full-screen translucent progress dialog and POSTs user_id to url. The dialog is
     * dismissed on both success and error before the reply is handled.
     */
    private void getShareMessage(String url) {
        final Dialog progressDialog = new Dialog(this, android.R.style.Theme_Translucent);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.custom_progress_dialog);
        // If Constant.isDialogCancelable lets the user dismiss the dialog early, the request still
        // completes, and a successful reply still opens the share chooser.
        progressDialog.setCancelable(Constant.isDialogCancelable);
        if (progressDialog.getWindow() != null)
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.show();
        TextView txtPleaseWait = progressDialog.findViewById(R.id.txtPleaseWait);
        txtPleaseWait.setTypeface(Constant.font, Typeface.BOLD);

        // The response and error callbacks dismiss the dialog, then either parse the reply or show
        // the exception dialog.
        StringRequest strReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                parseJSONResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Constant.showAlertDialog(Main.this, Constant.exceptionErrorTitle, Constant.exceptionErrorMessage);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The form body holds only user_id, taken from Constant.userId when Volley builds
                // the request.
                params.put("user_id", Constant.userId);
                return params;
            }

            @Override
            public String getBodyContentType() {
                // Matches the form-encoded body built from getParams.
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };
        // The first argument is the initial timeout in milliseconds. It is 0 here, while the retry
        // count and backoff multiplier keep Volley's defaults.
        strReq.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Requests go on the queue Constant.getRequestQueue returns for this context; no new queue
        // is built here.
        RequestQueue requestQueue = Constant.getRequestQueue(this);
        requestQueue.add(strReq);
    }

    private void parseJSONResponse(String result) {
        try {
            JSONObject responseObj = new JSONObject(result);
            String status = responseObj.getString("status");
            // A reply whose status is not "success", or that has no "message", does nothing at
            // all: no share sheet and no dialog.
            if (status.equals("success")) {
                if (responseObj.has("message")) {
                    String shareMessage = responseObj.getString("message");
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Share Via");
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                    // The chooser lets the user pick the app that sends the message, with "Share
                    // Via" as the subject extra.
                    startActivity(Intent.createChooser(sharingIntent, "Share via"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Constant.showAlertDialog(Main.this, Constant.exceptionErrorTitle, Constant.exceptionErrorMessage);
        }
    }

    @Override
    public void onBackPressed() {
        // Example: a press at t=10000 shows the toast and stores 10000. A press at 11500 exits,
        // since 12000 > 11500. A press at 12500 instead shows the toast again and stores 12500.
        if (mBackPressed + TIME_INTERVAL > System.currentTimeMillis()) {
            super.onBackPressed();
            return;
        } else {
            Toast.makeText(getBaseContext(), "Tap back button in order to exit", Toast.LENGTH_SHORT).show();
        }
        // Reached only on the toast branch, so each toast starts a new 2 s window.
        mBackPressed = System.currentTimeMillis();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs for every returning screen, whatever the request or result code. It shows whatever
        // Constant.balance holds at that moment.
        txtBalance.setText(Constant.balance);
        super.onActivityResult(requestCode, resultCode, data);
    }
}
