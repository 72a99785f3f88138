/*
 * Signs a user in with a ten-digit mobile number and a password. The login button checks the
 * fields, then, if Constant reports a network, runs loginTask, which shows a progress dialog,
 * posts the form to DataAPI.API_LOGIN on a worker thread and hands the response text to
 * parseJSONResponse on the UI thread. On a success status the JSON is stored through Constant, and
 * user_status picks a blocked dialog, a pending dialog or the Main screen. The member link swaps
 * this screen for SignupActivity. The task copies the field values when it is built, so edits made
 * after the tap are not sent.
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

public class LoginActivity extends Activity {

	private EditText etPassword, etMobile;
	private TextView txtLogin, txtNewUser;
	private boolean isShowPassword = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must hold every id looked up below; a missing id makes findViewById return
		// null and the next typeface call throw.
		setContentView(R.layout.activity_login_with_gmail);

		etPassword = findViewById(R.id.etPassword);
		etPassword.setTypeface(Constant.font, Typeface.NORMAL);
		// The height is written straight into the view's current layout params, so
		// Constant.textBoxSize is taken as pixels.
		etPassword.getLayoutParams().height = Constant.textBoxSize;

		etMobile = this.findViewById(R.id.etMobile);
		etMobile.setTypeface(Constant.font, Typeface.NORMAL);
		etMobile.getLayoutParams().height = Constant.textBoxSize;

		txtLogin = findViewById(R.id.txtLogin);
		txtLogin.setTypeface(Constant.font, Typeface.NORMAL);
		txtLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks run in order and stop at the first failure, so only one toast shows:
				// empty mobile, then a length other than 10 (e.g. "98765" gets the 'Valid'
				// message), then empty password. Login sets no minimum password length.
				if (etMobile.getText().toString().equals("")) {
					Toast.makeText(LoginActivity.this,
							"Please Enter the Mobile Number", Toast.LENGTH_SHORT)
							.show();
				} else if (etMobile.getText().toString().length() != 10) {
					Toast.makeText(LoginActivity.this,
							"Please Enter the Valid Mobile Number",
							Toast.LENGTH_SHORT).show();
				} else if (etPassword.getText().toString().equals("")) {
					Toast.makeText(LoginActivity.this,
							"Please Enter the Password", Toast.LENGTH_SHORT)
							.show();
				} else {
					// Without a network the same internet-error alert appears as for a failed
					// request, and no task is started.
					if (Constant.isNetworkAvailable(LoginActivity.this)) {
						// A new task is built on each tap because an AsyncTask instance can run
						// only once; the URL reaches doInBackground as params[0].
						new loginTask().execute(DataAPI.API_LOGIN);
					} else {
						Constant.showAlertDialog(LoginActivity.this,
								Constant.internetErrorTitle,
								Constant.internetErrorMessage);
					}
				}
			}
		});

		txtNewUser = findViewById(R.id.txtNewUser);
		txtNewUser.setTypeface(Constant.font, Typeface.NORMAL);
		txtNewUser.setText("Become a Member");
		txtNewUser.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This screen finishes after starting signup, so it is no longer on the back stack
				// once signup is showing.
				Intent intent = new Intent(LoginActivity.this,
						SignupActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}

	/**
	 * The field initializers run on the UI thread when the task is constructed, so the inputs are
	 * read before doInBackground runs on a thread that must not touch views.
	 */
	private class loginTask extends AsyncTask<String, Void, Boolean> {
		private Dialog progressDialog;
		private String responseString;
		private String mobileNo = etMobile.getText().toString();
		private String password = etPassword.getText().toString();
		private String imeiNo = Constant.imeiNo;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A translucent full-screen theme with a transparent window background leaves only the
			// custom layout visible over the form.
			progressDialog = new Dialog(LoginActivity.this,
					android.R.style.Theme_Translucent);
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			progressDialog.setContentView(R.layout.custom_progress_dialog);
			// Constant decides whether back can dismiss it; if it is dismissed, the request still
			// runs and onPostExecute still acts on the result.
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
			// Becomes true only when the server sent a body; a response with no entity, or any
			// exception, leaves it false.
			Boolean executeResult = false;
			try {
				HttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(params[0]);
				// Capacity 4 matches the four fields added below.
				List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(
						4);
				nameValuePair.add(new BasicNameValuePair("password", password));
				nameValuePair.add(new BasicNameValuePair("mobile_no", mobileNo));
				nameValuePair.add(new BasicNameValuePair("imei_no", imeiNo));
				nameValuePair.add(new BasicNameValuePair("version_code",
						Constant.version_code));

				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
						nameValuePair, "UTF-8");
				// The body is UTF-8; its content type says so in the form the server expects.
				entity.setContentType("application/x-www-form-urlencoded;charset=UTF-8");
				httpPost.setHeader("Accept", "application/json");
				httpPost.setEntity(entity);

				// Blocks the worker thread until the server answers or the request throws.
				HttpResponse httpResponse = httpClient.execute(httpPost);
				HttpEntity httpEntity = httpResponse.getEntity();
				if (httpEntity != null) {
					// Any HTTP status that comes with a body counts as a result here; text that is
					// not the expected JSON is reported by the parser's JSONException branch.
					responseString = EntityUtils.toString(httpResponse
							.getEntity());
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
			// Dismissed before branching so it does not stay up over the result dialogs or the
			// next screen.
			progressDialog.dismiss();
			if (result) {
				parseJSONResponse(responseString);
			} else {
				Constant.showAlertDialog(LoginActivity.this,
						Constant.internetErrorTitle,
						Constant.internetErrorMessage);
			}
		}
	}

	/**
	 * Acts on the server's JSON: status "success" stores the data and routes by user_status, and
	 * any other status shows the server's message in an alert. Malformed text or a missing key
	 * throws JSONException, which ends in the generic error alert. Example:
	 * {"status":"fail","message":"Wrong password"} shows an 'Error in Login' alert with that text.
	 */
	private void parseJSONResponse(String responseString) {
		try {
			JSONObject responseObj = new JSONObject(responseString);
			if (responseObj.getString("status").equals("success")) {
				responseObj.getJSONObject("content");
				if (responseObj.has("content")) {
					// The user data is stored through Constant and then read back through it, in
					// that order, before the shared data is saved.
					Constant.setUserDetail(responseObj, LoginActivity.this);
					Constant.getUserDetail(LoginActivity.this);
				}
				Constant.setData(responseObj, LoginActivity.this);
				// Compared in lower case, so "Block" and "BLOCK" match too; any value other than
				// block or pending is treated as an active user.
				if (responseObj.getString("user_status").toLowerCase()
						.equals("block")) {
					showBlockedDialog(responseObj.getString("message"));
				} else if (responseObj.getString("user_status").toLowerCase()
						.equals("pending")) {
					showPendingDialog(responseObj.getString("message"));
				} else {
					// Login details are saved only on this path, before Main is started and this
					// screen is finished.
					Constant.setLoginDetail(LoginActivity.this);
					Intent intent = new Intent(LoginActivity.this, Main.class);
					startActivity(intent);
					finish();
				}

				// Runs after every user_status branch, so in the blocked and pending cases the
				// same message appears both in the dialog and as a toast.
				if (responseObj.has("message")) {
					Toast.makeText(LoginActivity.this,
							responseObj.getString("message"),
							Toast.LENGTH_SHORT).show();
				}
			} else if (responseObj.getString("status").equals("fail")) {
				// The fail and the unknown-status branches show the same alert; both need a
				// message key, or getString throws into the catch below.
				Constant.showAlertDialog(LoginActivity.this,
						"Error in Login", responseObj.getString("message"));
			} else {
				Constant.showAlertDialog(LoginActivity.this,
						"Error in Login", responseObj.getString("message"));
			}

		} catch (JSONException e) {
			e.printStackTrace();
			Constant.showAlertDialog(LoginActivity.this,
					Constant.exceptionErrorTitle,
					Constant.exceptionErrorMessage);
		}
	}

	/**
	 * The dialog cannot be cancelled by back or an outside touch; its Exit button is the only way
	 * out and also finishes this activity.
	 */
	private void showBlockedDialog(String message) {
		final Dialog dialog = new Dialog(LoginActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_block);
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
				LoginActivity.this.finish();
			}
		});
		txtOkay.setText("Exit");

		dialog.show();
	}

	/**
	 * Same shape as the blocked dialog, but built on the dialog_main layout with a pending title;
	 * Exit finishes the activity as well as closing the dialog.
	 */
	private void showPendingDialog(String message) {
		final Dialog dialog = new Dialog(LoginActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_main);
		dialog.setCancelable(false);

		TextView txtMessage = dialog.findViewById(R.id.txtMessage);
		txtMessage.setTypeface(Constant.font, Typeface.NORMAL);
		txtMessage.setText(message);
		txtMessage.setGravity(Gravity.CENTER_HORIZONTAL
				| Gravity.CENTER_VERTICAL);

		TextView txtTitle = dialog.findViewById(R.id.txtTitle);
		txtTitle.setTypeface(Constant.font, Typeface.NORMAL);
		txtTitle.setText("You Are Pending");

		TextView txtOkay = dialog.findViewById(R.id.txtOkay);
		txtOkay.setTypeface(Constant.font, Typeface.NORMAL);
		txtOkay.setText("Exit");
		txtOkay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LoginActivity.this.finish();
				dialog.dismiss();
			}
		});

		dialog.show();
	}
}
