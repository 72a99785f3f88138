/*
 * Shows the current user's support queries as a list. onCreateView builds the screen, sets up a
 * banner ad and swipe-to-refresh, and starts a load through getHistory when a network is
 * available. getHistory shows a progress overlay and queues a Volley POST carrying the user id.
 * The reply goes to parseJSONResponse, which parses it into supportItem with Gson and then either
 * binds a fresh HistoryAdapter or shows the no-item text. Each row shows HTML-styled status,
 * dates, question and answer, and tapping a row opens SupportAnswerActivity with that entry's
 * fields.
 */
package com.velrevo.support;

import android.app.Dialog;
import android.content.Intent;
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

public class SupportHistoryFragment extends Fragment {

    /**
     * parseJSONResponse replaces this with each parsed response, and setAdapter reads its content
     * list, so the list always reflects the latest successful parse.
     */
    private SupportItem supportItem = new SupportItem();
    private TextView txtNoItemFound;
    private ListView listView;

    /**
     * Banner Ads
     *
     * @param view view
     */
    private void initAds(View view) {

        ImageView imageView = view.findViewById(R.id.imageView);

        if (Constant.isAdsClickable)
            imageView.setVisibility(View.INVISIBLE);
        else
            imageView.setVisibility(View.VISIBLE);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // The banner is built only once the banner ids have been loaded into Constant, and it uses
        // the entry at index 1. Any exception while building or attaching it is caught below, so
        // the screen still loads without an ad.
        if (Constant.bannerIds != null) {

            try {
                AdRequest adRequest = new AdRequest.Builder().build();
                AdView mAdView = new AdView(getActivity());
                mAdView.setAdSize(AdSize.BANNER);

                mAdView.setAdUnitId(Constant.bannerIds.getString(1));

                if (mAdView.getAdSize() != null || mAdView.getAdUnitId() != null) {
                    mAdView.loadAd(adRequest);
                }

                LinearLayout adContainer = view.findViewById(R.id.adView);
                adContainer.addView(mAdView);

                // While this banner's ad is open, the global Constant.isClickedOnFullScreen flag
                // is true; it turns false again when the ad closes.
                mAdView.setAdListener(new AdListener() {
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_support_history,
                container, false);

        initAds(rootView);

        txtNoItemFound = rootView.findViewById(R.id.txtNoItemFound);
        txtNoItemFound.setTypeface(Constant.font, Typeface.BOLD);
        // The no-item text stays hidden until a parse finds no entries or fails.
        txtNoItemFound.setVisibility(View.GONE);

        listView = rootView.findViewById(R.id.listView);

        final SwipeRefreshLayout swipeRefreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setRefreshing(false);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // The swipe spinner is cleared at once, because getHistory's own progress dialog
                // shows the loading state instead.
                swipeRefreshLayout.setRefreshing(false);

                // check internet connection
                if (Constant.isNetworkAvailable(getActivity())) {
                    getHistory(DataAPI.API_SUPPORT_HISTORY);
                } else {
                    Constant.showAlertDialog(getActivity(), Constant.internetErrorTitle, Constant.internetErrorMessage);
                }
            }
        });


        // check internet connection
        if (Constant.isNetworkAvailable(getActivity())) {
            // This is the first load, run when the view is created. Without a network only the
            // alert appears and the list stays empty until a later swipe.
            getHistory(DataAPI.API_SUPPORT_HISTORY);
        } else {
            Constant.showAlertDialog(getActivity(), Constant.internetErrorTitle, Constant.internetErrorMessage);
        }

        return rootView;
    }


    /**
     * Set List Adapter
     */
    private void setAdapter() {
        // A new adapter is built on every successful parse. It keeps the parsed content list
        // itself, so the rows show exactly that response.
        HistoryAdapter historyAdapter = new HistoryAdapter(supportItem.content);
        listView.setAdapter(historyAdapter);
    }


    /**
     * Holds a row's views in the row's tag, so recycled rows skip the findViewById lookups.
     */
    private class ViewHolder {
        private TextView txtQuestion, txtDate, txtAnswer, txtStatus;
        private LinearLayout linearLayout;
    }


    /**
     * Binds SupportItem.Content entries to list rows. The item id is simply the position.
     */
    private class HistoryAdapter extends BaseAdapter {

        private ArrayList<SupportItem.Content> dataArrayList;

