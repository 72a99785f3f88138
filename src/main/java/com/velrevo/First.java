/*
 * Splash screen that asks for the phone-state permission and, only once it is granted, fills
 * shared Constant fields and fetches the main API link in the background. initData sets the user
 * detail, font, version code, screen metrics and device id, and starts getMainApiLink. The task
 * posts the version code to API_LINK and hands the body to parseJSONResponse. On a "success"
 * status, parseJSONResponse stores main_api in API_MAIN and replaces this screen with Second; any
 * other outcome shows an error dialog and leaves the splash open.
 */
package com.velrevo;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.velrevo.ph.ActivityManagePermission;
import com.velrevo.ph.PermissionResult;
import com.velrevo.ssl.DataLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class First extends ActivityManagePermission {

    private byte[] strByte = new byte[]{(byte) 14, (byte) -44, (byte) 62, (byte) -37, (byte) 51, (byte) 64, (byte) 126, (byte) 32, (byte) 99, (byte) -6, (byte) -109, (byte) 21, (byte) 72, (byte) -4, (byte) -110, (byte) -124, (byte) 105, (byte) -77, (byte) -114, (byte) 125, (byte) -63, (byte) -57, (byte) -104, (byte) -57, (byte) -20, (byte) -43, (byte) 13, (byte) -26, (byte) 80, (byte) 91, (byte) -53, (byte) -5, (byte) 52, (byte) 87, (byte) -120, (byte) 113, (byte) -74, (byte) -60, (byte) 74, (byte) 57, (byte) -90, (byte) -72, (byte) 59, (byte) 93, (byte) 30, (byte) 42, (byte) -25, (byte) 119, (byte) -128, (byte) 13, (byte) -111, (byte) 40, (byte) -91, (byte) 91, (byte) 56, (byte) 61, (byte) -57, (byte) 7, (byte) 53, (byte) 111, (byte) 21, (byte) 59, (byte) 108, (byte) -34};
    /**
     * Set only by parseJSONResponse when the response status is "success", so it stays null until
     * the link fetch succeeds.
     */
    public static String API_MAIN;
    /**
     * Endpoint that getMainApiLink posts to; initData passes it as the task's single URL argument.
     */
    public static String API_LINK = "https://backend.example/data_voucher/api/getMainApiLink";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // Setup runs only from the granted callback. A plain denial does nothing, so the splash
        // stays up with no retry; a permanent denial sends the user to the app's settings.
        askCompactPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, new PermissionResult() {
            @Override
            public void permissionGranted() {
                initData();
            }

            @Override
            public void permissionDenied() {

            }

            @Override
            public void permissionForeverDenied() {
                openSettingsApp(First.this);
            }
        });
    }

    private void openSecond() {
        Intent intent = new Intent(this, Second.class);
        startActivity(intent);
        // Finishing the splash means back from Second leaves the app instead of returning here.
        finish();
    }

    private void initData() {
        Constant.getUserDetail(First.this);
        Constant.font = Typeface.createFromAsset(getAssets(), Constant.fontName);
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // The int version code becomes a String by concatenation, e.g. 12 becomes "12".
            Constant.version_code = pInfo.versionCode + "";
        } catch (PackageManager.NameNotFoundException e) {
            // If the own package cannot be looked up, version "1" is sent to the server instead.
            Constant.version_code = "1";
            e.printStackTrace();
        }
        // version_code must be set before this line because doInBackground reads it. onPostExecute
        // runs on the main thread only after initData returns, so the screen metrics and device id
        // below are set before openSecond can run.
        new getMainApiLink().execute(API_LINK);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        assert wm != null;
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        Constant.screenWidth = metrics.widthPixels;
        Constant.screenHeight = metrics.heightPixels;
        // Integer division, e.g. a 1920 px tall screen gives 1920 / 14 = 137.
        Constant.textBoxSize = metrics.heightPixels / 14;
        try {
            TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            // getDeviceId needs this permission, so it is checked again here. If the check fails
            // or the call throws, imeiNo keeps whatever value Constant already held.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                Constant.imeiNo = telManager.getDeviceId();
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    private void parseJSONResponse(String result) {
        try {
            JSONObject responseObj = new JSONObject(result);
            String status = responseObj.getString("status");
            // A missing "status" or "main_api" key throws JSONException. Both that and any status
            // other than "success" end in the same exception dialog.
            if (status.equals("success")) {
                API_MAIN = responseObj.getString("main_api");
                openSecond();
            } else Constant.showAlertDialog(First.this, Constant.exceptionErrorTitle, Constant.exceptionErrorMessage);
        } catch (JSONException e) {
            Constant.showAlertDialog(First.this, Constant.exceptionErrorTitle, Constant.exceptionErrorMessage);
        }
    }

    // Fetches the main API link and moves on to the next screen once it has it; else tells the user.
    private class getMainApiLink extends AsyncTask<String, Void, Boolean> {
        /**
         * Written on the background thread and read in onPostExecute. It is meaningful only when
         * doInBackground returned true.
         */
        private String responseString;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... urls) {
            try {
                List<NameValuePair> nameValuePair = new ArrayList<>();
                nameValuePair.add(new BasicNameValuePair("version_code", Constant.version_code));
                DataLoader dataLoader = new DataLoader();
                // Sends a single form pair, version_code, to urls[0] through
                // DataLoader.secureLoadData.
                HttpResponse httpResponse = dataLoader.secureLoadData(urls[0], nameValuePair);
                HttpEntity httpEntity = httpResponse.getEntity();
                // A response with no entity falls through to the final return false, which shows
                // the internet error dialog.
                if (httpEntity != null) {
                    responseString = EntityUtils.toString(httpResponse.getEntity());
                    return true;
                }
            } catch (Exception ex) {
                return false;
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // true means only that a body was read. A body that fails to parse or reports failure
            // shows the exception dialog, not the internet one.
            if (result) {
                parseJSONResponse(responseString);
            } else Constant.showAlertDialog(First.this, Constant.internetErrorTitle, Constant.internetErrorMessage);
        }
    }

}
