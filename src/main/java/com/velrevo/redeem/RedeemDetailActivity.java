/*
 * Shows a list of point-transfer options fetched from a server for the current user, either the
 * international or the domestic set depending on the launching intent, and lets the user open
 * RedeemActivity for one of them. onCreate reads the extras, sets up views and ads, then starts
 * getDetail with the chosen endpoint, and pull-to-refresh repeats the same request. getDetail
 * posts user_id off the UI thread, then hands the body to parseJSONResponse, which updates the
 * shared Constant.balance and, for a successful non-empty reply, installs a TransferPointAdapter.
 * When a launched screen returns, the balance text is re-read from Constant.
 */
package com.velrevo.redeem;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velrevo.Constant;
import com.velrevo.DataAPI;
import com.velrevo.R;
import com.velrevo.ssl.DataLoader;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class RedeemDetailActivity extends AppCompatActivity {

    private ListView listView;
    private TextView txtBalance, txtNoItemFound;

    /**
     * Starts as an empty item and is replaced by whatever Gson builds from each response, so it
     * always reflects the latest fetch.
     */
    private RedeemItem redeemItem = new RedeemItem();
    /**
     * Chooses both the endpoint (API_EXCHANGE or API_DOMESTIC_EXCHANGE) and the "1"/"0"
     * isInternational extra passed on row clicks; it stays false unless the extras say otherwise.
     */
    private boolean isInternational = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_point_detail);

        initAds();

        // Used as the title only when no "name" extra is supplied.
        String name = "International Transfer";
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("name")) {
                name = bundle.getString("name");
                // The type is read only when a "name" extra exists, and only the exact string
                // "international" selects the international list.
                isInternational = bundle.getString("type").equals("international");
            }
        }

        txtBalance = findViewById(R.id.txtBalance);
        txtBalance.setTypeface(Constant.font, Typeface.NORMAL);
        txtBalance.setText(Constant.balance);
        TextView txtName = findViewById(R.id.txtName);
        txtName.setTypeface(Constant.font, Typeface.NORMAL);
        txtName.setText(name);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        // A tap anywhere on the toolbar closes the screen, the same as the navigation icon below.
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // no item found
        txtNoItemFound = findViewById(R.id.txtNoItemFound);
        txtNoItemFound.setTypeface(Constant.font, Typeface.BOLD);
        txtNoItemFound.setVisibility(View.GONE);
        // The same text covers both a failed request and an empty or unsuccessful reply, since
        // parseJSONResponse shows it in both cases.
        txtNoItemFound.setText("Something went wrong. Cant Reached to the server\nPull down to Refresh!!!");

        listView = findViewById(R.id.listView);

        // swipe refresh layout
        final SwipeRefreshLayout swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        // Set false again in onRefresh, so the swipe spinner never stays on; the progress dialog
        // from getDetail is the loading indicator instead.
        swipeRefreshLayout.setRefreshing(false);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefreshLayout.setRefreshing(false);
                // Mirrors the initial load at the end of onCreate, so a refresh always hits the
                // same endpoint as the first request.
                if (isInternational) {
                    if (Constant.isNetworkAvailable(RedeemDetailActivity.this)) {
                        new getDetail().execute(DataAPI.API_EXCHANGE);
                    } else {
                        Constant.showAlertDialog(RedeemDetailActivity.this, Constant.internetErrorTitle, Constant.internetErrorMessage);
                    }
                } else {
                    if (Constant.isNetworkAvailable(RedeemDetailActivity.this)) {
                        new getDetail().execute(DataAPI.API_DOMESTIC_EXCHANGE);
                    } else {
                        Constant.showAlertDialog(RedeemDetailActivity.this, Constant.internetErrorTitle, Constant.internetErrorMessage);
                    }
                }
            }
        });

        // The first load runs once per creation; without a network only the alert is shown and the
        // list stays empty until a refresh.
        if (isInternational) {
            if (Constant.isNetworkAvailable(this)) {
                new getDetail().execute(DataAPI.API_EXCHANGE);
            } else {
                Constant.showAlertDialog(this, Constant.internetErrorTitle, Constant.internetErrorMessage);
            }
        } else {
            if (Constant.isNetworkAvailable(this)) {
                new getDetail().execute(DataAPI.API_DOMESTIC_EXCHANGE);
            } else {
                Constant.showAlertDialog(this, Constant.internetErrorTitle, Constant.internetErrorMessage);
            }
        }
    }

    private void initAds() {
        ImageView imageView = findViewById(R.id.imageView);
        // The placeholder image is hidden when ads are clickable and shown over the ad area
        // otherwise.
        if (Constant.isAdsClickable) {
            imageView.setVisibility(View.INVISIBLE);
        } else {
            imageView.setVisibility(View.VISIBLE);
        }
        // An empty listener still makes the image clickable, so it absorbs taps instead of letting
        // them reach the ad beneath.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Everything ad-related sits in one try, so if reading the first banner id throws, addView
        // is never reached and the screen simply has no banner.
        try {
            AdRequest adRequest = new AdRequest.Builder().build();
            AdView adView = new AdView(this);
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId(Constant.bannerIds.getString(0));
            if (adView.getAdSize() != null || adView.getAdUnitId() != null)
                adView.loadAd(adRequest);
            ((LinearLayout) findViewById(R.id.adView)).addView(adView);

            // Keeps the shared Constant.isClickedOnFullScreen flag true only between the ad
            // opening and closing, so other code reading it can tell an ad is in front.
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
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    /**
     * Runs on the UI thread from onPostExecute and touches views directly, so it must not be
     * called from the background task.
     */
    private void parseJSONResponse(String jsonResp) {
        try {
            JSONObject responseObj = new JSONObject(jsonResp);
            // A missing "balance" key keeps the old value; for example a reply without it leaves
            // "250" on screen if that was the last known balance.
            Constant.balance = responseObj.has("balance") ? responseObj.getString("balance") : Constant.balance;
            txtBalance.setText(Constant.balance);

            Gson gson = new Gson();
            redeemItem = gson.fromJson(jsonResp, RedeemItem.class);

            // The null check comes first so the later field reads are skipped for a null result;
            // any exception thrown here is caught below and also shows the error text plus an
            // alert.
            if (redeemItem != null && redeemItem.content.size() > 0 && redeemItem.status.equals("success")) {
                setAdapter();
                txtNoItemFound.setVisibility(View.GONE);
            } else {
                txtNoItemFound.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            txtNoItemFound.setVisibility(View.VISIBLE);
            e.printStackTrace();
            Constant.showAlertDialog(this, Constant.exceptionErrorTitle, Constant.exceptionErrorMessage);
        }
    }

    private void setAdapter() {
        // The adapter holds the content list of the current redeemItem, so each successful fetch
        // swaps in a new adapter rather than updating the old one.
        TransferPointAdapter transferPointAdapter = new TransferPointAdapter(redeemItem.content);
        listView.setAdapter(transferPointAdapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Re-reads the shared balance whenever any started activity returns, whatever the
            // request code, so a value changed elsewhere shows up here.
            txtBalance.setText(Constant.balance);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Binds each RedeemItem.Content to a row with a styled name and a rate line, and turns a row
     * tap into the RedeemActivity launch.
     */
    private class TransferPointAdapter extends BaseAdapter {

        private ArrayList<RedeemItem.Content> dataArrayList;

        TransferPointAdapter(ArrayList<RedeemItem.Content> dataArrayList) {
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
            // Positions serve as ids, so ids are stable only until the adapter is replaced by the
            // next fetch.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Rows are inflated and their views looked up only once; recycled rows get their
            // ViewHolder back from the tag set below.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.list_item_transfer_point, parent, false);

                viewHolder = new ViewHolder();
                viewHolder.linearLayout = convertView.findViewById(R.id.linearLayout);
                viewHolder.txtName = convertView.findViewById(R.id.txtName);
                viewHolder.txtName.setTypeface(Constant.font, Typeface.BOLD);
                viewHolder.txtRate = convertView.findViewById(R.id.txtRate);
                viewHolder.txtRate.setTypeface(Constant.font, Typeface.BOLD);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            String name = dataArrayList.get(position).name;
            // Matching is case-insensitive and the first matching keyword wins; names matching
            // none are passed to Html.fromHtml as they are.
            if (dataArrayList.get(position).name.toLowerCase().contains("paytm"))
                name = "<font color='#052C72'>Pay</font><font color='#01BAF2'>tm</font>";
            else if (dataArrayList.get(position).name.toLowerCase().contains("bitcoin"))
                name = "<font color='#F8A84E'>฿</font><font color='#374345'>bitcoin</font>";
            else if (dataArrayList.get(position).name.toLowerCase().contains("netteller"))
                name = "<font color='#83BA3B'>Neteller</font>";
            else if (dataArrayList.get(position).name.toLowerCase().contains("paypal"))
                name = "<font color='#003087'>Pay</font><font color='#32B5ED'>Pal</font>";
            else if (dataArrayList.get(position).name.toLowerCase().contains("skrill"))
                name = "<font color='#862165'>Skrill</font>";
            else if (dataArrayList.get(position).name.toLowerCase().contains("perfectmoney"))
                name = "<font color='#D13040'>Perfect </font><font color='#D13040'>Money</font>";
            viewHolder.txtName.setText(Html.fromHtml(name));
            // For rate 1, currency "USD" and point 1000 the line reads "1 USD = 1000 " followed by
            // Constant.incomeType.
            viewHolder.txtRate.setText(dataArrayList.get(position).rate + " " + dataArrayList.get(position).currency + " = " + dataArrayList.get(position).point + " " + Constant.incomeType);

            // The listener is reset on every bind so a recycled row opens the item at its current
            // position, not the one it was first built for.
            viewHolder.linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(RedeemDetailActivity.this, RedeemActivity.class);
                    intent.putExtra("isTransferRequest", true);
                    if (isInternational) {
                        intent.putExtra("isInternational", "1");
                    } else {
                        intent.putExtra("isInternational", "0");
                    }
                    // The raw name from the server is sent, not the styled HTML shown in the row.
                    intent.putExtra("name", dataArrayList.get(position).name);
                    intent.putExtra("rate", dataArrayList.get(position).rate);
                    intent.putExtra("point", dataArrayList.get(position).point);
                    intent.putExtra("charge", dataArrayList.get(position).charge);
                    intent.putExtra("charge_type", dataArrayList.get(position).charge_type);
                    intent.putExtra("currency", dataArrayList.get(position).currency);
                    intent.putExtra("min_point", dataArrayList.get(position).min_point);
                    intent.putExtra("max_point", dataArrayList.get(position).max_point);
                    intent.putExtra("app_icon", dataArrayList.get(position).app_icon);
                    intent.putExtra("app_link", dataArrayList.get(position).app_link);
                    // Request code 100 is not checked on return; onActivityResult only refreshes
                    // the balance.
                    startActivityForResult(intent, 100);
                }
            });

            return convertView;
        }
    }

    /**
     * Caches a row's views so getView avoids repeated findViewById calls when rows are recycled.
     */
    private class ViewHolder {
        private TextView txtName, txtRate;
        private LinearLayout linearLayout;
    }

    /**
     * Fetches one list; each refresh or initial load creates a new instance, because an AsyncTask
     * may be executed only once.
     */
    private class getDetail extends AsyncTask<String, Void, Boolean> {
        private String responseString;
        private Dialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A translucent full-screen dialog covers the list while the request runs and is
            // dismissed in onPostExecute whatever the result.
            progressDialog = new Dialog(RedeemDetailActivity.this, android.R.style.Theme_Translucent);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.custom_progress_dialog);
            // Whether the user can dismiss the wait dialog is decided globally by
            // Constant.isDialogCancelable.
            progressDialog.setCancelable(Constant.isDialogCancelable);
            progressDialog.show();
            TextView txtPleaseWait = progressDialog.findViewById(R.id.txtPleaseWait);
            txtPleaseWait.setTypeface(Constant.font, Typeface.BOLD);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            boolean executeResult = false;
            try {
                List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(1);
                nameValuePair.add(new BasicNameValuePair("user_id", Constant.userId));

                DataLoader dataLoader = new DataLoader();
                // The response comes from secureLoadData, called with the URL and the single
                // user_id pair, so any new form field has to be added to nameValuePair before this
                // call.
                HttpResponse httpResponse = dataLoader.secureLoadData(params[0], nameValuePair);

                HttpEntity httpEntity = httpResponse.getEntity();
                // Any response carrying a body counts as success here; whether the content is
                // usable is decided later from the JSON "status" field.
                if (httpEntity != null) {
                    responseString = EntityUtils.toString(httpResponse.getEntity());
                    executeResult = true;
                }
            } catch (Exception e) {
                // Any failure, from the network or from reading the body, leads to the internet
                // error alert in onPostExecute.
                executeResult = false;
            }
            return executeResult;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Dismissed before parsing, so an alert raised by parseJSONResponse is not hidden
            // behind the progress dialog.
            progressDialog.dismiss();
            if (result) {
                parseJSONResponse(responseString);
            } else {
                Constant.showAlertDialog(RedeemDetailActivity.this, Constant.internetErrorTitle, Constant.internetErrorMessage);
            }
        }
    }
}
