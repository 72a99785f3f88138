/*
 * Splash activity that fills shared static fields on Constant (font, version code, screen size,
 * device id), waits one second, then routes the user onward. onCreate calls Init, whose delayed
 * runnable either opens LoginActivity or calls getInitialData. getInitialData posts a form request
 * through Volley and hands the reply to parseJSONResponse, which opens Main or LoginActivity or
 * shows one of three dialogs. Every dialog reads Constant.font, so Init must have run before any
 * of them is shown.
 */
package com.velrevo;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.velrevo.login.LoginActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Second extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Init runs after setContentView, so the splash layout is on screen during the one-second
        // wait.
        Init();
    }

    private void Init() {
        Constant.getUserDetail(Second.this);
        // The three dialog methods style their text with this typeface, so it is set here before
        // any request can finish.
        Constant.font = Typeface.createFromAsset(getAssets(), Constant.fontName);

        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // The integer versionCode is turned into a string; for example 12 becomes "12". It is
            // sent later as the version_code form field.
            Constant.version_code = pInfo.versionCode + "";
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, startup continues and reports version "1" to the
            // server.
            Constant.version_code = "1";
            e.printStackTrace();
        }

        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        assert windowManager != null;
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        Constant.screenWidth = displayMetrics.widthPixels;
        Constant.screenHeight = displayMetrics.heightPixels;
        // Integer division by 14 on the pixel height; for example 1920 / 14 gives 137.
        Constant.textBoxSize = (displayMetrics.heightPixels / 14);

        try {
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            // The device id is read only when READ_PHONE_STATE is granted, otherwise
            // Constant.imeiNo is left untouched. Any exception is logged and startup goes on.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                Constant.imeiNo = telephonyManager.getDeviceId();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        int SPLASH_TIME_OUT = 1000;
        // The Handler is created on the main thread, so the runnable runs there one second later
        // and may start activities.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // With no stored login, the login screen opens and this activity finishes, so Back
                // does not return to the splash.
                if (!Constant.getLoginDetail(Second.this)) {
                    Intent intent = new Intent(Second.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    // User details are reloaded just before the request because getParams reads
                    // Constant.userId and Constant.email when the request is sent.
                    Constant.getUserDetail(Second.this);
                    getInitialData(DataAPI.API_INIT);
                }
            }
        }, SPLASH_TIME_OUT);

    }


    private void parseJSONResponse(String responseString) {
        try {
            JSONObject responseObj = new JSONObject(responseString);
            // getString throws JSONException when "status" (or later "message") is missing. The
            // catch at the end turns that into the generic error dialog.
            if (responseObj.getString("status").equals("success")) {
                if (responseObj.has("content")) {
                    // Content from the reply is stored first and then read back, so later checks
                    // see the values the server returned.
                    Constant.setUserDetail(responseObj, Second.this);
                    Constant.getUserDetail(Second.this);
                }
                Constant.setData(responseObj, Second.this);

                if (responseObj.has("user_status")) {
                    // user_status is lowercased before comparing, so "Block" and "BLOCK" also
                    // count as blocked.
                    if (responseObj.getString("user_status").toLowerCase().equals("block")) {
                        showBlockedDialog(responseObj.getString("message"));
                    } else if (responseObj.getString("user_status").toLowerCase().equals("pending")) {
                        Intent intent = new Intent(Second.this, LoginActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        // Any user_status other than block or pending lands here. Stored login
                        // decides between Main and the login screen, and the splash finishes
                        // either way.
                        if (Constant.getLoginDetail(Second.this)) {
                            Constant.getUserDetail(Second.this);
                            Intent intent = new Intent(Second.this, Main.class);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(Second.this, LoginActivity.class);
                            startActivity(intent);
                        }
                        finish();
                    }
                } else {
                    // A success reply without user_status always goes to the login screen.
                    Intent intent = new Intent(Second.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                }

            } else if (responseObj.getString("status").equals("fail")) {
                showErrorDialog(responseObj.getString("message"));
            } else if (responseObj.getString("status").equals("update")) {
                // package_name goes unchanged into Uri.parse and an ACTION_VIEW intent, so it must
                // be a complete URI that some installed app can open.
                String package_name = responseObj.getString("package_name");
                showUpdateDialog(responseObj.getString("message"), package_name);
            } else {
                showErrorDialog(responseObj.getString("message"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
            showErrorDialog(Constant.exceptionErrorMessage);
        }
    }

    /**
     * Cannot be cancelled by Back or an outside tap. The only way out is the button, which
     * dismisses the dialog and finishes the activity.
     */
    private void showBlockedDialog(String message) {
        final Dialog dialog = new Dialog(Second.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_block);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.setCancelable(false);

        TextView txtMessage = dialog.findViewById(R.id.txtMessage);
        txtMessage.setTypeface(Constant.font, Typeface.BOLD);
        txtMessage.setText(message);

        TextView txtTitle = dialog.findViewById(R.id.txtTitle);
        txtTitle.setTypeface(Constant.font, Typeface.BOLD);
        txtTitle.setText("You Are Blocked");

        TextView txtOkay = dialog.findViewById(R.id.txtOkay);
        txtOkay.setTypeface(Constant.font, Typeface.BOLD);
        txtOkay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        txtOkay.setText("Exit App");

        dialog.show();
    }

    /**
     * Shared by the fail status, unknown statuses, JSON parse errors and Volley errors. Like the
     * other dialogs it blocks cancelling, and its button finishes the activity.
     */
    private void showErrorDialog(String message) {
        final Dialog dialog = new Dialog(Second.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_main);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.setCancelable(false);

        TextView txtMessage = dialog.findViewById(R.id.txtMessage);
        txtMessage.setTypeface(Constant.font, Typeface.BOLD);
        txtMessage.setText(message);
        txtMessage.setGravity(Gravity.CENTER);

        TextView txtTitle = dialog.findViewById(R.id.txtTitle);
        txtTitle.setTypeface(Constant.font, Typeface.BOLD);
        txtTitle.setText(Constant.exceptionErrorTitle);

        TextView txtOkay = dialog.findViewById(R.id.txtOkay);
        txtOkay.setTypeface(Constant.font, Typeface.BOLD);
        txtOkay.setText("Exit App");
        txtOkay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });

        dialog.show();
    }


    /**
     * Uses the same layout as the error dialog with a different title and button. The button tries
     * to open the given URI and then finishes the activity.
     */
    private void showUpdateDialog(String message, final String package_name) {
        final Dialog dialog = new Dialog(Second.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_main);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.setCancelable(false);

        TextView txtMessage = dialog.findViewById(R.id.txtMessage);
        txtMessage.setTypeface(Constant.font, Typeface.BOLD);
        txtMessage.setText(message);
        txtMessage.setGravity(Gravity.CENTER);

        TextView txtTitle = dialog.findViewById(R.id.txtTitle);
        txtTitle.setTypeface(Constant.font, Typeface.BOLD);
        txtTitle.setText("Update the App");

        TextView txtOkay = dialog.findViewById(R.id.txtOkay);
        txtOkay.setTypeface(Constant.font, Typeface.BOLD);
        txtOkay.setText("Update Now");
        txtOkay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(package_name)));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                dialog.dismiss();
                finish();
            }
        });

        dialog.show();
    }


    /**
     * apiPath is the full request URL. The reply body always goes to parseJSONResponse.
     */
    private void getInitialData(final String apiPath) {

        StringRequest strReq = new StringRequest(Request.Method.POST, apiPath,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        parseJSONResponse(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On any network or HTTP error the response body is not parsed, and the generic
                // error message is shown.
                showErrorDialog(Constant.exceptionErrorMessage);
            }
        }) {

            // Volley calls this when it builds the body. The three values are taken from Constant
            // at send time, not when the request object is created.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", Constant.userId);
                params.put("email", Constant.email);
                params.put("version_code", Constant.version_code);
                return params;
            }

            @Override
            public String getBodyContentType() {
                // Matches the key=value form body that Volley builds from getParams.
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

        };

        // The first argument is the initial timeout in milliseconds, set to 0 here. The retry
        // count and backoff multiplier are Volley's defaults.
        strReq.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // The queue comes from Constant rather than being created per call, so this request shares
        // it with other callers of Constant.getRequestQueue.
        RequestQueue queue = Constant.getRequestQueue(this);
        queue.add(strReq);
    }


}
