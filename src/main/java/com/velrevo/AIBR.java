/*
 * Broadcast receiver that takes a package name from the broadcast's data URI and reloads the
 * stored user, font, screen and device details into Constant's static fields. If ViewWageActivity
 * flagged a banner or interstitial click, it clears both flags and posts the package name to the
 * click-saving endpoint. The reply arrives on Volley's callback, where it updates
 * Constant.balance, may show a toast and sets isSuccessfulInstall. initView must run before
 * sendClickInfo, because the request parameters read Constant.userId, which getUserDetail fills.
 */
package com.velrevo;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.velrevo.wage.ViewWageActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AIBR extends BroadcastReceiver {

    /**
     * Becomes true once a click reply parses as a JSON object; nothing in this class sets it back
     * to false.
     */
    public static boolean isSuccessfulInstall = false;
    /**
     * Kept as fields because getParams and the response listeners run later on Volley's schedule
     * and read them then.
     */
    private String packageName;
    private Context mContext;

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            mContext = context;
            Uri data = intent.getData();
            // For data "package:com.example.app" this leaves "com.example.app"; a null data URI
            // throws here and the catch below ends the receive silently.
            packageName = data.toString().replace("package:", "");
            initView(context);
            // Report the installed package only when an ad was clicked beforehand
            if (ViewWageActivity.isClickedOnBanner || ViewWageActivity.isClickedOnInterstitial) {
                // Both flags are cleared before the request is queued, so one recorded click
                // yields at most one report even if more broadcasts follow.
                ViewWageActivity.isClickedOnBanner = false;
                ViewWageActivity.isClickedOnInterstitial = false;
                sendClickInfo(DataAPI.API_ADs_APP);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Loads the saved profile, the shared font and the screen size into Constant, because this
     * receiver can run when no activity has set them up.
     */
    private void initView(Context context) {
        Constant.getUserDetail(context);
        Constant.font = Typeface.createFromAsset(context.getAssets(),
                Constant.fontName);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        Constant.screenWidth = displayMetrics.widthPixels;
        Constant.screenHeight = displayMetrics.heightPixels;
        try {
            final TelephonyManager telephonyManager =
                    (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // The IMEI is read only when READ_PHONE_STATE is granted; otherwise Constant.imeiNo
            // keeps the value getUserDetail just loaded from preferences.
            if (ActivityCompat.checkSelfPermission(mContext,
                    Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                Constant.imeiNo = telephonyManager.getDeviceId();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void parseClickResponse(String strResponse){
        try {
            final JSONObject responseObj = new JSONObject(strResponse);
            // A reply without "balance" leaves the current balance unchanged.
            Constant.balance = responseObj.has("balance") ? responseObj.getString("balance") : Constant.balance;
            if (responseObj.has("message")) {
                Toast.makeText(mContext, responseObj.getString("message"),
                        Toast.LENGTH_SHORT).show();
            }
            // Reached for any parseable JSON object, even one with neither "balance" nor
            // "message".
            isSuccessfulInstall = true;
        } catch (JSONException jsonEx) {
            jsonEx.printStackTrace();
            Toast.makeText(mContext, "Something went wrong can not credit "
                            + Constant.incomeType + " in your account at the moment.",
                    Toast.LENGTH_SHORT).show();
        }
    }

    private void sendClickInfo(String strAPI) {
        StringRequest strReq = new StringRequest(Request.Method.POST,
                strAPI,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        parseClickResponse(response);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(mContext, "Something went wrong can not credit "
                                + Constant.incomeType + " in your account at the moment.",
                        Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // userId comes from getUserDetail in initView and is "" when no profile is stored.
                params.put("user_id", Constant.userId);
                params.put("click_status", "1");
                params.put("package_name", packageName);
                // Sends "1" when a Wi-Fi network is connected, else "0".
                params.put("wifi_status", Constant.getWiFiStatus(mContext));
                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };
        // Uses an initial timeout of 0 ms with Volley's default retry count and backoff
        // multiplier.
        strReq.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The request goes on the app-wide queue from Constant, so it can finish after onReceive
        // returns.
        RequestQueue queue = Constant.getRequestQueue(mContext);
        queue.add(strReq);
    }
}
