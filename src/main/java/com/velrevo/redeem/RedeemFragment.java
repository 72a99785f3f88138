/*
 * Lets the user turn earned points into money sent to an account named in the ID field, showing
 * the converted amount and charges as they type and posting the transfer to the server. On
 * creation it binds the views, loads a banner ad and requests the charge settings. The reply
 * decides which optional sections are shown and supplies coin balances, per-type limits, and the
 * barcode and mobile verification flags. Mobile verification and barcode upload are side flows
 * that update mobileStatus and barcodeStatus, which the transfer and upload handlers check later.
 * The exchange rate, charge and overall limits come from RedeemActivity's static fields and from
 * Constant, and onCreateView reads them at once, so they must be set before this fragment is
 * created.
 */
package com.velrevo.redeem;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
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

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosted by RedeemActivity. It reads that activity's static fields (name, rate, point, charge,
 * charge_type, currency, max_point, min_point, isInternational) directly instead of taking
 * arguments.
 */
public class RedeemFragment extends Fragment {

    /**
     * Request code for the gallery pick. onActivityResult matches it to know that the returned
     * Intent carries an image URI.
     */
    private static final int RESULT_LOAD_IMAGE = 1;

    /**
     * Last results of calculation. sendTransactionDetail reads them when its request body is
     * built. When the input does not parse, they keep the values of the last input that did parse,
     * even though the labels show 0.
     */
    float finalAmount = 0;
    float chargeAmount = 0;
    /**
     * Copies of the charge settings from the charges response, with the same fallbacks as there.
     * parseChargesResponse uses them to redraw the labels, while calculation and the transfer
     * request read the matching static fields on RedeemActivity.
     */
    private String name = "rupees";
    private String rate = "";
    private String point = "";
    private String charge = "";
    private String charge_type = "";
    private String currency = "";

    /**
     * bitmap and strBarcode are filled on getBitmapFromPath's background thread. strBarcode is the
     * Base64 JPEG text that sendBarcode posts. picturePath comes from the gallery pick and is
     * cleared when decoding fails.
     */
    private Bitmap bitmap = null;
    private String strBarcode = "";
    private String picturePath = "";
    /**
     * Server flags kept as strings, where '1' means verified or uploaded. Both start at '0' until
     * the charges response arrives, so before then the transfer button reports an unverified
     * number.
     */
    private String mobileStatus = "0";
    private String barcodeStatus = "0";

    private EditText etGmail, etId, etPoint;
    private TextView txtValueNote, txtNote, txtChargesNote, txtFinalAmount, txtFinalCharge;
    private TextView txtSelf, txtReferral, txtPhotoName, txtMobileMessage, txtNumberMessage;
    private RadioButton rbtnSelfCoin, rbtnReferralCoin;
    private LinearLayout layoutSelfReferral, layoutWhatsApp, layoutBarcode;

    /**
     * Number that the insert-contact intent prefills. It is null until the charges response
     * arrives and empty when the response omits it.
     */
    private String paytmNumber;


