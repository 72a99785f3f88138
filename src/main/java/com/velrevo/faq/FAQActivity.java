/*
 * Shows a list of FAQ entries fetched from the server. onCreate sets up one banner ad, the header
 * and a toolbar whose navigation closes the screen, then posts the user id to the FAQ endpoint
 * behind a progress dialog. Gson parses the reply into FAQItem. When the reply holds entries,
 * FAQAdapter binds each entry's title and answer to a recycled row; failures and empty replies
 * show the "no item found" text instead.
 */
package com.velrevo.faq;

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
 * Lists the questions and answers the server holds as FAQ.
 */
public class FAQActivity extends AppCompatActivity {

    /**
     * Both views are assigned in onCreate before the request starts, and the response callbacks
     * use them to show either the list or the empty text.
     */
    private ListView listView;
    private TextView txtNoItemFound;

    private void initAds() {
        ImageView imageView = findViewById(R.id.imageView);
        // When ads are marked clickable the image is hidden; otherwise it is visible.
        if (Constant.isAdsClickable) {
            imageView.setVisibility(View.INVISIBLE);
        } else {
            imageView.setVisibility(View.VISIBLE);
        }
        // The empty listener still makes the image clickable, so while it is visible it takes taps
        // without acting on them.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        try {
            AdRequest adRequest = new AdRequest.Builder().build();
            AdView adView = new AdView(FAQActivity.this);
            adView.setAdSize(AdSize.BANNER);
            // Uses the first id in Constant.bannerIds. If that lookup throws, the catch logs the
            // error and no banner is added.
            adView.setAdUnitId(Constant.bannerIds.getString(0));
            if (adView.getAdSize() != null || adView.getAdUnitId() != null)
                adView.loadAd(adRequest);
            LinearLayout linearLayout = findViewById(R.id.adView);
            linearLayout.addView(adView);
            // Mirrors whether an ad overlay is open in the shared Constant.isClickedOnFullScreen
            // flag.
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
        setContentView(R.layout.activity_faq);

        // initAds runs after setContentView because it looks up views in this layout.
        initAds();

        TextView txtBalance = findViewById(R.id.txtBalance);
        txtBalance.setTypeface(Constant.font, Typeface.NORMAL);
        // Shows the balance held in Constant when the screen opens; nothing in this activity
        // refreshes it.
        txtBalance.setText(Constant.balance);

        TextView txtName = findViewById(R.id.txtName);
        txtName.setTypeface(Constant.font, Typeface.NORMAL);

        Toolbar toolbar = findViewById(R.id.toolbar);
        // The title is cleared so the toolbar shows no title text. The up arrow enabled below is
        // handled by the navigation listener, which calls finish.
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
        // The empty text starts hidden and is shown only by the response or error handlers.
        txtNoItemFound.setVisibility(View.GONE);

        listView = findViewById(R.id.listView);

        // getFAQ is called last, after listView and txtNoItemFound are assigned, because its
        // callbacks use both.
        getFAQ(DataAPI.API_FAQ);
    }

    private void getFAQ(String url) {
        // The progress dialog covers the screen until a reply or an error arrives, and both
        // callbacks dismiss it.
        final Dialog progressDialog = new Dialog(FAQActivity.this, android.R.style.Theme_Translucent);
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
                // After a network failure the list stays empty, so the empty text is shown along
                // with the generic error alert.
                txtNoItemFound.setVisibility(View.VISIBLE);
                Constant.showAlertDialog(FAQActivity.this, Constant.exceptionErrorTitle, Constant.exceptionErrorMessage);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The only form field is the user id from Constant.
                params.put("user_id", Constant.userId);
                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };
        // A 0 ms initial timeout with Volley's default retry count and backoff multiplier.
        strReq.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue requestQueue = Constant.getRequestQueue(FAQActivity.this);
        requestQueue.add(strReq);
    }

    private void parseJSONResponse(String response) {
        try {
            // Gson returns null for an empty reply. A null status or content makes the checks
            // below throw, and the catch turns that into the empty text plus the alert.
            FAQItem faqItem = new Gson().fromJson(response, FAQItem.class);

            // The list is shown only for a "success" answer with at least one entry; anything
            // else shows the "no item found" text.
            if (faqItem != null && faqItem.status.equals("success") && faqItem.content.size() > 0) {
                // Each successful reply sets a fresh adapter, which replaces any earlier one.
                listView.setAdapter(new FAQAdapter(faqItem.content));
                txtNoItemFound.setVisibility(View.GONE);
            } else {
                txtNoItemFound.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            txtNoItemFound.setVisibility(View.VISIBLE);
            e.printStackTrace();
            Constant.showAlertDialog(FAQActivity.this, Constant.exceptionErrorTitle, Constant.exceptionErrorMessage);
        }
    }

    /**
     * Adapts the parsed entry list to ListView rows. It keeps the list it is given, looks entries
     * up by position, and uses the position as the item id.
     */
    private class FAQAdapter extends BaseAdapter {

        private ArrayList<FAQItem.Content> dataArrayList;

        FAQAdapter(ArrayList<FAQItem.Content> dataArrayList) {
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
            // A row is inflated only when ListView has none to recycle. The holder stored in the
            // tag keeps the looked-up TextViews, with their fonts already set, so a recycled row
            // only needs new text.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.list_item_faq, parent, false);

                viewHolder = new ViewHolder();
                viewHolder.txtTitle = convertView.findViewById(R.id.txtTitle);
                viewHolder.txtTitle.setTypeface(Constant.font, Typeface.BOLD);
                viewHolder.txtAnswer = convertView.findViewById(R.id.txtAnswer);
                viewHolder.txtAnswer.setTypeface(Constant.font, Typeface.NORMAL);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Text is set on every call because a recycled row still shows the entry it last held.
            viewHolder.txtTitle.setText(dataArrayList.get(position).title);
            viewHolder.txtAnswer.setText(dataArrayList.get(position).answer);
            return convertView;
        }
    }

    /**
     * Holds one row's title and answer views so getView can skip findViewById when a row is
     * reused.
     */
    private class ViewHolder {
        private TextView txtTitle, txtAnswer;
    }
}
