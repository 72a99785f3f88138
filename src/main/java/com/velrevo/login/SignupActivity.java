/*
 * Registers a new account. The register button checks the username, a ten-digit mobile number, a
 * password of at least six characters that matches its confirmation, and the terms checkbox, then,
 * with a network, runs sendRegistrationDetail, which posts the form to DataAPI.API_SIGN_UP off the
 * UI thread and passes the reply to parseFinalRegistrationResponse. A success status stores the
 * JSON through Constant, and user_status picks the next step: a blocked dialog, LoginActivity for
 * pending, or Main otherwise. Back always opens LoginActivity.
 */
package com.velrevo.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.velrevo.Constant;
import com.velrevo.DataAPI;
import com.velrevo.Main;
import com.velrevo.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class SignupActivity extends Activity {

	private EditText etUserName, etMobile, etPassword, etConfirmPassword;
	/**
	 * Must be checked before any request is sent; the terms text next to it is a separate view
	 * that only gets the font here.
	 */
	private CheckBox chkTermsAndCondition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registration);

		chkTermsAndCondition = findViewById(R.id.chkTermsAndCondition);
		chkTermsAndCondition.setTypeface(Constant.font, Typeface.NORMAL);

		TextView txtTerms = findViewById(R.id.txtTerms);
		txtTerms.setTypeface(Constant.font, Typeface.NORMAL);

		etUserName = findViewById(R.id.etUserName);
		etUserName.setTypeface(Constant.font, Typeface.NORMAL);
		// Each input's height comes from Constant.textBoxSize, written as pixels into its current
		// layout params.
		etUserName.getLayoutParams().height = Constant.textBoxSize;

		etConfirmPassword = findViewById(R.id.etConfirmPassword);
		etConfirmPassword.setTypeface(Constant.font, Typeface.NORMAL);
		etConfirmPassword.getLayoutParams().height = Constant.textBoxSize;

		etPassword = findViewById(R.id.etPassword);
		etPassword.setTypeface(Constant.font, Typeface.NORMAL);
		etPassword.getLayoutParams().height = Constant.textBoxSize;

		etMobile = findViewById(R.id.etMobile);
		etMobile.setTypeface(Constant.font, Typeface.NORMAL);
		etMobile.getLayoutParams().height = Constant.textBoxSize;

		TextView txtRegistration = findViewById(R.id.txtRegistration);
		txtRegistration.setTypeface(Constant.font, Typeface.NORMAL);
		txtRegistration.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks stop at the first failure and show one toast. Example: mobile
				// "9876543210", password "abc12" and confirmation "abc12" pass both mobile checks,
				// then fail the minimum-length check because the length is 5, so the match and
				// terms checks are never reached.
				if (etUserName.getText().toString().equals("")) {
					Toast.makeText(SignupActivity.this,
							"Please Enter the User Name", Toast.LENGTH_SHORT)
							.show();
				} else if (etMobile.getText().toString().equals("")) {
					Toast.makeText(SignupActivity.this,
							"Please Enter the Mobile Number", Toast.LENGTH_SHORT)
							.show();
				} else if (etMobile.getText().toString().length() != 10) {
					Toast.makeText(SignupActivity.this,
							"Please Enter the Valid Mobile Number",
							Toast.LENGTH_SHORT).show();
				} else if (etPassword.getText().toString().equals("")) {
					Toast.makeText(SignupActivity.this,
							"Please Enter the Password", Toast.LENGTH_SHORT)
							.show();
				} else if (etPassword.getText().toString().length() < 6) {
					Toast.makeText(SignupActivity.this,
							"Password Should be minimum 6 Character",
							Toast.LENGTH_SHORT).show();
				} else if (etConfirmPassword.getText().toString().equals("")) {
					Toast.makeText(SignupActivity.this,
							"Please Enter the Confirm Password",
							Toast.LENGTH_SHORT).show();
				} else if (!etConfirmPassword.getText().toString()
						.equals(etPassword.getText().toString())) {
					Toast.makeText(SignupActivity.this,
							"Password Do Not Match", Toast.LENGTH_SHORT).show();
				} else if (!chkTermsAndCondition.isChecked()) {
					Toast.makeText(
							SignupActivity.this,
							"Please Read the Terms and Condition and Accept the Term and Condition",
							Toast.LENGTH_SHORT).show();
				} else {
					// Without a network no task is started and the internet-error alert is shown.
					if (Constant.isNetworkAvailable(SignupActivity.this)) {
						// A new task is built each time because an AsyncTask instance can be
						// executed only once; its field initializers read the inputs here, on the
						// UI thread.
						new sendRegistrationDetail()
								.execute(DataAPI.API_SIGN_UP);
					} else {
						Constant.showAlertDialog(SignupActivity.this,
								Constant.internetErrorTitle,
								Constant.internetErrorMessage);
					}
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		// When this screen was opened from LoginActivity, that activity has already finished, so
		// it is started again here rather than being returned to.
		Intent intent = new Intent(SignupActivity.this, LoginActivity.class);
		startActivity(intent);
		finish();
		super.onBackPressed();
	}

	private class sendRegistrationDetail extends
			AsyncTask<String, Void, Boolean> {

		private Dialog progressDialog;
		/**
		 * Never assigned after this, so referral_code is posted as an empty value.
		 */
		private String referralCode = "";
		private String mobileNo = etMobile.getText().toString();
		private String userName = etUserName.getText().toString();
		private String password = etPassword.getText().toString();
		private String imeiNo = Constant.imeiNo;
		/**
		 * Written on the worker thread and read in onPostExecute; AsyncTask makes that write
		 * visible on the UI thread.
		 */
		private String responseString;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new Dialog(SignupActivity.this,
					android.R.style.Theme_Translucent);
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			progressDialog.setContentView(R.layout.custom_progress_dialog);
			// If back dismisses the dialog, the request still completes and its result is still
			// handled.
			progressDialog.setCancelable(Constant.isDialogCancelable);

			progressDialog.getWindow().setBackgroundDrawable(
					new ColorDrawable(android.graphics.Color.TRANSPARENT));
			progressDialog.show();

			TextView txtPleaseWait = progressDialog
					.findViewById(R.id.txtPleaseWait);
			txtPleaseWait.setTypeface(Constant.font, Typeface.NORMAL);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// Stays false when a request or read exception is caught below, which the caller
			// reports as an internet error.
			Boolean executeResult = false;
			try {
				HttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(params[0]);
				// Capacity 6 matches the six fields added below.
				List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(
						6);
				nameValuePair.add(new BasicNameValuePair("referral_code",
						referralCode));
				nameValuePair.add(new BasicNameValuePair("username", userName));
				nameValuePair.add(new BasicNameValuePair("password", password));
				nameValuePair.add(new BasicNameValuePair("imei_no", imeiNo));
				nameValuePair.add(new BasicNameValuePair("mobile_no", mobileNo));
				nameValuePair.add(new BasicNameValuePair("version_code",
						Constant.version_code));

				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
						nameValuePair, "UTF-8");
				entity.setContentType("application/x-www-form-urlencoded;charset=UTF-8");
				httpPost.setHeader("Accept", "application/json");
				httpPost.setEntity(entity);

				// Blocks the worker thread until the server answers or the request throws.
				HttpResponse httpResponse = httpClient.execute(httpPost);
				HttpEntity httpEntity = httpResponse.getEntity();
				if (httpEntity != null) {
					// Any response with a body, whatever its HTTP status, sets the result to true
					// and is passed to the parser.
					responseString = EntityUtils.toString(httpResponse
							.getEntity());
					System.out.println("Response String   "+responseString);
					executeResult = true;
				}
				httpClient.getConnectionManager().shutdown();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return executeResult;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Dismissed first so it never covers the alert, the dialog or the next screen.
			progressDialog.dismiss();
			if (result) {
				parseFinalRegistrationResponse(responseString);
			} else {
				Constant.showAlertDialog(SignupActivity.this,
						Constant.internetErrorTitle,
						Constant.internetErrorMessage);
			}
		}
	}

	/**
	 * Handles the signup reply. Unlike login, the fail and unknown-status branches show an alert
	 * only when a message key exists, so such a reply without one gives no visible feedback. A
	 * malformed body, or a success reply missing status or user_status, throws JSONException and
	 * ends in the generic error alert.
	 */
	private void parseFinalRegistrationResponse(String responseString) {
		try {
			JSONObject responseObj = new JSONObject(responseString);
			if (responseObj.getString("status").equals("success")) {
				// The content key is optional; when present, the user data is stored and then read
				// back through Constant before the shared data is saved.
				if (responseObj.has("content")) {
					Constant.setUserDetail(responseObj, SignupActivity.this);
					Constant.getUserDetail(SignupActivity.this);
				}
				Constant.setData(responseObj, SignupActivity.this);
				// Lower-casing makes "Pending" and "PENDING" match as well; any value other than
				// block or pending leads to Main.
				if (responseObj.getString("user_status").toLowerCase()
						.equals("block")) {
					showBlockedDialog(responseObj.getString("message"));
				} else if (responseObj.getString("user_status").toLowerCase()
						.equals("pending")) {
					// Pending saves login details like the active case but sends the user to
					// LoginActivity instead of Main.
					Constant.setLoginDetail(SignupActivity.this);
					Intent intent = new Intent(SignupActivity.this,
							LoginActivity.class);
					startActivity(intent);
					finish();
				} else {
					Constant.setLoginDetail(SignupActivity.this);
					Intent intent = new Intent(SignupActivity.this, Main.class);
					startActivity(intent);
					finish();
				}
				// Runs after every user_status branch, so a blocked user sees the message both in
				// the dialog and as a toast.
				if (responseObj.has("message")) {
					Toast.makeText(SignupActivity.this,
							responseObj.getString("message"),
							Toast.LENGTH_SHORT).show();
				}
			} else if (responseObj.getString("status").equals("fail")) {
				// A fail reply without a message key falls through with nothing shown.
				if (responseObj.has("message")) {
					Constant.showAlertDialog(SignupActivity.this,
							"Error in Registration",
							responseObj.getString("message"));
				}
			} else if (responseObj.has("message")) {
				Constant.showAlertDialog(SignupActivity.this,
						"Error in Registration",
						responseObj.getString("message"));
			}
		} catch (JSONException e) {
			// Also reached when status, user_status or the message read inside the blocked branch
			// is missing, not only on malformed text.
			e.printStackTrace();
			Constant.showAlertDialog(SignupActivity.this,
					Constant.exceptionErrorTitle,
					Constant.exceptionErrorMessage);
		}
	}

	/**
	 * Unlike the login screen's version, this one gives the window a transparent background,
	 * guarded because getWindow can return null. It cannot be cancelled; Exit is the only way out
	 * and finishes the activity.
	 */
	private void showBlockedDialog(String message) {
		final Dialog dialog = new Dialog(SignupActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_block);
		if (dialog.getWindow() != null) {
			dialog.getWindow().setBackgroundDrawable(
					new ColorDrawable(android.graphics.Color.TRANSPARENT));
		}
		dialog.setCancelable(false);

		TextView txtMessage = dialog.findViewById(R.id.txtMessage);
		txtMessage.setTypeface(Constant.font, Typeface.NORMAL);
		txtMessage.setText(message);
		txtMessage.setGravity(Gravity.CENTER_HORIZONTAL
				| Gravity.CENTER_VERTICAL);

		TextView txtTitle = dialog.findViewById(R.id.txtTitle);
		txtTitle.setTypeface(Constant.font, Typeface.NORMAL);
		txtTitle.setText("You Are Blocked");

		TextView txtOkay = dialog.findViewById(R.id.txtOkay);
		txtOkay.setTypeface(Constant.font, Typeface.NORMAL);
		txtOkay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				SignupActivity.this.finish();
			}
		});
		txtOkay.setText("Exit");

		dialog.show();
	}
}
