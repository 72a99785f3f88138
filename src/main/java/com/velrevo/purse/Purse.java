/*
 * Wallet screen: shows the cached Constant.balance at once, then POSTs the user id to the wallet
 * endpoint behind a progress dialog. On reply it stores any returned balance in Constant.balance,
 * refreshes both balance labels and shows any server message. onCreate must find the three text
 * views before getWallet runs, because the response handler writes to them. Network errors and
 * unparseable replies both end in the same generic alert. A banner ad is added in code, and its
 * open and close events toggle a shared Constant flag.
 */
package com.velrevo.purse;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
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
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The wallet: asks the server for the user's balance and shows it with the server's message.
 */
public class Purse extends AppCompatActivity {

    private TextView txtBalance, txtWalletBalance, txtWalletMessage;

    /**
     * Sets up the overlay image and the banner ad; failures are swallowed so the screen still
     * opens without a banner.
     */
    private void initAds() {
        ImageView imageView = findViewById(R.id.imageView);
        // Hidden when ads may be clicked, shown otherwise; the do-nothing click listener makes the
        // image clickable, so taps on it are consumed without effect.
        if (Constant.isAdsClickable) {
            imageView.setVisibility(View.INVISIBLE);
        } else {
            imageView.setVisibility(View.VISIBLE);
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Any exception here, for example if reading Constant.bannerIds fails, is printed and
        // skipped, leaving the ad container empty.
        try {
            AdRequest adRequest = new AdRequest.Builder().build();
            AdView adView = new AdView(Purse.this);
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId(Constant.bannerIds.getString(0));
            if (adView.getAdSize() != null || adView.getAdUnitId() != null)
                adView.loadAd(adRequest);
            LinearLayout linearLayout = findViewById(R.id.adView);
            linearLayout.addView(adView);
            // Constant.isClickedOnFullScreen is true from the moment the banner opens its ad until
            // that ad is closed.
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purse);

        initAds();

        txtBalance = findViewById(R.id.txtBalance);
        txtBalance.setTypeface(Constant.font, Typeface.NORMAL);
        // Shows the last known balance until the wallet reply replaces it.
        txtBalance.setText(Constant.balance);

        TextView txtName = findViewById(R.id.txtName);
        txtName.setTypeface(Constant.font, Typeface.NORMAL);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        txtWalletBalance = findViewById(R.id.txtWalletBalance);
        txtWalletBalance.setTypeface(Constant.font, Typeface.BOLD);
        txtWalletBalance.setText(Constant.balance);

        txtWalletMessage = findViewById(R.id.txtWalletMessage);
        txtWalletMessage.setTypeface(Constant.font, Typeface.NORMAL);

        getWallet(DataAPI.API_WALLET);
    }

    private void getWallet(String url) {
        // A full-screen, translucent, untitled dialog with a transparent window background, so
        // only the custom layout's content covers the screen while the request runs. Whether back
        // cancels it follows Constant.isDialogCancelable.
        final Dialog progressDialog = new Dialog(Purse.this, android.R.style.Theme_Translucent);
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
                parseJSONResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Constant.showAlertDialog(Purse.this, Constant.exceptionErrorTitle, Constant.exceptionErrorMessage);
            }
        }) {
            // Volley calls getParams to build the POST body, form-encoded to match the content
            // type below; only user_id is sent.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", Constant.userId);
                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };
        // An initial timeout of 0 ms with Volley's default retry count and backoff multiplier.
        strReq.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue requestQueue = Constant.getRequestQueue(Purse.this);
        requestQueue.add(strReq);
    }

    /**
     * Expects a JSON object such as {"balance":"150","message":"..."}: both balance labels then
     * show 150 and the message label gets the text. Without "message", the label keeps its
     * previous text.
     */
    private void parseJSONResponse(String response) {
        try {
            JSONObject object = new JSONObject(response);
            // A response without "balance" keeps the balance already known.
            Constant.balance = object.has("balance") ? object.getString("balance") : Constant.balance;
            txtBalance.setText(Constant.balance);
            txtWalletBalance.setText(Constant.balance);

            if (object.has("message")) {
                txtWalletMessage.setText(object.getString("message"));
            }
        } catch (Exception e) {
            // Malformed or non-object JSON lands here and gets the same alert as a network error.
            e.printStackTrace();
            Constant.showAlertDialog(Purse.this, Constant.exceptionErrorTitle, Constant.exceptionErrorMessage);
        }
    }
}