        HistoryAdapter(ArrayList<SupportItem.Content> dataArrayList) {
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // A row is inflated only when the ListView has none to recycle. Typefaces are set once
            // here and carry over when the row is reused.
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().
                        inflate(R.layout.list_item_support_history, parent, false);

                holder = new ViewHolder();

                holder.linearLayout = convertView.findViewById(R.id.linearLayout);

                //Question */
                holder.txtQuestion = convertView.findViewById(R.id.txtQuestion);
                holder.txtQuestion.setTypeface(Constant.font, Typeface.BOLD);

                //Answer */
                holder.txtAnswer = convertView.findViewById(R.id.txtAnswer);
                holder.txtAnswer.setTypeface(Constant.font, Typeface.NORMAL);

                //Status */
                holder.txtStatus = convertView.findViewById(R.id.txtStatus);
                holder.txtStatus.setTypeface(Constant.font, Typeface.NORMAL);

                //Date*/
                holder.txtDate = convertView.findViewById(R.id.txtDate);
                holder.txtDate.setTypeface(Constant.font, Typeface.NORMAL);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            String status;
            String dateTime;

            // The comparison ignores case, so "Pending" or "PENDING" gives a pending row with the
            // answer hidden. Any other status, for example "closed", is shown as Solved, with both
            // dates and the answer.
            if (dataArrayList.get(position).status.toLowerCase().equals("pending")) {
                // The text is built as HTML and passed through Constant.fromHtml, so the font
                // colour and bold tags style the part after the label.
                status = "Your query is <font color='" + ContextCompat.getColor(getActivity(), R.color.colorYellow) + "'><b> Pending</b></font>";
                dateTime = "Query Date <font color='" + ContextCompat.getColor(getActivity(), R.color.colorYellow) + "'><b> " + dataArrayList.get(position).question_date + "</b></font>";
                holder.txtAnswer.setVisibility(View.GONE);
            } else {
                status = "Your query is <font color='" + ContextCompat.getColor(getActivity(), R.color.colorGreen) + "'><b> Solved</b></font>";
                dateTime = "Query Date <font color='" + ContextCompat.getColor(getActivity(), R.color.colorYellow) + "'><b> " + dataArrayList.get(position).question_date + "</b></font><br>Solve Date <font color='" + ContextCompat.getColor(getActivity(), R.color.colorYellow) + "'><b> " + dataArrayList.get(position).answer_date + "</b></font>";
                holder.txtAnswer.setVisibility(View.VISIBLE);
            }

            holder.txtStatus.setText(Constant.fromHtml(status));
            holder.txtDate.setText(Constant.fromHtml(dateTime));

            // set question
            String question = "<font color='"+ContextCompat.getColor(getActivity(), R.color.colorBlack)+"'><b>Question </b></font>" + dataArrayList.get(position).question;
            holder.txtQuestion.setText(Constant.fromHtml(question));

            // set answer
            String answer = "<font color='"+ContextCompat.getColor(getActivity(), R.color.colorBlack)+"'><b>Answer </b></font>" + dataArrayList.get(position).answer;
            holder.txtAnswer.setText(Constant.fromHtml(answer));

            // The listener is set on every bind, replacing the one before it. A recycled row
            // therefore opens the entry at its current position, not the position it was first
            // built for.
            holder.linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Each extra is the entry's string field, stored under the same name as its
                    // JSON key.
                    Intent intent = new Intent(getActivity(), SupportAnswerActivity.class);
                    intent.putExtra("question", dataArrayList.get(position).question);
                    intent.putExtra("ticket_no", dataArrayList.get(position).ticket_no);
                    intent.putExtra("answer", dataArrayList.get(position).answer);
                    intent.putExtra("status", dataArrayList.get(position).status);
                    intent.putExtra("question_date", dataArrayList.get(position).question_date);
                    intent.putExtra("answer_date", dataArrayList.get(position).answer_date);
                    startActivity(intent);
                }
            });

            return convertView;
        }
    }


    /**
     * Check response
     *
     * @param jsonStr json response
     */
    private void parseJSONResponse(String jsonStr) {

        try {
            Gson gson = new Gson();
            // Gson fills the fields by matching JSON keys to field names: "status", "content", and
            // within each entry "ticket_no", "question", "answer" and so on.
            supportItem = gson.fromJson(jsonStr, SupportItem.class);

            // The list is shown only when the result is non-null, has at least one entry and its
            // status is exactly "success". For example, {"status":"success","content":[]} shows
            // the no-item text instead.
            if (supportItem != null && supportItem.content.size() > 0 && supportItem.status.equals("success")) {

                setAdapter();
                txtNoItemFound.setVisibility(View.GONE);

            } else {
                // An empty or failed response clears earlier rows, leaving the no-item text.
                listView.setAdapter(null);
                txtNoItemFound.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            // A parse error, or a missing field that throws during the checks above, clears the
            // list and shows both the no-item text and an alert.
            listView.setAdapter(null);
            txtNoItemFound.setVisibility(View.VISIBLE);
            e.printStackTrace();
            Constant.showAlertDialog(getActivity(), Constant.exceptionErrorTitle, Constant.exceptionErrorMessage);
        }
    }


    /**
     * Get Support History
     *
     * @param apiPath URL
     */
    private void getHistory(String apiPath) {

        // A full-screen translucent dialog serves as the loading overlay. Whether the user can
        // cancel it depends on Constant.isDialogCancelable.
        final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_progress_dialog);
        dialog.setCancelable(Constant.isDialogCancelable);

        // getWindow can return null, so the transparent background is applied only when a window
        // exists.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        dialog.show();

        //Please wait */
        TextView txtPleaseWait = dialog.findViewById(R.id.txtPleaseWait);
        txtPleaseWait.setTypeface(Constant.font, Typeface.BOLD);
        StringRequest strReq = new StringRequest(Request.Method.POST, apiPath, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // On both a reply and an error, the overlay is dismissed first, before the result
                // is handled.
                dialog.dismiss();
                parseJSONResponse(response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                // A failed request only shows an alert. Whatever list or no-item state was on
                // screen before stays unchanged.
                Constant.showAlertDialog(getActivity(), Constant.exceptionErrorTitle, Constant.exceptionErrorMessage);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", Constant.userId);
                return params;
            }

            @Override
            public String getBodyContentType() {
                // This content type matches the form-encoded body that getParams produces.
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };

        strReq.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Volley delivers both listeners on the main thread, which is why they can update views
        // and dialogs directly.
        RequestQueue requestQueue = Constant.getRequestQueue(getActivity());
        requestQueue.add(strReq);
    }

}
