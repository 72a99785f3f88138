/*
 * Shows the user's notifications fetched from the server. onCreate adds one banner ad, fills the
 * balance header, wires a toolbar whose navigation closes the screen, and then posts the user id
 * to the notification endpoint while a progress dialog is up. The reply is parsed by Gson into
 * NotificationItem. If it carries entries, NotificationAdapter binds each notification's text to a
 * recycled row; errors, bad replies and empty lists show the "no item found" text.
 */
package com.velrevo.notification;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Lists the notifications the server holds for the user.
 */
public class NotificationActivity extends AppCompatActivity {

    /**
     * Assigned in onCreate before the request is sent, because the response and error callbacks
     * switch between the list and the empty text.
     */
    private ListView listView;
    private TextView txtNoItemFound;

    private void initAds() {
        ImageView imageView = findViewById(R.id.imageView);
        // The image is hidden when Constant.isAdsClickable is true and visible otherwise.
        if (Constant.isAdsClickable) {
            imageView.setVisibility(View.INVISIBLE);
        } else {
            imageView.setVisibility(View.VISIBLE);
        }
        // Registering even this empty listener makes the image clickable, so while it is visible
        // it takes taps and does nothing with them.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        try {
            AdRequest adRequest = new AdRequest.Builder().build();
            AdView adView = new AdView(NotificationActivity.this);
            adView.setAdSize(AdSize.BANNER);
            // The banner uses the first id in Constant.bannerIds. If that read throws, the
            // exception is printed and the banner is never attached.
            adView.setAdUnitId(Constant.bannerIds.getString(0));
            if (adView.getAdSize() != null || adView.getAdUnitId() != null)
                adView.loadAd(adRequest);
            LinearLayout linearLayout = findViewById(R.id.adView);
            linearLayout.addView(adView);
            // Keeps the shared Constant.isClickedOnFullScreen flag true while an ad overlay is
            // open and false after it closes.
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
        setContentView(R.layout.activity_notification);

        // Ads are set up right after the layout is inflated, since initAds finds its views there.
        initAds();

        TextView txtBalance = findViewById(R.id.txtBalance);
        txtBalance.setTypeface(Constant.font, Typeface.NORMAL);
        // The balance comes from Constant as it stands when the screen opens; this activity never
        // updates it.
        txtBalance.setText(Constant.balance);

        TextView txtName = findViewById(R.id.txtName);
        txtName.setTypeface(Constant.font, Typeface.NORMAL);

        Toolbar toolbar = findViewById(R.id.toolbar);
        // The title text is emptied, and the up arrow enabled below ends the activity through the
        // navigation listener.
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

        txtNoItemFound = findViewById(R.id.txtNoItemFound);
        txtNoItemFound.setTypeface(Constant.font, Typeface.BOLD);
        // Hidden at start; only the reply or error handling makes it visible.
        txtNoItemFound.setVisibility(View.GONE);

        listView = findViewById(R.id.listView);

        // The request is made last, once both views the callbacks need are assigned.
        getNotification(DataAPI.API_NOTIFICATION);
    }

    private void getNotification(String url) {
        // This dialog shows while the request runs; the success and error callbacks both dismiss
        // it before doing anything else.
        final Dialog progressDialog = new Dialog(NotificationActivity.this, android.R.style.Theme_Translucent);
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
                // A failed request leaves the list without an adapter, so the empty text and the
                // generic error alert are shown.
                txtNoItemFound.setVisibility(View.VISIBLE);
                Constant.showAlertDialog(NotificationActivity.this, Constant.exceptionErrorTitle, Constant.exceptionErrorMessage);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The user id from Constant is the only field posted.
                params.put("user_id", Constant.userId);
                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };
        // Volley's default retry count and backoff multiplier, with an initial timeout of 0 ms.
        strReq.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue requestQueue = Constant.getRequestQueue(NotificationActivity.this);
        requestQueue.add(strReq);
    }

    private void parseJSONResponse(String response) {
        try {
            // An empty reply makes Gson return null. A null status or content list makes the
            // condition below throw, which lands in the catch: empty text plus the alert.
            NotificationItem notificationItem = new Gson().fromJson(response, NotificationItem.class);

            // The list is shown only for a "success" answer with at least one entry; anything
            // else shows the "no item found" text.
            if (notificationItem != null && notificationItem.status.equals("success") && notificationItem.content.size() > 0) {
                // Every successful reply installs a new adapter over the newly parsed list.
                listView.setAdapter(new NotificationAdapter(notificationItem.content));
                txtNoItemFound.setVisibility(View.GONE);
            } else {
                txtNoItemFound.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            txtNoItemFound.setVisibility(View.VISIBLE);
            e.printStackTrace();
            Constant.showAlertDialog(NotificationActivity.this, Constant.exceptionErrorTitle, Constant.exceptionErrorMessage);
        }
    }

    /**
     * Feeds the parsed notifications to the ListView. It holds the given list by reference, and
     * getItemId just returns the position.
     */
    private class NotificationAdapter extends BaseAdapter {

        private ArrayList<NotificationItem.Content> dataArrayList;

        NotificationAdapter(ArrayList<NotificationItem.Content> dataArrayList) {
            this.dataArrayList = dataArrayList;
        }

        @Override
        public int getCount() {
            return dataArrayList.size();
        }

        @Override
        public Object getItem(int position) {
            return dataArrayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A row is inflated only when none is offered for reuse. Its holder, saved as the tag,
            // keeps the TextView with its font already applied for later reuse.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.list_item_notification, parent, false);

                viewHolder = new ViewHolder();
                viewHolder.txtNotification = convertView.findViewById(R.id.txtNotification);
                viewHolder.txtNotification.setTypeface(Constant.font, Typeface.NORMAL);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // The text is always reset, since a reused row still holds its previous notification.
            viewHolder.txtNotification.setText(dataArrayList.get(position).notification);
            return convertView;
        }
    }

    /**
     * Caches the one TextView of a row so reused rows skip findViewById.
     */
    private class ViewHolder {
        private TextView txtNotification;
    }
}
