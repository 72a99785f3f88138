/*
 * Holds process-wide static state and helpers shared across the app. These cover the user profile
 * mirrored from SharedPreferences, server-supplied ad unit ids and settings, the login flag,
 * network checks, a single Volley queue, a styled alert dialog, AdMob banner and interstitial
 * loaders, HTML parsing and AES string encryption. setUserDetail writes the profile to the
 * UserPref file and getUserDetail copies it back into the static fields, so userId and the rest
 * stay "" until getUserDetail runs. setData must run before showBannerAd or showInterstitialAds,
 * which read element 0 of the id arrays it fills.
 */
package com.velrevo;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.velrevo.dice.DiceRenderer;
import com.velrevo.spinner.SpinnerActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Constant {
    /**
     * Asset path that callers pass to Typeface.createFromAsset to fill font.
     */
    public static String fontName = "font/js.ttf";
    /**
     * Null until a caller such as AIBR.initView loads it; showAlertDialog applies it to every
     * dialog text.
     */
    public static Typeface font;
    public static InterstitialAd interstitial;
    public static int screenWidth;
    public static int screenHeight;
    public static int textBoxSize;
    /**
     * The profile fields start as "" and are overwritten by getUserDetail from the UserPref file.
     */
    public static String userId = "";
    public static String userName = "";
    public static String mobileNo = "";
    public static String referralCode = "";
    public static String imeiNo = "";
    public static String email = "";
    public static String version_code = "";
    public static String myPin = "";
    public static String internetErrorMessage = "Internet Connection Error";
    public static String internetErrorTitle = "Internet Connection";
    public static String exceptionErrorMessage = "Internal Server Error";
    public static String exceptionErrorTitle = "Response";
    /**
     * UserLoginPref names the file holding only the logged-in flag; UserPref names the file
     * holding the profile keys below.
     */
    public static String UserLoginPref = "userLoginPref";
    public static String loggedInPref = "loggedIn";
    public static String UserPref = "userPref";
    public static String userIdKey = "userIdKey";
    public static String userNameKey = "userNameKey";
    public static String mobileNoKey = "mobileNoKey";
    public static String referralCodeKey = "referralCodeKey";
    public static String imeiNoKey = "imeiNoKey";
    public static String emailKey = "emailNoKey";
    public static String myPinKey = "mypinNoKey";
    /**
     * These start empty, but setData replaces each with null when the server reply lacks its key.
     */
    public static JSONArray bannerIds = new JSONArray();
    public static JSONArray fullScreenIds = new JSONArray();
    public static JSONArray nativeIds = new JSONArray();
    public static JSONArray videoIds = new JSONArray();
    public static boolean isClickable = false;
    public static boolean isDialogCancelable = false;
    /**
     * Set by setData to true only when the reply's click_status is exactly "1".
     */
    public static boolean isAdsClickable = false;
    /**
     * Kept as the server's string, not parsed as a number.
     */
    public static String balance = "0";
    /**
     * True from the moment an interstitial opens until it closes or fails to load.
     */
    public static boolean isClickedOnFullScreen = false;
    public static String incomeType = "Coin";
    /**
     * Created lazily by getRequestQueue and reused for the rest of the process.
     */
    private static RequestQueue requestQueue;
    private static String AUTHENTICATION_PREF = "AuthPref";

    /**
     * Clears UserPref, then stores each field of the reply's "content" object, writing "" for any
     * field that is absent. If "content" is missing, getJSONObject throws before apply, so neither
     * the clear nor any write is committed.
     */
    public static void setUserDetail(JSONObject responseObj, Context context)
            throws JSONException{
        SharedPreferences pref = context.getSharedPreferences(Constant.UserPref, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = pref.edit();
        editor.clear();
        JSONObject dataObject = responseObj.getJSONObject("content");
        String strUserId = dataObject.has("id") ? dataObject.getString("id") : "";
        String strUserName = dataObject.has("name") ? dataObject.getString("name") : "";
        String strReferralCode = dataObject.has("referral_code") ?
                dataObject.getString("referral_code") : "";
        String strMobileNo = dataObject.has("mobile_no") ?
                dataObject.getString("mobile_no") : "";
        String strEmail = dataObject.has("email") ? dataObject.getString("email") : "";
        String strIMEINo = dataObject.has("imei_no") ? dataObject.getString("imei_no") : "";
        String strZipCode = dataObject.has("zipcode") ?
                dataObject.getString("zipcode") : "";
        String strCity = dataObject.has("city") ? dataObject.getString("city") : "";
        String strState = dataObject.has("state") ? dataObject.getString("state") : "";
        String strAddress = dataObject.has("address") ?
                dataObject.getString("address") : "";
        String strMyPin = dataObject.has("my_pin") ? dataObject.getString("my_pin") : "";
        editor.putString(Constant.userIdKey, strUserId);
        editor.putString(Constant.userNameKey, strUserName);
        editor.putString(Constant.referralCodeKey, strReferralCode);
        editor.putString(Constant.mobileNoKey, strMobileNo);
        editor.putString(Constant.emailKey, strEmail);
        editor.putString(Constant.imeiNoKey, strIMEINo);
        editor.putString(Constant.myPinKey, strMyPin);
        editor.apply();
    }

    /**
     * Each missing key resets its field to a default instead of keeping the previous value: a
     * reply without "balance" sets balance to "0", and one without "banner" sets bannerIds to
     * null. income_type is the exception and keeps the current incomeType. A non-numeric
     * "dice_round" throws NumberFormatException, which is not a JSONException, out to the caller.
     */
    public static void setData(JSONObject responseObj, Context context)
            throws JSONException{
        bannerIds =  responseObj.has("banner")?responseObj.getJSONArray("banner"):null;
        fullScreenIds =  responseObj.has("full")?responseObj.getJSONArray("full"):null;
        nativeIds =  responseObj.has("native")?responseObj.getJSONArray("native"):null;
        videoIds =  responseObj.has("video")?responseObj.getJSONArray("video"):null;
        String click_status =
                responseObj.has("click_status") ? responseObj.getString("click_status") : "0";
        // "1" gives true; any other value, such as "0" or "true", gives false.
        isAdsClickable = click_status.equals("1") ;
        internetErrorMessage = responseObj.has("internetMessage") ?
                responseObj.getString("internetMessage") : "Connection is too slow or May be off. \nTry Again Later";
        exceptionErrorMessage = responseObj.has("exceptionMessage") ?
                responseObj.getString("exceptionMessage") : "Failed to get Response from the Server.\nMay be server is busy or your Internet is slow.";
        balance = responseObj.has("balance") ?
                responseObj.getString("balance") : "0";
        incomeType = responseObj.has("income_type") ?
                responseObj.getString("income_type") : incomeType;
        SpinnerActivity.round = responseObj.has("lucky_number_round") ?
                responseObj.getString("lucky_number_round") : "10";
        DiceRenderer.mInitialRotation = responseObj.has("dice_round") ?
                Float.valueOf(responseObj.getString("dice_round")) : 2f;
    }

    /**
     * Missing keys come back as "", so a cleared or never-written file blanks every profile field.
     */
    public static void getUserDetail(Context context){
        SharedPreferences pref = context.getSharedPreferences(Constant.UserPref, Context.MODE_PRIVATE);
        userId = pref.getString(userIdKey, "");
        userName = pref.getString(userNameKey, "");
        mobileNo = pref.getString(mobileNoKey, "");
        referralCode = pref.getString(referralCodeKey, "");
        imeiNo = pref.getString(imeiNoKey, "");
        email = pref.getString(emailKey, "");
        myPin = pref.getString(myPinKey, "");
    }

    /**
     * Returns false when there is no active network; otherwise it returns whether that network
     * reports itself connected.
     */
    public static boolean isNetworkAvailable(Context mContext) {

        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null) {
            return activeNetwork.isConnected();
        }
        return false;
    }

    public static String getWiFiStatus(Context context){
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Returns "0" both when no Wi-Fi network info exists and when Wi-Fi is not connected.
        return mWifi != null && mWifi.isConnected() ? "1" : "0";
    }

    /**
     * Only the stored files are cleared; the static fields keep their values until getUserDetail
     * runs again.
     */
    public static void removeUserDetail(Context context){
        context.getSharedPreferences(Constant.UserLoginPref, Context.MODE_PRIVATE)
                .edit()
                .clear()
                .apply();
        context.getSharedPreferences(Constant.UserPref, Context.MODE_PRIVATE)
                .edit()
                .clear()
                .apply();
    }

    public static boolean getLoginDetail(Context context){
        SharedPreferences pref = context.getSharedPreferences(Constant.UserLoginPref, Context.MODE_PRIVATE);
        // Defaults to false when the flag was never written or removeUserDetail cleared it.
        return pref.getBoolean(Constant.loggedInPref, false);
    }

    public static void setLoginDetail(Context context){
        SharedPreferences pref = context.getSharedPreferences(Constant.UserLoginPref, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = pref.edit();
        // Clearing first leaves the login file holding only the flag set to true.
        editor.clear();
        editor.putBoolean(Constant.loggedInPref, true);
        editor.apply();
    }

    /** The app's one Volley queue: started on first use with the application context, and kept for the process. */
    public static RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        return requestQueue;
    }

    /**
     * Shows a non-cancelable dialog from R.layout.dialog_main, so only the txtOkay view dismisses
     * it. A missing view or a bad context throws inside the try, and no dialog appears.
     */
    public static void showAlertDialog(Context mContext, String title, String message) {
        try{
            final Dialog dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_main);
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            dialog.setCancelable(false);
            TextView txtMessage = dialog.findViewById(R.id.txtMessage);
            txtMessage.setTypeface(font, Typeface.BOLD);
            txtMessage.setText(message);
            txtMessage.setGravity(Gravity.CENTER);
            TextView txtTitle = dialog.findViewById(R.id.txtTitle);
            txtTitle.setTypeface(font, Typeface.BOLD);
            txtTitle.setText(title);
            TextView txtOkay = dialog.findViewById(R.id.txtOkay);
            txtOkay.setTypeface(font, Typeface.BOLD);
            txtOkay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }catch (Exception ex){
          ex.printStackTrace();
        }
    }

    /**
     * Adds a smart-banner AdView for the first id in bannerIds to the given layout. The layout is
     * shown when an ad loads and hidden when the ad closes or fails. A null or empty bannerIds
     * throws inside the try and nothing is added.
     */
    public static void showBannerAd(final LinearLayout adViewLayout, Context mContext){
        try{
            AdRequest adRequest = new AdRequest.Builder().build();
            AdListener adListener = new AdListener() {
                @Override
                public void onAdLoaded() {
                    adViewLayout.setVisibility(View.VISIBLE);
                    super.onAdLoaded();
                }

                @Override
                public void onAdClosed() {
                    adViewLayout.setVisibility(View.INVISIBLE);
                    super.onAdClosed();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    adViewLayout.setVisibility(View.INVISIBLE);
                    super.onAdFailedToLoad(errorCode);
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }
            };
            final AdView adView = new AdView(mContext);
            adView.setAdSize(AdSize.SMART_BANNER);
            adView.setAdUnitId(bannerIds.getString(0));
            adViewLayout.addView(adView);
            // When the id is an empty string, the view stays in the layout but no ad request is
            // made.
            if (!adView.getAdUnitId().equals("")) {
                adView.loadAd(adRequest);
            }
            adView.setAdListener(adListener);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Builds a fresh interstitial for the first id in fullScreenIds and shows it as soon as it
     * loads, so each call requests and displays an ad without any further call. Each call replaces
     * the shared interstitial field.
     */
    public static void showInterstitialAds(Context mContext){
        try{
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitial = new InterstitialAd(mContext);
            interstitial.setAdListener(new AdListener() {

                public void onAdLoaded() {
                    // The isLoaded check guards show() even inside onAdLoaded.
                    if (interstitial.isLoaded()) {
                        interstitial.show();
                    }
                }

                @Override
                public void onAdOpened() {
                    Constant.isClickedOnFullScreen = true;
                    super.onAdOpened();
                }

                @Override
                public void onAdClosed() {
                    Constant.isClickedOnFullScreen = false;
                    super.onAdClosed();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    Constant.isClickedOnFullScreen = false;
                    super.onAdFailedToLoad(errorCode);
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                }
            });
            interstitial.setAdUnitId(fullScreenIds.getString(0));
            // An empty id skips the request, and the interstitial is never shown.
            if (!interstitial.getAdUnitId().equals("")) {
                interstitial.loadAd(adRequest);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * On Android N and later, the legacy mode flag gives the same parsing as the single-argument
     * call used on older versions.
     */
    public static Spanned fromHtml(String html){
        Spanned result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            result = Html.fromHtml(html,Html.FROM_HTML_MODE_LEGACY);
        } else {
            result = Html.fromHtml(html);
        }
        return result;
    }

    /**
     * The key is the raw bytes of a fixed string in the platform default charset, so every call
     * returns an equal key and encryptMsg and decryptMsg stay paired.
     */
    public static SecretKey generateKey() throws NoSuchAlgorithmException, InvalidKeySpecException {
        String password = "Android12"+"Android";
        SecretKey key = new SecretKeySpec(password.getBytes(), "AES");
        return key;
    }

    /**
     * Encrypts the message's UTF-8 bytes with AES and PKCS5 padding, so the output is the next
     * multiple of 16 bytes. A 5-byte message gives 16 bytes, and a 16-byte message gives 32.
     */
    public static byte[] encryptMsg(String message) throws NoSuchAlgorithmException,
            NoSuchPaddingException, InvalidKeyException, InvalidParameterSpecException, IllegalBlockSizeException,
            BadPaddingException, UnsupportedEncodingException, InvalidKeySpecException {
        /* Encrypt the message. */
        Cipher cipher = null;
        cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, generateKey());
        byte[] cipherText = cipher.doFinal(message.getBytes("UTF-8"));
        return cipherText;
    }

    /**
     * Reverses encryptMsg with the same key. Input whose length is not a multiple of 16 throws
     * IllegalBlockSizeException, and bytes that don't decrypt to valid padding throw
     * BadPaddingException.
     */
    public static String decryptMsg(byte[] cipherText) throws NoSuchPaddingException, NoSuchAlgorithmException,
            InvalidParameterSpecException, InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException,
            IllegalBlockSizeException, UnsupportedEncodingException, InvalidKeySpecException {
        Cipher decipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        decipher.init(Cipher.DECRYPT_MODE, generateKey());
        byte[] encryptedTextBytes = cipherText;
        byte[] utf8 = decipher.doFinal(encryptedTextBytes);
        // Decodes as UTF-8, matching the encoding encryptMsg used on the plaintext.
        return new String(utf8, "UTF-8");
    }
}
