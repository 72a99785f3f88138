/*
 * Loads the user's redeem transfer history with a Volley POST, parses the JSON reply, and shows
 * each transfer as a ListView row built from HTML-styled text. onCreateView builds the views and
 * calls getHistory, whose response listener hands the body to parseJSONResponse. That method
 * updates the shared balance, sets the isWhatsApp flag and installs a new HistoryAdapter.
 * txtNoItemFound and listView are assigned in onCreateView before any request is sent, because the
 * parse step writes to both. A row's share layout passes its item to openWhatsApp, which first
 * checks that the package is installed.
 */
package com.velrevo.redeem;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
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

import org.json.JSONObject;

public class RedeemHistoryFragment extends Fragment {
    /**
     * Shown when the reply has no rows, has an error status or fails to parse, and hidden again
     * when rows arrive.
     */
    private TextView txtNoItemFound;
    private ListView listView;
    /**
     * Set from the last reply's isWhatsApp value and false until then; getView reads it for every
     * row, so the share layout is shown or hidden on all rows together.
     */
    private boolean isWhatsApp = false;

    /**
     * Sets up the overlay image and a banner ad inside the layout's adView container; if building
     * the banner throws, the exception is printed and the container is left without a banner.
     */
    private void initAds(View rootView) {
        ImageView imageView = rootView.findViewById(R.id.imageView);
        // INVISIBLE rather than GONE, so the image keeps its space in the layout while
        // Constant.isAdsClickable is true.
        if (Constant.isAdsClickable) {
            imageView.setVisibility(View.INVISIBLE);
        } else {
            imageView.setVisibility(View.VISIBLE);
        }
        // The empty listener makes the image clickable, so a tap landing on it is consumed and
        // reaches nothing beneath it.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        try {
            AdRequest adRequest = new AdRequest.Builder().build();
            AdView adView = new AdView(getActivity());
            adView.setAdSize(AdSize.BANNER);
            // If Constant.bannerIds has no first id this throws, and the catch skips adding the
            // banner.
            adView.setAdUnitId(Constant.bannerIds.getString(0));

            if (adView.getAdSize() != null || adView.getAdUnitId() != null) {
                adView.loadAd(adRequest);
            }
            LinearLayout linearLayout = rootView.findViewById(R.id.adView);
            linearLayout.addView(adView);
            // Keeps the shared Constant.isClickedOnFullScreen flag true from the moment the ad
            // opens until it is closed.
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

    /**
     * Inflates the history layout, sets up the empty-state text and pull-to-refresh, and sends the
     * first request. RedeemActivity.isInternational picks the endpoint: API_TRANSFER_HISTORY when
     * it is true, API_DOMESTIC_TRANSFER_HISTORY otherwise.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_transfer_point_history, container, false);
        initAds(rootView);
        txtNoItemFound = rootView.findViewById(R.id.txtNoItemFound);
        txtNoItemFound.setTypeface(Constant.font, Typeface.BOLD);
        // Hidden until a reply decides whether the list is empty.
        txtNoItemFound.setVisibility(View.GONE);
        txtNoItemFound.setText("No History Found");

        final SwipeRefreshLayout swipeRefreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setRefreshing(false);

        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // The swipe spinner is turned off at once because getHistory shows its own
                        // full-screen progress dialog.
                        swipeRefreshLayout.setRefreshing(false);
                        // Repeats the first load's endpoint choice and network check; with no
                        // network only an alert is shown, and the current list stays as it was.
                        if (RedeemActivity.isInternational) {
                            if (Constant.isNetworkAvailable(getActivity())) {
                                getHistory(DataAPI.API_TRANSFER_HISTORY);
                            } else {
                                Constant.showAlertDialog(getActivity(), Constant.internetErrorTitle, Constant.internetErrorMessage);
                            }
                        } else {
                            if (Constant.isNetworkAvailable(getActivity())) {
                                getHistory(DataAPI.API_DOMESTIC_TRANSFER_HISTORY);
                            } else {
                                Constant.showAlertDialog(getActivity(), Constant.internetErrorTitle, Constant.internetErrorMessage);
                            }
                        }
                    }
                }
        );

        // Assigned before the first getHistory call because parseJSONResponse sets this view's
        // adapter.
        listView = rootView.findViewById(R.id.listView);
        if (RedeemActivity.isInternational) {
            if (Constant.isNetworkAvailable(getActivity())) {
                getHistory(DataAPI.API_TRANSFER_HISTORY);
            } else {
                Constant.showAlertDialog(getActivity(), Constant.internetErrorTitle, Constant.internetErrorMessage);
            }
        } else {
            if (Constant.isNetworkAvailable(getActivity())) {
                getHistory(DataAPI.API_DOMESTIC_TRANSFER_HISTORY);
            } else {
                Constant.showAlertDialog(getActivity(), Constant.internetErrorTitle, Constant.internetErrorMessage);
            }
        }

        return rootView;
    }

    /**
     * Reads the reply body twice: org.json takes only the optional balance, then Gson maps the
     * whole body onto RedeemHistoryItem. The list is shown only when content is non-null and the
     * status equals success. Any other reply, and any exception, clears the adapter and shows the
     * empty text.
     */
    private void parseJSONResponse(String jsonResp) {
        try {
            JSONObject responseObj = new JSONObject(jsonResp);
            // balance is optional; when the key is absent the old Constant.balance is kept, but
            // the action bar is refreshed either way.
            if (responseObj.has("balance")) {
                Constant.balance = responseObj.getString("balance");
            }
            // Runs before the status check, so an error reply that still carries a balance updates
            // the action bar.
            RedeemActivity.setActionBarBalance();

            Gson gson = new Gson();
            RedeemHistoryItem transferPointHistoryItem = gson.fromJson(jsonResp, RedeemHistoryItem.class);
            // The comparison is exact and case-sensitive, so a status of Success leads to the
            // empty state. A null status throws here and is handled by the catch, which also shows
            // the error alert.
            if (transferPointHistoryItem != null && transferPointHistoryItem.content != null && transferPointHistoryItem.status.equals("success")) {
                HistoryAdapter historyAdapter = new HistoryAdapter(transferPointHistoryItem.content);
                listView.setAdapter(historyAdapter);
                // Only the string 1 turns the share layout on. A value of 0 or true turns it off,
                // and so does an absent key, which leaves the field at its empty-string
                // initializer.
                isWhatsApp = transferPointHistoryItem.isWhatsApp.equals("1");

                // An empty content array still counts as success: the adapter is set with zero
                // rows and the empty text is shown.
                if (transferPointHistoryItem.content.size() > 0) {
                    txtNoItemFound.setVisibility(View.GONE);
                } else {
                    txtNoItemFound.setVisibility(View.VISIBLE);
                }
            } else {
                listView.setAdapter(null);
                txtNoItemFound.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            // Malformed JSON, a null field used with equals, or any other failure clears the list
            // the same way an error status does, and then also alerts the user.
            listView.setAdapter(null);
            txtNoItemFound.setVisibility(View.VISIBLE);
            e.printStackTrace();
            Constant.showAlertDialog(getActivity(), Constant.exceptionErrorTitle, Constant.exceptionErrorMessage);
        }
    }

    /**
     * Shows a blocking progress dialog and queues a form-encoded POST of user_id and name to
     * apiPath. Both listeners dismiss the dialog first, so it closes whether the call succeeds or
     * fails.
     */
    private void getHistory(String apiPath) {

        final Dialog progressDialog = new Dialog(getActivity(), android.R.style.Theme_Translucent);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.custom_progress_dialog);
        // Constant.isDialogCancelable decides for every caller whether the user can back out of
        // the dialog.
        progressDialog.setCancelable(Constant.isDialogCancelable);
        if (progressDialog.getWindow() != null) {
            // The transparent background leaves only the custom progress layout visible over the
            // translucent theme.
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        progressDialog.show();

        TextView txtPleaseWait = progressDialog.findViewById(R.id.txtPleaseWait);
        txtPleaseWait.setTypeface(Constant.font, Typeface.BOLD);


        StringRequest strReq = new StringRequest(Request.Method.POST, apiPath, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                // The dialog is dismissed before parsing, so it is already closed if parsing shows
                // an alert.
                parseJSONResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                // A network or HTTP error leaves the current list and empty text untouched and
                // only shows the generic alert.
                Constant.showAlertDialog(getActivity(), Constant.exceptionErrorTitle, Constant.exceptionErrorMessage);
            }
        }) {
            // Body fields, sent form-encoded as getBodyContentType declares; the user id comes
            // from Constant and the name from RedeemActivity.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", Constant.userId);
                params.put("name", RedeemActivity.name);
                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };

        // Sets an initial timeout of 0 ms with Volley's default retry count and backoff
        // multiplier. Each retry adds the timeout times the multiplier, so a 0 timeout stays 0 on
        // every retry.
        strReq.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Uses the request queue shared through Constant.
        RequestQueue requestQueue = Constant.getRequestQueue(getActivity());
        requestQueue.add(strReq);
    }