    /**
     * Inflates the form, binds and styles the views, fills the labels from RedeemActivity's static
     * settings, and requests the charges last. Every view that parseChargesResponse touches is
     * therefore assigned before any response can arrive.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_transfer_point, container, false);

        initAds(rootView);

        layoutSelfReferral = rootView.findViewById(R.id.layoutSelfReferral);
        layoutWhatsApp = rootView.findViewById(R.id.layoutWhatsApp);
        layoutBarcode = rootView.findViewById(R.id.layoutBarcode);

        txtPhotoName = rootView.findViewById(R.id.txtPhotoName);
        txtPhotoName.setTypeface(Constant.font, Typeface.BOLD);

        txtMobileMessage = rootView.findViewById(R.id.txtMobileMessage);
        txtMobileMessage.setTypeface(Constant.font, Typeface.BOLD);

        txtNumberMessage = rootView.findViewById(R.id.txtNumberMessage);

        txtNumberMessage.setTypeface(Constant.font, Typeface.NORMAL);
        txtNumberMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the system insert-contact screen prefilled with the app name and
                // paytmNumber. It is started from the activity, so its result goes to the activity
                // and not to this fragment's onActivityResult.
                Intent intent = new Intent(Intent.ACTION_INSERT);
                intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
                intent.putExtra(ContactsContract.Intents.Insert.NAME, getResources().getString(R.string.app_name));
                intent.putExtra(ContactsContract.Intents.Insert.PHONE, paytmNumber);

                final int PICK_CONTACT = 100;
                getActivity().startActivityForResult(intent, PICK_CONTACT);

            }
        });

        TextView lblPhotoName = rootView.findViewById(R.id.lblPhotoName);
        lblPhotoName.setTypeface(Constant.font, Typeface.BOLD);
        lblPhotoName.setPaintFlags(lblPhotoName.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        lblPhotoName.setText("Select " + RedeemActivity.name + " Barcode");
        lblPhotoName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An uploaded barcode ('1') blocks picking another. Otherwise the gallery is
                // started from the fragment itself, so the result returns to onActivityResult
                // under RESULT_LOAD_IMAGE.
                if (barcodeStatus.equals("1")) {

                    Constant.showAlertDialog(getActivity(), "Success", "Barcode already uploaded");
                } else {

                    Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(galleryIntent, RESULT_LOAD_IMAGE);
                }
            }
        });

        txtSelf = rootView.findViewById(R.id.txtSelf);
        txtSelf.setTypeface(Constant.font, Typeface.NORMAL);

        txtReferral = rootView.findViewById(R.id.txtReferral);
        txtReferral.setTypeface(Constant.font, Typeface.BOLD);

        rbtnSelfCoin = rootView.findViewById(R.id.rbtnSelfCoin);
        rbtnSelfCoin.setTypeface(Constant.font, Typeface.NORMAL);
        // Both radio listeners only restyle: the checked option and its description turn bold and
        // the other turns normal.
        rbtnSelfCoin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    txtSelf.setTypeface(Constant.font, Typeface.BOLD);
                    rbtnSelfCoin.setTypeface(Constant.font, Typeface.BOLD);
                } else {
                    txtSelf.setTypeface(Constant.font, Typeface.NORMAL);
                    rbtnSelfCoin.setTypeface(Constant.font, Typeface.NORMAL);
                }
            }
        });

        rbtnReferralCoin = rootView.findViewById(R.id.rbtnReferralCoin);
        rbtnReferralCoin.setTypeface(Constant.font, Typeface.BOLD);
        // Referral starts checked. While the self/referral section stays hidden,
        // sendTransactionDetail therefore sends type 'referral'.
        rbtnReferralCoin.setChecked(true);
        rbtnReferralCoin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    txtReferral.setTypeface(Constant.font, Typeface.BOLD);
                    rbtnReferralCoin.setTypeface(Constant.font, Typeface.BOLD);
                } else {
                    txtReferral.setTypeface(Constant.font, Typeface.NORMAL);
                    rbtnReferralCoin.setTypeface(Constant.font, Typeface.NORMAL);
                }
            }
        });

        ImageView imageViewUpload = rootView.findViewById(R.id.imageViewUpload);
        // The upload icon is a square one sixth of the screen width, e.g. 180 px on a screen 1080
        // px wide.
        imageViewUpload.getLayoutParams().width = Constant.screenWidth / 6;
        imageViewUpload.getLayoutParams().height = Constant.screenWidth / 6;

        imageViewUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (barcodeStatus.equals("1")) {

                    Constant.showAlertDialog(getActivity(), "Success", "Barcode already uploaded");
                } else {

                    // Upload needs a non-empty picturePath. The Base64 data itself is produced
                    // asynchronously by getBitmapFromPath after the pick, and strBarcode is read
                    // only when the request body is built.
                    if (!picturePath.equals("")) {

                        sendBarcode(DataAPI.API_UPDATE_PROFILE);
                    } else {

                        Constant.showAlertDialog(getActivity(), "Error", "Please select the barcode first");
                    }
                }
            }
        });

        txtValueNote = rootView.findViewById(R.id.txtValueNote);
        txtValueNote.setTypeface(Constant.font, Typeface.NORMAL);
        // Shows the unit rate in both directions. For example, rate 10, currency USD and point
        // 1000 give '10 USD = 1000' followed by the income type, and the reverse in txtNote.
        txtValueNote.setText(RedeemActivity.rate + " " + RedeemActivity.currency + " = " + RedeemActivity.point + " " + Constant.incomeType);

        txtNote = rootView.findViewById(R.id.txtNote);
        txtNote.setTypeface(Constant.font, Typeface.NORMAL);
        txtNote.setText(RedeemActivity.point + " " + Constant.incomeType + " = " + RedeemActivity.rate + " " + RedeemActivity.currency);

        txtChargesNote = rootView.findViewById(R.id.txtChargesNote);
        txtChargesNote.setTypeface(Constant.font, Typeface.NORMAL);
        // A charge_type containing 'percentage' means charge is a percent of the converted value.
        // Any other value means a fixed amount in the currency. calculation and
        // parseChargesResponse apply the same test.
        if (RedeemActivity.charge_type.contains("percentage"))
            txtChargesNote.setText("Transaction Charges are " + RedeemActivity.charge + "%");
        else
            txtChargesNote.setText("Transaction Charges are " + RedeemActivity.charge + " " + RedeemActivity.currency);

        txtFinalAmount = rootView.findViewById(R.id.txtFinalAmount);
        txtFinalAmount.setTypeface(Constant.font, Typeface.NORMAL);

        // This local String shadows the float field finalAmount, which stays 0 here. Both labels
        // show zero until points are typed.
        String finalAmount = "Final amount are <font color='#0b6b2b'>" + 0 + " " + RedeemActivity.currency + "</font>";
        txtFinalAmount.setText(Constant.fromHtml(finalAmount));

        txtFinalCharge = rootView.findViewById(R.id.txtFinalCharge);
        txtFinalCharge.setTypeface(Constant.font, Typeface.NORMAL);

        String finalCharges = "Final charges are <font color='#ce090c'>" + 0 + " " + RedeemActivity.currency + "</font>";
        txtFinalCharge.setText(Constant.fromHtml(finalCharges));

        etGmail = rootView.findViewById(R.id.etGmail);
        etGmail.getLayoutParams().height = Constant.textBoxSize;
        etGmail.setTypeface(Constant.font, Typeface.NORMAL);

        etId = rootView.findViewById(R.id.etId);
        etId.getLayoutParams().height = Constant.textBoxSize;
        etId.setTypeface(Constant.font, Typeface.NORMAL);
        // The ID field starts with the global mobile number. checkMobileNumberStatus later locks
        // it or leaves it editable once mobile_status is known.
        etId.setText(Constant.mobileNo);
        etId.setHint("Enter the " + RedeemActivity.name + " ID");

        etPoint = rootView.findViewById(R.id.etPoint);
        etPoint.getLayoutParams().height = Constant.textBoxSize;
        etPoint.setTypeface(Constant.font, Typeface.NORMAL);
        etPoint.setHint("Enter the " + Constant.incomeType);
        etPoint.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every keystroke. Empty or partial input such as '' or '.' makes
                // Float.parseFloat throw, so calculation's catch branch puts the labels back to
                // zero.
                calculation();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        Button btnTransfer = rootView.findViewById(R.id.btnTransfer);
        btnTransfer.setTypeface(Constant.font, Typeface.NORMAL);
        btnTransfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checks run in order: empty ID, empty points, unverified mobile, then the numeric
                // limits. The first failure shows a toast and stops the click.
                if (etId.getText().toString().equals(""))
                    Toast.makeText(getActivity(), "Please Enter the " + RedeemActivity.name + " ID", Toast.LENGTH_SHORT).show();
                else if (etPoint.getText().toString().equals(""))
                    Toast.makeText(getActivity(), "Please Enter the " + Constant.incomeType, Toast.LENGTH_SHORT).show();
                else if (mobileStatus.equals("0")) {
                    Toast.makeText(getActivity(), "You need to verify your Mobile Number.", Toast.LENGTH_SHORT).show();
                } else {

                    // First pass: the amount must be a whole number within the wallet balance and
                    // RedeemActivity's overall limits. The balance may contain thousands
                    // separators, so '1,250' becomes 1250. A request of 1300 then fails the
                    // balance check before the max and min checks are reached.
                    int reqPoint;
                    try {
                        int point = Integer.parseInt(Constant.balance.replace(",", ""));
                        reqPoint = Integer.parseInt(etPoint.getText().toString());
                        if (reqPoint > point) {
                            Toast.makeText(getActivity(), "You Don't Have a enough credit in your wallet.", Toast.LENGTH_SHORT).show();
                            return;
                        } else if (reqPoint > RedeemActivity.max_point) {
                            Toast.makeText(getActivity(), "Maximum Transfer " + Constant.incomeType + " is: " + RedeemActivity.max_point, Toast.LENGTH_SHORT).show();
                            return;
                        } else if (reqPoint < RedeemActivity.min_point) {
                            Toast.makeText(getActivity(), "Minimum Transfer " + Constant.incomeType + " is: " + RedeemActivity.min_point, Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } catch (Exception ex) {
                        // Any parse failure lands here, including decimals such as '12.5', which
                        // Integer.parseInt rejects, and a balance string that is not an integer.
                        Toast.makeText(getActivity(), "Please Enter a Valid " + Constant.incomeType, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Check the chosen coin type against its own balance and limits
                    if (isSelfReferral) {

                        // Second pass, run only when the charges response enabled self/referral
                        // coins. The amount must fit the chosen coin's own balance and its own min
                        // and max, which arrive as strings that default to '0'.
                        try {
                            if (rbtnSelfCoin.isChecked()) {

                                reqPoint = Integer.valueOf(etPoint.getText().toString());
                                int min = Integer.valueOf(minimumPointSelf);
                                int max = Integer.valueOf(maximumPointSelf);

                                // Balance is checked before the limits. With 400 self coins, a
                                // request of 500 gets the insufficient-balance toast whatever the
                                // min and max are.
                                if (reqPoint > selfCoin) {
                                    Toast.makeText(getActivity(), "you have insufficient " + "Self " + Constant.incomeType, Toast.LENGTH_SHORT).show();
                                    return;
                                } else if (reqPoint < min) {
                                    Toast.makeText(getActivity(), "Minimum Transfer " + Constant.incomeType + " is: " + min, Toast.LENGTH_SHORT).show();
                                    return;
                                } else if (reqPoint > max) {
                                    Toast.makeText(getActivity(), "Maximum Transfer " + Constant.incomeType + " is: " + max, Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            } else if (rbtnReferralCoin.isChecked()) {
                                // Same three checks as the self branch, against referralCoin and
                                // the referral limits.
                                reqPoint = Integer.valueOf(etPoint.getText().toString());
                                int min = Integer.valueOf(minimumPointReferral);
                                int max = Integer.valueOf(maximumPointReferral);

                                if (reqPoint > referralCoin) {
                                    Toast.makeText(getActivity(), "you have insufficient " + "Referral " + Constant.incomeType, Toast.LENGTH_SHORT).show();
                                    return;
                                } else if (reqPoint < min) {
                                    Toast.makeText(getActivity(), "Minimum Transfer " + Constant.incomeType + " is: " + min, Toast.LENGTH_SHORT).show();
                                    return;
                                } else if (reqPoint > max) {
                                    Toast.makeText(getActivity(), "Maximum Transfer " + Constant.incomeType + " is: " + max, Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            }
                        } catch (Exception e) {
                            // Reached when a limit string is not an integer. The transfer is not
                            // sent.
                            e.printStackTrace();
                            Toast.makeText(getActivity(), "Please Enter Valid Amount.", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }

                    // Point Transfer Request
                    if (RedeemActivity.isInternational)
                        sendTransactionDetail(DataAPI.API_TRANSFER_REQUEST);
                    else
                        sendTransactionDetail(DataAPI.API_DOMESTIC_TRANSFER_REQUEST);
                }
            }
        });

        // Keeps the soft keyboard hidden when the screen opens.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Fetches the charges after all views are bound, because parseChargesResponse updates
        // them.
        getCharges(DataAPI.API_CHARGES);

        return rootView;
    }

    /**
     * The image view is shown only when Constant.isAdsClickable is false. A banner is built in
     * code from the first id in Constant.bannerIds and appended to the adView container. An
     * exception, such as JSONArray.getString on an empty id array, is printed and leaves the page
     * without a banner.
     */
    private void initAds(View rootView) {

        ImageView imageView = rootView.findViewById(R.id.imageView);
        if (Constant.isAdsClickable)
            imageView.setVisibility(View.INVISIBLE);
        else
            imageView.setVisibility(View.VISIBLE);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        try {

            AdRequest adRequest = new AdRequest.Builder()
                    .build();

            AdView adView = new AdView(getActivity());
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId(Constant.bannerIds.getString(0));

            // Start loading the ad.
            if (adView.getAdSize() != null || adView.getAdUnitId() != null)
                adView.loadAd(adRequest);

            // Add the AdView to the view hierarchy.
            LinearLayout layout = rootView.findViewById(R.id.adView);
            layout.addView(adView);

            // Constant.isClickedOnFullScreen is true while this banner's ad is open and false
            // again after it closes.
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
     * Converts typed points to currency as points × rate ÷ point, then subtracts the charge. With
     * 500 points, rate 10 and point 1000, the value is 5.0. A 2 percent charge gives 0.1 and a
     * final amount of 4.9; a fixed charge of 2 gives 3.0. Results are floats printed without
     * rounding, e.g. 5.0 rather than 5.
     */
    private void calculation() {

        try {
            float value = Float.parseFloat(etPoint.getText().toString()) * Float.parseFloat(RedeemActivity.rate) / Float.parseFloat(RedeemActivity.point);
            float chargeAmt = Float.parseFloat(RedeemActivity.charge);
            float point = Float.parseFloat(etPoint.getText().toString());

            if (RedeemActivity.charge_type.contains("percentage"))
                chargeAmount = (value * chargeAmt / 100);
            else
                chargeAmount = chargeAmt;

            finalAmount = value - chargeAmount;

            // The note switches from the unit rate to the typed amount, e.g. '500.0' plus the
            // income type '= 5.0' plus the currency.
            txtNote.setText(point + " " + Constant.incomeType + " = " + value + " " + RedeemActivity.currency);

            String strFinalAmount = "Final amount are <font color='#0b6b2b'>" + finalAmount + " " + RedeemActivity.currency + "</font>";
            txtFinalAmount.setText(Constant.fromHtml(strFinalAmount));

            String strFinalCharges = "Final charges are <font color='#ce090c'>" + chargeAmount + " " + RedeemActivity.currency + "</font>";
            txtFinalCharge.setText(Constant.fromHtml(strFinalCharges));

            if (RedeemActivity.charge_type.contains("percentage"))
                txtChargesNote.setText("Transaction Charges are " + RedeemActivity.charge + "%");
            else
                txtChargesNote.setText("Transaction Charges are " + RedeemActivity.charge + " " + RedeemActivity.currency);

        } catch (Exception e) {

            // Unparsable input, or non-numeric rate, point or charge settings, restore the
            // unit-rate note and the zero labels. finalAmount and chargeAmount are not reset.
            txtNote.setText(RedeemActivity.point + " " + Constant.incomeType + " = " + RedeemActivity.rate + " " + RedeemActivity.currency);

            String finalAmount = "Final amount are <font color='#0b6b2b'>" + 0 + " " + RedeemActivity.currency + "</font>";
            txtFinalAmount.setText(Constant.fromHtml(finalAmount));

            String finalCharges = "Final charges are <font color='#ce090c'>" + 0 + " " + RedeemActivity.currency + "</font>";
            txtFinalCharge.setText(Constant.fromHtml(finalCharges));

            if (RedeemActivity.charge_type.contains("percentage"))
                txtChargesNote.setText("Transaction Charges are " + RedeemActivity.charge + "%");
            else
                txtChargesNote.setText("Transaction Charges are " + RedeemActivity.charge + " " + RedeemActivity.currency);
        }
    }

    /**
     * Draws the ID field for the current mobileStatus. When verified, the typed number is copied
     * to Constant.mobileNo, the field turns green and is locked, and its text is replaced with the
     * number stored in preferences. Otherwise the border is red, the field is editable, and the
     * message becomes a link that starts verification.
     */
    private void checkMobileNumberStatus() {

        if (mobileStatus.equals("1")) {
            Constant.mobileNo = etId.getText().toString();
            etId.setBackgroundResource(R.drawable.round_border_green);
            etId.setEnabled(false);
            txtMobileMessage.setText("*Verified");
            txtMobileMessage.setTextColor(ContextCompat.getColor(getActivity(), R.color.googleGreen));

            // getMobileNumber returns '' when nothing was saved, which empties the locked field.
            etId.setText(getMobileNumber());
        } else {
            etId.setBackgroundResource(R.drawable.round_border_red);
            etId.setEnabled(true);
            txtMobileMessage.setText("*Click here to verify now");
            txtMobileMessage.setTextColor(ContextCompat.getColor(getActivity(), R.color.googleRed));

            txtMobileMessage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Accepts exactly 10 characters. '98765' is rejected and mobileStatus stays
                    // '0'.
                    if (etId.getText().toString().equals(""))
                        Toast.makeText(getActivity(), "Please enter the mobile number.", Toast.LENGTH_SHORT).show();
                    else if (etId.getText().toString().length() != 10)
                        Toast.makeText(getActivity(), "Please enter the valid mobile number.", Toast.LENGTH_SHORT).show();
                    else if (mobileStatus.equals("1")) {
                        Toast.makeText(getActivity(), "Mobile number already verified.", Toast.LENGTH_SHORT).show();
                    } else {
                        // mobileStatus is set to '1' before the request so that getParams sends it
                        // as the requested status. The fail and error paths put it back to '0'.
                        // The number is saved locally first, so it stays stored even if the server
                        // rejects it.
                        mobileStatus = "1";

                        saveMobileNumber(etId.getText().toString());
                        updateMobileNumber(DataAPI.API_UPDATE_PROFILE);
                    }
                }
            });
        }
    }

    /**
     * apply() writes to disk asynchronously but updates the in-memory preferences at once, so
     * getMobileNumber sees the new number immediately.
     */
    private void saveMobileNumber(String strMobile) {

        SharedPreferences pref = getActivity().getSharedPreferences(Constant.UserPref, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(Constant.mobileNoKey, strMobile);

        editor.apply();
    }

    /**
     * Also refreshes Constant.mobileNo as a side effect, so the global follows the stored value,
     * or '' when none was saved.
     */
    private String getMobileNumber() {

        SharedPreferences pref = getActivity().getSharedPreferences(Constant.UserPref, Context.MODE_PRIVATE);
        Constant.mobileNo = pref.getString(Constant.mobileNoKey, "");

        return Constant.mobileNo;
    }

    /**
     * Posts user_id, the ID field text and mobileStatus as a form. A success carrying
     * mobile_status redraws the field through checkMobileNumberStatus. A 'fail' status shows the
     * server message. A reply that is not JSON, or has no status, falls into the catch. Any other
     * status leaves mobileStatus at the '1' set by the click.
     */
    private void updateMobileNumber(String apiPath) {

        // Progress-dialog pattern used before each request here: a full-screen translucent dialog
        // with no title and a transparent window background, cancelable per
        // Constant.isDialogCancelable, and dismissed first in the response callbacks.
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

                progressDialog.dismiss();

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("status").equals("success")) {

                        if (jsonObject.has("mobile_status")) {
                            mobileStatus = jsonObject.getString("mobile_status");

                            checkMobileNumberStatus();
                        }

                    } else if (jsonObject.getString("status").equals("fail")) {
                        Constant.showAlertDialog(getActivity(), "Message", jsonObject.getString("message"));
                        mobileStatus = "0";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mobileStatus = "0";
                    Constant.showAlertDialog(getActivity(), Constant.internetErrorTitle, Constant.internetErrorMessage);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                progressDialog.dismiss();
                mobileStatus = "0";
                Constant.showAlertDialog(getActivity(), Constant.exceptionErrorTitle, Constant.exceptionErrorMessage);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();

                params.put("user_id", Constant.userId);
                // getParams runs when Volley builds the body, so the field text is read at send
                // time, not at click time.
                params.put("mobile_no", etId.getText().toString());
                params.put("mobile_status", mobileStatus);

                return params;
            }

            @Override
            public String getBodyContentType() {

                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };

        // Initial timeout of 0 ms with Volley's default retry count and backoff multiplier. All
        // four requests in this class use this policy.
        strReq.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue queue = Constant.getRequestQueue(getActivity());

        queue.add(strReq);
    }

    /**
     * The balance is taken before the status check, so a failed transfer still updates the action
     * bar when the server sends a balance. On success, RedeemActivity is started again with
     * isPointTransfer true and this activity finishes. 'fail' and unknown statuses show a dialog
     * only when a message is present. A missing status throws JSONException and shows the generic
     * error.
     */
    private void parseTransactionDetailResponse(String responseString) {

        try {
            JSONObject responseObj = new JSONObject(responseString);

            Constant.balance = responseObj.has("balance") ? responseObj.getString("balance") : Constant.balance;
            RedeemActivity.setActionBarBalance();

            if (responseObj.getString("status").equals("success")) {

                Intent intent = new Intent(getActivity(), RedeemActivity.class);
                intent.putExtra("isPointTransfer", true);
                startActivity(intent);
                getActivity().finish();

                if (responseObj.has("message"))
                    Toast.makeText(getActivity(), responseObj.getString("message"), Toast.LENGTH_SHORT).show();
            } else if (responseObj.getString("status").equals("fail")) {
                if (responseObj.has("message"))
                    Constant.showAlertDialog(getActivity(), "Response From Server", responseObj.getString("message"));
            } else {
                if (responseObj.has("message"))
                    Constant.showAlertDialog(getActivity(), "Response From Server", responseObj.getString("message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Constant.showAlertDialog(getActivity(), Constant.exceptionErrorTitle, Constant.exceptionErrorMessage);
        }
    }

    /**
     * Asks for the settings of RedeemActivity.name for this user. The reply goes to
     * parseChargesResponse after the dialog closes; a network failure shows only the generic
     * error.
     */
    private void getCharges(String apiPath) {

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

                progressDialog.dismiss();

                parseChargesResponse(response);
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
                params.put("name", RedeemActivity.name);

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
     * Applies the charges response. Four '1'/'0' flags show or hide the self/referral, WhatsApp,
     * barcode and Gmail sections, with absent meaning hidden. The rate, charge, limits, coin
     * balances and verification flags are then stored with defaults and the labels redrawn. It
     * ends with checkMobileNumberStatus. An exception part way through shows the generic error and
     * leaves later fields unchanged.
     */
    private void parseChargesResponse(String jsonResp) {

        try {

            JSONObject dataObject = new JSONObject(jsonResp);
            if (dataObject.getString("status").equals("success")) {

                Constant.balance = dataObject.has("balance") ? dataObject.getString("balance") : Constant.balance;

                String strSelfReferral = dataObject.has("isSelfReferral") ? dataObject.getString("isSelfReferral") : "0";
                // isSelfReferral decides whether the transfer click runs its second, per-coin
                // validation pass.
                isSelfReferral = strSelfReferral.equals("1");
                if (isSelfReferral)
                    layoutSelfReferral.setVisibility(View.VISIBLE);
                else
                    layoutSelfReferral.setVisibility(View.GONE);

                String strWhatsApp = dataObject.has("isWhatsApp") ? dataObject.getString("isWhatsApp") : "0";
                boolean isWhatsApp = strWhatsApp.equals("1");
                if (isWhatsApp)
                    layoutWhatsApp.setVisibility(View.VISIBLE);
                else
                    layoutWhatsApp.setVisibility(View.GONE);

                String strBarcode = dataObject.has("isBarcode") ? dataObject.getString("isBarcode") : "0";
                boolean isBarcode = strBarcode.equals("1");
                if (isBarcode)
                    layoutBarcode.setVisibility(View.VISIBLE);
                else
                    layoutBarcode.setVisibility(View.GONE);

                String strGmail = dataObject.has("isGmail") ? dataObject.getString("isGmail") : "0";
                boolean isGmail = strGmail.equals("1");
                if (isGmail)
                    etGmail.setVisibility(View.VISIBLE);
                else
                    etGmail.setVisibility(View.GONE);

                paytmNumber = dataObject.has("paytmNumber") ? dataObject.getString("paytmNumber") : "";
                String paytmMessage = dataObject.has("paytmMessage") ? dataObject.getString("paytmMessage") : "";
                // paytmMessage followed by a bold line inviting a tap. The tap runs the
                // insert-contact handler set in onCreateView.
                String str = paytmMessage + "\n\n" +
                        "<font color='" + ContextCompat.getColor(getActivity(), R.color.colorPrimary) +
                        "'><br><b>Click here to save the Contact</b></font>";
                txtNumberMessage.setText(Constant.fromHtml(str));

                name = dataObject.has("name") ? dataObject.getString("name") : "rupees";
                rate = dataObject.has("rate") ? dataObject.getString("rate") : "0";
                point = dataObject.has("point") ? dataObject.getString("point") : "0";
                charge = dataObject.has("charge") ? dataObject.getString("charge") : "0";
                charge_type = dataObject.has("charge_type") ? dataObject.getString("charge_type") : "percentage";
                minimumPointSelf = dataObject.has("minimum_point_self") ? dataObject.getString("minimum_point_self") : "0";
                maximumPointSelf = dataObject.has("maximum_point_self") ? dataObject.getString("maximum_point_self") : "0";
                minimumPointReferral = dataObject.has("minimum_point_referral") ? dataObject.getString("minimum_point_referral") : "0";
                maximumPointReferral = dataObject.has("maximum_point_referral") ? dataObject.getString("maximum_point_referral") : "0";
                currency = dataObject.has("currency") ? dataObject.getString("currency") : "";

                // These labels use this response's values, e.g. point '1000' and rate '10'.
                // calculation later rewrites txtNote from RedeemActivity's values.
                txtNote.setText(point + " " + Constant.incomeType + " = " + rate + " " + currency);
                txtValueNote.setText(rate + " " + currency + " = " + point + " " + Constant.incomeType);

                String finalAmount = "<b>Final amount are</b> <font color='#0b6b2b'><b>" + 0 + "</b></font> <b>" + currency + "</b>";
                txtFinalAmount.setText(Constant.fromHtml(finalAmount));

                String finalCharges = "<b>Final charges are</b> <font color='#ce090c'><b>" + 0 + "</b></font> <b>" + currency + "</b>";
                txtFinalCharge.setText(Constant.fromHtml(finalCharges));

                if (charge_type.contains("percentage"))
                    txtChargesNote.setText("Transaction Charges are " + charge + "%");
                else
                    txtChargesNote.setText("Transaction Charges are " + charge + " " + currency);

                // Coin counts may contain thousands separators, which are stripped before parsing,
                // so '1,200' becomes 1200. A value that is not an integer throws and ends the
                // method in the catch.
                selfCoin = dataObject.has("self_coin") ? Integer.valueOf(dataObject.getString("self_coin").replace(",", "")) : 0;
                rbtnSelfCoin.setText("Self " + Constant.incomeType + " (" + selfCoin + ")");
                txtSelf.setText("You will get full amount of your self " + Constant.incomeType);

                referralCoin = dataObject.has("referral_coin") ? Integer.valueOf(dataObject.getString("referral_coin").replace(",", "")) : 0;
                rbtnReferralCoin.setText("Referral " + Constant.incomeType + " (" + referralCoin + ")");
                txtReferral.setText("You will get amount according to your active ratio.");

                // barcode_status '1' blocks picking or uploading another barcode in the click
                // handlers.
                barcodeStatus = dataObject.has("barcode_status") ? dataObject.getString("barcode_status") : "0";
                if (barcodeStatus.equals("1"))
                    txtPhotoName.setText("Barcode Verified");
                else
                    txtPhotoName.setText("Barcode Need to Verify");

                // The mobile status is applied last, after the views it redraws have their values.
                mobileStatus = dataObject.has("mobile_status") ? dataObject.getString("mobile_status") : "0";
                checkMobileNumberStatus();
            } else {
                // A non-success reply must carry a message. Without one, getString throws and the
                // generic error dialog shows instead.
                Toast.makeText(getActivity(), dataObject.getString("message"), Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            e.printStackTrace();
            Constant.showAlertDialog(getActivity(), Constant.exceptionErrorTitle, Constant.exceptionErrorMessage);
        }
    }

    /**
     * Handles only RESULT_LOAD_IMAGE. It reads the file path from the MediaStore DATA column of
     * the picked URI, shows it, and starts decoding in the background. A cancelled pick, null data
     * or a null cursor leaves the previous path and Base64 data in place. The superclass call runs
     * for every request code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == RESULT_LOAD_IMAGE) {
            try {

                if (resultCode == Activity.RESULT_OK && null != data) {

                    Uri selectedImage = data.getData();
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};

                    Cursor cursor = getActivity().getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                    if (cursor != null) {
                        try {
                            // The cursor is closed in finally before decoding starts, because only
                            // the path string is needed afterwards.
                            cursor.moveToFirst();

                            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                            picturePath = cursor.getString(columnIndex);
                            txtPhotoName.setText(picturePath);
                        } finally {
                            cursor.close();
                        }
                        new getBitmapFromPath().execute("");
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Decodes picturePath off the main thread and stores it as Base64 JPEG text in strBarcode. A
     * progress dialog is shown from onPreExecute to onPostExecute. The worker thread writes the
     * fragment's bitmap and strBarcode fields; sendBarcode reads strBarcode when its body is
     * built.
     */
    private class getBitmapFromPath extends AsyncTask<String, Void, Boolean> {

        // Declare Variable
        private Dialog progressDialog;

        // Before Background Task Starts EXECUTE
        @Override
        protected void onPreExecute() {

            // Create Dialog Object
            progressDialog = new Dialog(getActivity(), android.R.style.Theme_Translucent);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.custom_progress_dialog);
            progressDialog.setCancelable(Constant.isDialogCancelable);

            if (progressDialog.getWindow() != null) {
                progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            progressDialog.show();

            TextView txtPleaseWait = progressDialog.findViewById(R.id.txtPleaseWait);
            txtPleaseWait.setTypeface(Constant.font, Typeface.BOLD);
        }

        @Override
        protected Boolean doInBackground(String... params) {

            try {

                BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                // inSampleSize 2 halves both dimensions, so a 2000×1500 image decodes to 1000×750,
                // a quarter of the pixels.
                bmOptions.inSampleSize = 2;

                bitmap = BitmapFactory.decodeFile(picturePath, bmOptions);

                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                // JPEG quality 20 out of 100 keeps the upload small. decodeFile returns null for
                // an unreadable file, and this call then throws into the catch.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 20, byteArrayOutputStream);

                byte[] imageBytes = byteArrayOutputStream.toByteArray();
                // Base64 output is about a third larger than the JPEG bytes, and DEFAULT flags
                // wrap it with line breaks. The string goes into a form field as is.
                strBarcode = Base64.encodeToString(imageBytes, Base64.DEFAULT);

            } catch (Exception ex) {
                ex.printStackTrace();
                return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            // An image that can't be read is no barcode: Upload asks for one again.
            if (!result) picturePath = "";
        }
    }

    /**
     * Posts user_id and strBarcode to the profile update API. A barcode_status in the reply
     * replaces the local flag, and any message is shown under a 'Success' title whatever the
     * outcome. A network error only closes the dialog.
     */
    private void sendBarcode(String apiPath) {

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

                progressDialog.dismiss();

                try {

                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.has("barcode_status"))
                        barcodeStatus = jsonObject.getString("barcode_status");
                    if (jsonObject.has("message"))
                        Constant.showAlertDialog(getActivity(), "Success", jsonObject.getString("message"));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                progressDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();

                params.put("user_id", Constant.userId);
                params.put("barcode_photo", strBarcode);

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
     * Takes the form values before sending so that later edits don't change what is sent.
     * finalAmount and chargeAmount, by contrast, are read from fields when the body is built. The
     * getActivity checks drop replies that arrive after the user has left.
     */
    private void sendTransactionDetail(String apiPath) {

        final String point = etPoint.getText().toString();
        final String account_id = etId.getText().toString();
        final String gmail = etGmail.getText().toString();
        // 'self' only when the self radio is checked; otherwise 'referral', including when the
        // section is hidden.
        final String type = rbtnSelfCoin.isChecked() ? "self" : "referral";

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

                // Left before the answer: the screen and its dialog are gone.
                if (getActivity() == null) return;
                progressDialog.dismiss();

                parseTransactionDetailResponse(response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                if (getActivity() == null) return;
                progressDialog.dismiss();
                // A network or HTTP failure is shown as a server error dialog. The transfer is not
                // retried.
                Constant.showAlertDialog(getActivity(), "Error", "Internal Server Error");
            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();

                params.put("user_id", Constant.userId);
                // Amounts are sent as float strings such as '4.9' and '0.1'. point is the typed
                // integer text.
                params.put("amount", "" + finalAmount);
                params.put("charge_amount", "" + chargeAmount);
                params.put("charge", RedeemActivity.charge);
                params.put("charge_type", RedeemActivity.charge_type);
                params.put("point", point);
                params.put("name", RedeemActivity.name);
                params.put("account_id", account_id);
                params.put("currency", RedeemActivity.currency);
                params.put("email", gmail);
                params.put("type", type);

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

    /* Self Referral var */
    private int selfCoin = 0;
    /**
     * Self/referral state from the charges response. Coin balances are parsed to int, while the
     * per-type limits stay strings until the transfer click parses them. isSelfReferral decides
     * whether that per-coin check runs.
     */
    private int referralCoin = 0;
    private String minimumPointSelf = "0";
    private String maximumPointSelf = "0";
    private String minimumPointReferral = "0";
    private String maximumPointReferral = "0";

    private boolean isSelfReferral = false;
}
