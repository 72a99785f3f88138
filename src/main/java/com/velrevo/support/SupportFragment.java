/*
 * Lets the user raise a support ticket by picking a title from a server-supplied list, typing a
 * description and posting both. onCreateView builds the form and the banner, then fetches the
 * title list with getSupportTitle. The parsed list lives in supportTitleItem until
 * showSupportTitle builds the pick dialog from it. Picking a row writes strTitle and the txtTitle
 * label, which the submit button checks before sendDetail posts the user id, title and
 * description. A success reply opens SupportAnswerActivity and finishes the host activity. Both
 * requests use the shared Volley queue from Constant, with a progress dialog shown until the reply
 * or error arrives.
 */
package com.velrevo.support;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SupportFragment extends Fragment {

    private EditText etDescription;
    /**
     * Starts empty, so opening the picker before the fetch returns shows the no-data state; later
     * replaced by the Gson result, which may be null.
     */
    private SupportTitleItem supportTitleItem = new SupportTitleItem();
    /**
     * Kept in a field so the adapter's row click can dismiss it; each showSupportTitle replaces it
     * with a new dialog.
     */
    private Dialog titleDialog;
    /**
     * Shows the picked title; its text, not strTitle, is what sendDetail posts.
     */
    private TextView txtTitle;
    /**
     * Empty means no title has been picked, and the submit button refuses to send.
     */
    private String strTitle = "";

    /**
     * Same banner setup as SupportAnswerActivity.initAds, but views are looked up in the inflated
     * fragment view.
     */
    private void initAds(View rootView) {
        ImageView imageView = rootView.findViewById(R.id.imageView);
        if (Constant.isAdsClickable) {
            imageView.setVisibility(View.INVISIBLE);
        } else {
            imageView.setVisibility(View.VISIBLE);
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            }
        });

        if (Constant.bannerIds != null) {
            try {
                AdRequest adRequest = new AdRequest.Builder().build();
                AdView adView = new AdView(getActivity());

                // Set the ad size and ad unit ID for the ad view.
                adView.setAdSize(AdSize.BANNER);
                adView.setAdUnitId(Constant.bannerIds.getString(0));

                if (adView.getAdSize() != null || adView.getAdUnitId() != null) {
                    adView.loadAd(adRequest);
                }

                LinearLayout linearLayout = rootView.findViewById(R.id.adView);
                linearLayout.addView(adView);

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

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Passing false leaves attaching the view to the container to the fragment machinery.
        View rootView = inflater.inflate(R.layout.fragment_support, container, false);
        initAds(rootView);

        txtTitle = rootView.findViewById(R.id.txtTitle);
        txtTitle.setTypeface(Constant.font);
        txtTitle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Builds the dialog from whatever supportTitleItem holds at tap time.
                showSupportTitle(getActivity(), "Select the Title");
            }
        });

        etDescription = rootView.findViewById(R.id.etDescription);
        etDescription.setTypeface(Constant.font);
        // The description box is twice the shared text-box height; for example, 120 px gives 240
        // px.
        etDescription.getLayoutParams().height = Constant.textBoxSize * 2;
        etDescription.setImeOptions(EditorInfo.IME_ACTION_DONE);

        TextView txtRequest = rootView.findViewById(R.id.txtRequest);
        txtRequest.setTypeface(Constant.font);
        txtRequest.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Title is checked before description. A description of only spaces passes,
                // because it is compared to "" exactly.
                if (TextUtils.isEmpty(strTitle)) {
                    Toast.makeText(getActivity(), "Please select the Title", Toast.LENGTH_SHORT).show();
                } else if (etDescription.getText().toString().equals("")) {
                    Toast.makeText(getActivity(), "Please Enter the Description", Toast.LENGTH_SHORT).show();
                } else {
                    // Nothing is sent without a network; the user gets the shared no-internet
                    // alert instead.
                    if (Constant.isNetworkAvailable(getActivity())) {
                        sendDetail(DataAPI.API_SUPPORT_REQUEST);
                    } else {
                        Constant.showAlertDialog(getActivity(), Constant.internetErrorTitle, Constant.internetErrorMessage);
                    }
                }
            }
        });

        // Keeps the soft keyboard closed when the form first appears.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // The title list is fetched again each time the view is created.
        getSupportTitle(DataAPI.API_GET_SUPPORT_TITLE);

        return rootView;
    }

    /**
     * Builds a fresh picker dialog each call: a list of titles when some were loaded, otherwise a
     * "No Data Found" message under a changed header.
     */
    private void showSupportTitle(Context mContext, String title) {
        titleDialog = new Dialog(mContext);
        titleDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        titleDialog.setContentView(R.layout.dialog_operator);
        titleDialog.setCancelable(true);

        TextView txtNoItemFound = titleDialog.findViewById(R.id.txtNoItemFound);
        txtNoItemFound.setTypeface(Constant.font, Typeface.BOLD);
        txtNoItemFound.setVisibility(View.GONE);
        txtNoItemFound.setText("No Data Found..!");

        TextView txtTitle = titleDialog.findViewById(R.id.txtTitle);
        txtTitle.setTypeface(Constant.font, Typeface.BOLD);
        txtTitle.setText(title);

        ListView listView = titleDialog.findViewById(R.id.listView);

        // Covers a failed parse that left the field null, a reply with no content array, and an
        // empty array.
        if (supportTitleItem != null && supportTitleItem.content != null && supportTitleItem.content.size() > 0) {
            listView.setVisibility(View.VISIBLE);
            txtNoItemFound.setVisibility(View.GONE);

            SupportTitleAdapter supportTitleAdapter = new SupportTitleAdapter(supportTitleItem.content);
            listView.setAdapter(supportTitleAdapter);
        } else {
            // In the empty case, the header passed in is replaced.
            txtTitle.setText("Response from the Server");
            listView.setVisibility(View.INVISIBLE);
            txtNoItemFound.setVisibility(View.VISIBLE);
        }
        titleDialog.show();
    }

    /**
     * Handles the ticket-creation reply, which must have "status" equal to "success" exactly and a
     * "content" object with all six fields read below. A missing field throws JSONException before
     * startActivity, so no answer screen opens and the generic error alert shows instead.
     */
    private void parseJSONResponse(String responseString) {
        try {
            JSONObject responseObj = new JSONObject(responseString);
            if (responseObj.getString("status").equals("success")) {
                JSONObject dataObject = responseObj.getJSONObject("content");

                Intent intent = new Intent(getActivity(), SupportAnswerActivity.class);
                intent.putExtra("question", dataObject.getString("question"));
                intent.putExtra("ticket_no", dataObject.getString("ticket_no"));
                intent.putExtra("answer", dataObject.getString("answer"));
                intent.putExtra("status", dataObject.getString("status"));
                intent.putExtra("question_date", dataObject.getString("created"));
                intent.putExtra("answer_date", dataObject.getString("answer_date"));
                startActivity(intent);

                // The form is cleared before the host activity is finished.
                etDescription.setText("");
                txtTitle.setText("Select the Title");
                strTitle = "";

                if (responseObj.has("message")) {
                    Toast.makeText(getActivity(), responseObj.getString("message"), Toast.LENGTH_SHORT).show();
                }

                // Closes the activity hosting this fragment, leaving the answer screen on top.
                getActivity().finish();
            } else {
                // A failure reply without a "message" key shows nothing.
                if (responseObj.has("message")) {
                    Constant.showAlertDialog(getActivity(), "Error in Request", responseObj.getString("message"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Constant.showAlertDialog(getActivity(), Constant.exceptionErrorTitle, Constant.exceptionErrorMessage);
        }
    }

    /**
     * Parses the title list with Gson into supportTitleItem. An empty list, a null result, or a
     * reply without "content" (size() then throws and is caught) each show the no-internet alert.
     */
    private void parseSupportTitleResponse(String jsonResp) {
        try {
            Gson gson = new Gson();
            supportTitleItem = gson.fromJson(jsonResp, SupportTitleItem.class);
            if (supportTitleItem == null || supportTitleItem.content.size() == 0) {
                Constant.showAlertDialog(getActivity(), Constant.internetErrorTitle, Constant.internetErrorMessage);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Constant.showAlertDialog(getActivity(), Constant.internetErrorTitle, Constant.internetErrorMessage);
        }
    }

    /**
     * POSTs the user id and, on reply, dismisses the progress dialog and hands the body to
     * parseSupportTitleResponse; a Volley error shows the generic error alert.
     */
    private void getSupportTitle(String apiPath) {
        final Dialog progressDialog = new Dialog(getActivity(), android.R.style.Theme_Translucent);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.custom_progress_dialog);
        // Whether a back press can dismiss the dialog comes from the shared
        // Constant.isDialogCancelable flag.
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
                parseSupportTitleResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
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
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };

        strReq.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Requests go through the queue that Constant hands out, not a per-call queue.
        RequestQueue queue = Constant.getRequestQueue(getActivity());
        queue.add(strReq);
    }

    /**
     * POSTs the new ticket and passes the reply to parseJSONResponse; on a Volley error it shows
     * the generic error alert.
     */
    private void sendDetail(String apiPath) {
        final Dialog progressDialog = new Dialog(getActivity(), android.R.style.Theme_Translucent);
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
                // Left before the answer: the screen and its dialog are gone, the ticket is kept.
                if (getActivity() == null) return;
                progressDialog.dismiss();
                parseJSONResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Same detached-fragment guard as onResponse, so no alert is built without an
                // activity.
                if (getActivity() == null) return;
                progressDialog.dismiss();
                Constant.showAlertDialog(getActivity(), Constant.exceptionErrorTitle, Constant.exceptionErrorMessage);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Read when Volley builds the body, so the values are the form contents at send
                // time.
                Map<String, String> params = new HashMap<>();
                params.put("user_id", Constant.userId);
                // After a pick this equals strTitle, since the row click sets both.
                params.put("title", txtTitle.getText().toString());
                params.put("question", etDescription.getText().toString());
                return params;
            }
            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };

        strReq.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        RequestQueue queue = Constant.getRequestQueue(getActivity());
        queue.add(strReq);
    }

    /**
     * Binds the title list to the picker dialog and holds the list reference it is given.
     */
    private class SupportTitleAdapter extends BaseAdapter {

        private ArrayList<SupportTitleItem.Content> dataArrayList;

        /**
         * Caches the label lookup so a recycled row skips findViewById.
         */
        private class ViewHolder {
            private TextView txtName;
        }

        SupportTitleAdapter(ArrayList<SupportTitleItem.Content> dataArrayList) {
            this.dataArrayList = dataArrayList;
        }

        public int getCount() {
            return dataArrayList.size();
        }

        public Object getItem(int position) {
            return dataArrayList.get(position);
        }

        public long getItemId(int position) {
            // Rows are identified only by their position.
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;
            // A new row is inflated on first use; a recycled one reuses the holder stored in its
            // tag.
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.list_item_support, parent, false);

                viewHolder = new ViewHolder();
                viewHolder.txtName = convertView.findViewById(R.id.txtName);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.txtName.setTypeface(Constant.font, Typeface.NORMAL);

            viewHolder.txtName.setText(dataArrayList.get(position).name);

            // A new listener is attached on every bind, so a recycled row carries its current
            // position.
            convertView.setOnClickListener(new OnItemClickListener(position));
            return convertView;
        }

        /**
         * Remembers which row was tapped so onClick can read that entry's name.
         */
        private class OnItemClickListener implements View.OnClickListener {
            private int mPosition;
            OnItemClickListener(int position) {
                mPosition = position;
            }

            @Override
            public void onClick(View v) {
                // Writes the outer fragment's strTitle, which unblocks submit, then shows it and
                // closes the picker.
                strTitle = dataArrayList.get(mPosition).name;

                txtTitle.setText(strTitle);
                titleDialog.dismiss();
            }
        }
    }
}