    /**
     * Holds one row's views, so a recycled row skips the findViewById lookups and font setup done
     * on first inflation.
     */
    private class ViewHolder {
        private TextView txtHeader, txtTransactionID, txtDate, txtChargeAmount, txtAmount, txtStatus, txtCharge, txtFinalAmount, txtNumberMessage;
        private LinearLayout layoutWhatsApp;
        private ImageView imageViewWhatsApp;
    }

    /**
     * Wraps the content list of one reply; each successful reply gets a new adapter rather than an
     * update to this one.
     */
    private class HistoryAdapter extends BaseAdapter {
        private ArrayList<RedeemHistoryItem.Content> dataArrayList;

        HistoryAdapter(ArrayList<RedeemHistoryItem.Content> dataArrayList) {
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
            // The row position doubles as the id, because the items carry no numeric key.
            return position;
        }

        /**
         * Reuses convertView and its ViewHolder when one is given, then rewrites every field of
         * the row for its item, because a recycled row still holds the previous item's text and
         * visibility.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.list_item_transfer_point_history, parent, false);
                viewHolder = new ViewHolder();

                viewHolder.layoutWhatsApp = convertView.findViewById(R.id.layoutWhatsApp);

                viewHolder.txtNumberMessage = convertView.findViewById(R.id.txtNumberMessage);
                viewHolder.txtNumberMessage.setTypeface(Constant.font, Typeface.BOLD);

                viewHolder.txtHeader = convertView.findViewById(R.id.txtHeader);
                viewHolder.txtHeader.setTypeface(Constant.font, Typeface.BOLD);

                viewHolder.txtChargeAmount = convertView.findViewById(R.id.txtChargeAmount);
                viewHolder.txtChargeAmount.setTypeface(Constant.font, Typeface.BOLD);

                viewHolder.txtAmount = convertView.findViewById(R.id.txtAmount);
                viewHolder.txtAmount.setTypeface(Constant.font, Typeface.BOLD);

                viewHolder.txtStatus = convertView.findViewById(R.id.txtStatus);
                viewHolder.txtStatus.setTypeface(Constant.font, Typeface.BOLD);

                viewHolder.txtCharge = convertView.findViewById(R.id.txtCharge);
                viewHolder.txtCharge.setTypeface(Constant.font, Typeface.BOLD);

                viewHolder.txtDate = convertView.findViewById(R.id.txtDate);
                viewHolder.txtDate.setTypeface(Constant.font, Typeface.BOLD);

                viewHolder.txtFinalAmount = convertView.findViewById(R.id.txtFinalAmount);
                viewHolder.txtFinalAmount.setTypeface(Constant.font, Typeface.BOLD);

                viewHolder.txtTransactionID = convertView.findViewById(R.id.txtTransactionID);
                viewHolder.txtTransactionID.setTypeface(Constant.font, Typeface.BOLD);

                viewHolder.imageViewWhatsApp = convertView.findViewById(R.id.imageViewWhatsApp);
                // The icon is a square one eighth of the screen width, using integer division; for
                // example, a width of 1080 gives 135 by 135.
                viewHolder.imageViewWhatsApp.getLayoutParams().width = Constant.screenWidth / 8;
                viewHolder.imageViewWhatsApp.getLayoutParams().height = Constant.screenWidth / 8;
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Shown on all rows or on none, following the reply-wide isWhatsApp flag.
            if (isWhatsApp) {
                viewHolder.layoutWhatsApp.setVisibility(View.VISIBLE);
            } else {
                viewHolder.layoutWhatsApp.setVisibility(View.GONE);
            }

            // The default label is the raw name inside a font tag. If the name contains one of the
            // wallet keywords below, checked case-insensitively in this order, a fixed coloured
            // label replaces it.
            String name = "<font color='#000000'>" + dataArrayList.get(position).name + "</font>";
            if (dataArrayList.get(position).name.toLowerCase().contains("paytm")) {
                name = "<font color='#052C72'>Pay</font><font color='#01BAF2'>tm</font>";

            } else if (dataArrayList.get(position).name.toLowerCase().contains("bitcoin")) {
                name = "<font color='#F8A84E'>฿</font><font color='#374345'>bitcoin</font>";

            } else if (dataArrayList.get(position).name.toLowerCase().contains("netteller")) {
                name = "<font color='#83BA3B'>Neteller</font>";

            } else if (dataArrayList.get(position).name.toLowerCase().contains("paypal")) {
                name = "<font color='#003087'>Pay</font><font color='#32B5ED'>Pal</font>";

            } else if (dataArrayList.get(position).name.toLowerCase().contains("skrill")) {
                name = "<font color='#862165'>Skrill</font>";

            } else if (dataArrayList.get(position).name.toLowerCase().contains("perfectmoney")) {
                name = "<font color='#D13040'>Perfect </font><font color='#D13040'>Money</font>";

            }

            // Reset to GONE before the status check, because a recycled row from a successful
            // transfer would otherwise keep it visible; only the success and approved branches
            // show it again.
            viewHolder.txtFinalAmount.setVisibility(View.GONE);
            String status = "";
            String message = "";
            // Statuses match case-insensitively by substring, and the first match wins; for
            // example, Failed becomes failed and takes the fail branch. A status matching none,
            // such as in_progress with an underscore, leaves status and message empty.
            if (dataArrayList.get(position).status.toLowerCase().contains("success")) {
                status = "Your Transaction is <font color='" + ContextCompat.getColor(getActivity(), R.color.googleGreen) + "'>Successful</font>";
                message = "Your Request for transfer <font color='" + ContextCompat.getColor(getActivity(), R.color.colorBlack) + "'> " + dataArrayList.get(position).point + "</font> " + Constant.incomeType + " to<br>" + name + " with account number <font color='" + ContextCompat.getColor(getActivity(), R.color.colorBlack) + "'> " + dataArrayList.get(position).account_id + "</font>";
                viewHolder.txtFinalAmount.setVisibility(View.VISIBLE);
            } else if (dataArrayList.get(position).status.toLowerCase().contains("pending")) {
                status = "Your Transaction is <font color='" + ContextCompat.getColor(getActivity(), R.color.googleYellow) + "'>Pending</font>";
                message = "Your Request for transfer <font color='" + ContextCompat.getColor(getActivity(), R.color.colorBlack) + "'> " + dataArrayList.get(position).point + "</font> " + Constant.incomeType + " to<br>" + name + " with account number <font color='" + ContextCompat.getColor(getActivity(), R.color.colorBlack) + "'> " + dataArrayList.get(position).account_id + "</font>";

            } else if (dataArrayList.get(position).status.toLowerCase().contains("approved")) {
                status = "Your Transaction is <font color='" + ContextCompat.getColor(getActivity(), R.color.googleGreen) + "'>Approved</font>";
                message = "Your Request for transfer <font color='" + ContextCompat.getColor(getActivity(), R.color.colorBlack) + "'> " + dataArrayList.get(position).point + "</font> " + Constant.incomeType + " to<br>" + name + " with account number <font color='" + ContextCompat.getColor(getActivity(), R.color.colorBlack) + "'> " + dataArrayList.get(position).account_id + "</font>";
                viewHolder.txtFinalAmount.setVisibility(View.VISIBLE);
            } else if (dataArrayList.get(position).status.toLowerCase().contains("inprogress")) {
                status = "Your Transaction is <font color='" + ContextCompat.getColor(getActivity(), R.color.googleYellow) + "'>inProgress</font>";
                message = "Your Request for transfer <font color='" + ContextCompat.getColor(getActivity(), R.color.colorBlack) + "'> " + dataArrayList.get(position).point + "</font> " + Constant.incomeType + " to<br>" + name + " with account number <font color='" + ContextCompat.getColor(getActivity(), R.color.colorBlack) + "'> " + dataArrayList.get(position).account_id + "</font>";

            } else if (dataArrayList.get(position).status.toLowerCase().contains("reject")) {
                // Only rejected transfers append the server's reason text.
                status = "Your Transaction is <font color='" + ContextCompat.getColor(getActivity(), R.color.googleRed) + "'>Rejected</font><br> Reject Reason: " + dataArrayList.get(position).reason;
                message = "Your Request for transfer <font color='" + ContextCompat.getColor(getActivity(), R.color.colorBlack) + "'> " + dataArrayList.get(position).point + "</font> " + Constant.incomeType + " to<br>" + name + " with account number <font color='" + ContextCompat.getColor(getActivity(), R.color.colorBlack) + "'> " + dataArrayList.get(position).account_id + "</font>";
            } else if (dataArrayList.get(position).status.toLowerCase().contains("fail")) {
                status = "Your Transaction is <font color='" + ContextCompat.getColor(getActivity(), R.color.googleRed) + "'>Failed</font>";
                message = "Your Request for transfer <font color='" + ContextCompat.getColor(getActivity(), R.color.colorBlack) + "'> " + dataArrayList.get(position).point + "</font> " + Constant.incomeType + " to<br>" + name + " with account number <font color='" + ContextCompat.getColor(getActivity(), R.color.colorBlack) + "'> " + dataArrayList.get(position).account_id + "</font>";
            }
            viewHolder.txtStatus.setText(Constant.fromHtml(status));
            viewHolder.txtHeader.setText(Constant.fromHtml(message));
            // Only an exact match on percentage gives the % suffix; any other charge_type,
            // including Percentage, is shown in rupees. For example, a charge of 5 becomes 5% or 5
            // Rupees.
            if (dataArrayList.get(position).charge_type.equals("percentage")) {
                String charges = "Transaction Charges are <font color='" + ContextCompat.getColor(getActivity(), R.color.colorBlack) + "'>" + dataArrayList.get(position).charge + "%</font>";
                viewHolder.txtCharge.setText(Constant.fromHtml(charges));
            } else {
                String charges = "Transaction Charges are <font color='" + ContextCompat.getColor(getActivity(), R.color.colorBlack) + "'>" + dataArrayList.get(position).charge + "</font> Rupees";
                viewHolder.txtCharge.setText(Constant.fromHtml(charges));
            }
            String amount = "Amount <font color='" + ContextCompat.getColor(getActivity(), R.color.colorBlack) + "'>" + dataArrayList.get(position).amount + "</font>";
            viewHolder.txtAmount.setText(Constant.fromHtml(amount));

            String chargeAmount = "Charge Amount <font color='" + ContextCompat.getColor(getActivity(), R.color.colorBlack) + "'>" + dataArrayList.get(position).charge_amount + "</font>";
            viewHolder.txtChargeAmount.setText(Constant.fromHtml(chargeAmount));

            String transactionID = "Transaction ID <font color='" + ContextCompat.getColor(getActivity(), R.color.colorBlack) + "'>" + dataArrayList.get(position).transaction_id + "</font>";
            viewHolder.txtTransactionID.setText(Constant.fromHtml(transactionID));
            String date = "Transaction Date <font color='" + ContextCompat.getColor(getActivity(), R.color.colorBlack) + "'>" + dataArrayList.get(position).request_date + "</font>";
            viewHolder.txtDate.setText(Constant.fromHtml(date));
            // Filled for every row, but visible only where the status branch above made it
            // visible.
            String finalAmount = "Final Amount is <font color='" + ContextCompat.getColor(getActivity(), R.color.colorBlack) + "'>" + dataArrayList.get(position).final_amount + "</font> " + "(Active Member " + "<font color='" + ContextCompat.getColor(getActivity(), R.color.colorBlack) + "'>" + dataArrayList.get(position).active_percentage + "%</font>)";
            viewHolder.txtFinalAmount.setText(Constant.fromHtml(finalAmount));
            viewHolder.txtNumberMessage.setText("Send Message to WhatsApp-->>");
            // The listener is replaced on each getView, so a recycled row shares the item at its
            // current position rather than the one it was first built for.
            viewHolder.layoutWhatsApp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openWhatsApp(dataArrayList.get(position));
                }
            });
            return convertView;
        }
    }

    /**
     * Shares a plain-text summary of one transfer through a chooser limited to the WhatsApp
     * package. If that package is not installed, an alert is shown instead and no intent is sent.
     */
    private void openWhatsApp(RedeemHistoryItem.Content content) {
        boolean isWhatsappInstalled = whatsAppInstalledOrNot("com.whatsapp");
        if (isWhatsappInstalled) {
            try {
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                // One field per line: app name, transaction id, amount, account_id labelled as the
                // mobile number, and the wallet name.
                String strMessage = "Application: " + getString(R.string.app_name) + "\nTransactionId: " + content.transaction_id + "\nAmount: " + content.amount + "\nMobileNo: " + content.account_id + "\nWallet: " + content.name;

                // setPackage limits the chooser to that app's share targets.
                i.setPackage("com.whatsapp");
                i.putExtra(Intent.EXTRA_TEXT, strMessage);
                startActivity(Intent.createChooser(i, "Share with"));
            } catch (Exception ex) {
                ex.printStackTrace();
                // Any exception while starting the share is reported with a fixed alert text.
                Constant.showAlertDialog(getActivity(), "Error", "You might not save the number. Please save the PayTm number");
            }
        } else {
            Constant.showAlertDialog(getActivity(), "Not Found", "WhatsApp Not Found In your Phone");
        }

    }

    /**
     * Asks the package manager for the given package; only NameNotFoundException counts as not
     * installed, so any other exception reaches the caller.
     */
    private boolean whatsAppInstalledOrNot(String packageName) {
        PackageManager pm = getActivity().getPackageManager();
        boolean app_installed = false;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }
}
