/*
 * Signs a user in by one of four routes: user name and password, a Facebook account, a Google+
 * account, or an IndiHome id typed into a dialog fragment. Each route sends an auth request
 * through MelonRequestManager under its own request tag. Its success listener checks for status
 * "A" and a positive userId, stores the user with TorriRaApp.setUserBean, and then chains a
 * getUserService request. When that request succeeds, AccountManagerHelper's accounts are replaced
 * and loginComplete opens MainActivity with the redirect type read in onCreate. The Google client
 * connects in onStart and disconnects in onStop, onDestroy cancels every tagged request, and the
 * shared progressDialog is created in onResume.
 */
package com.torrira.melon.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.torrira.melon.TorriRaApp;
import com.torrira.melon.R;
import com.torrira.melon.fragment.IndiHomeDialogFragment;
import com.torrira.melon.network.MelonRequestManager;
import com.torrira.melon.network.RequestErrorHelper;
import com.torrira.melon.network.RequestManager;
import com.torrira.melon.network.result.ForgetPwd;
import com.torrira.melon.network.result.Service;
import com.torrira.melon.network.result.User;
import com.torrira.melon.util.AccountManagerHelper;
import com.torrira.melon.util.Utils;

import okio.ByteString;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;

import timber.log.Timber;

/**
 * Handles its own button clicks, the Google client's connection callbacks, and the IndiHome
 * dialog's login callback, so all of these arrive at this one activity.
 */
public class LoginActivity extends FragmentActivity implements
		View.OnClickListener,
		GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener,
		IndiHomeDialogFragment.OnLoginIndiHomeClickListener {

	private static final String EXTRA_LOGIN_TYPE = "extra.LoginActivity.type";
	/**
	 * onCreate reads this key into redirectType; the type key above is written by newIntent but
	 * onCreate does not read it.
	 */
	private static final String EXTRA_LOGIN_REDIRECT = "extra.LoginActivity.redirect";

	/**
	 * Request code used by loginComplete when it starts MainActivity for a result.
	 */
	public static final int RESULT_ACCOUNT = 127;
	/**
	 * Request code passed to startResolutionForResult; onActivityResult matches it so that this
	 * result is kept away from the Facebook callbackManager.
	 */
	public static final int RC_SIGN_IN = 0;

	/**
	 * Redirect values are not interpreted here; loginComplete passes redirectType unchanged to
	 * MainActivity.newIntent.
	 */
	public static final int REDIRECT_HOME = 0;
	public static final int REDIRECT_MY_PAGE = 1;
	public static final int REDIRECT_PURCHASE = 2;
	public static final int REDIRECT_BUY_ALBUM = 3;

	private static final String TAG_INDIHOME_DIALOG = "LoginActivity.IndiHomeDialogFragment";

	/**
	 * Built once in onCreate; the same client serves the automatic connect in onStart and every
	 * later reconnect after a resolution or suspension.
	 */
	private GoogleApiClient googleApiClient;
	/**
	 * Last resolvable failure stored by onConnectionFailed; resolveSignInError launches it once
	 * the user has tapped the Google button.
	 */
	private ConnectionResult connectionResult;
	/**
	 * True while a resolution activity is open, so onConnectionFailed neither replaces
	 * connectionResult nor starts a second resolution until onActivityResult clears the flag.
	 */
	private boolean intentInProgress;
	/**
	 * Set true only by googlePlusLogin. The automatic connect in onStart therefore records a
	 * failure without prompting the user, and onConnected resets the flag after any successful
	 * connection.
	 */
	private boolean signedInUser;

	/**
	 * Receives every activity result whose code is not RC_SIGN_IN, and forwards the Facebook login
	 * outcome to loginCallback.
	 */
	private CallbackManager callbackManager;

	/**
	 * Each request gets its own tag so that onDestroy can cancel any request still pending when
	 * the activity goes away.
	 */
	private final String REQUEST_TAG_LOGIN_AUTHUSER = "request.LoginActivity.auth.user";
	private final String REQUEST_TAG_LOGIN_AUTHUSER_FACEBOOK = "request.LoginActivity.auth.user.facebook";
	private final String REQUEST_TAG_LOGIN_AUTHUSER_GPLUS = "request.LoginActivity.auth.user.gplus";
	private final String REQUEST_TAG_LOGIN_AUTHUSER_INDIHOME = "request.LoginActivity.auth.user.indihome";
	private final String REQUEST_TAG_LOGIN_USERSSERVICE = "request.LoginActivity.users.service";

	private EditText inputUserName;
	private EditText inputUserPassword;

	private ProgressDialog progressDialog = null;
	private AlertDialog alert;
	private AccountManagerHelper mAccountManagerHelper;

	/**
	 * Holds the id from the last Facebook, Google or IndiHome submit; those three success
	 * listeners read it back and store it as the password in the user bean.
	 */
	private String mValidationId;

	/**
	 * Puts only the type extra in the intent. An activity started this way keeps redirectType at
	 * REDIRECT_HOME, because onCreate looks only for the redirect key.
	 */
	public static Intent newIntent(Context ctx, String type) {
		Bundle extra = new Bundle();
		extra.putString(EXTRA_LOGIN_TYPE, type);

		Intent intent = new Intent(ctx, LoginActivity.class);
		intent.putExtras(extra);
		return intent;
	}

	/**
	 * Example: newIntent(ctx, REDIRECT_PURCHASE) stores 2 under the redirect key, onCreate copies
	 * 2 into redirectType, and loginComplete hands 2 to MainActivity.
	 */
	public static Intent newIntent(Context ctx, int redirectType) {
		Bundle extra = new Bundle();
		extra.putInt(EXTRA_LOGIN_REDIRECT, redirectType);

		Intent intent = new Intent(ctx, LoginActivity.class);
		intent.putExtras(extra);
		return intent;
	}

	/**
	 * Reached through callbackManager after the Facebook login activity returns. On success it
	 * makes a second, asynchronous Graph "me" request for the id and email, and only the callback
	 * of that request submits the login.
	 */
	private FacebookCallback<LoginResult> loginCallback = new FacebookCallback<LoginResult>() {

		@Override
		public void onSuccess(LoginResult loginResult) {
			Timber.d("Success");
			AccessToken accessToken = loginResult.getAccessToken();
			GraphRequest request = GraphRequest.newMeRequest(accessToken,
					new GraphRequest.GraphJSONObjectCallback() {
						@Override
						public void onCompleted(JSONObject object,
								GraphResponse response) {
							Timber.d("onCompleted");
							Timber.d("Object : %s", object);
							// If "id" is present but "email" is missing, the second getString
							// throws after validationId is set, so the submit goes out with a null
							// email. If "id" is missing, both values stay null and submitFacebook
							// sends nothing.
							String validationId = null;
							String email = null;
							try {
								validationId = object.getString("id");
								email = object.getString("email");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							submitFacebook(validationId, email);
						}
					});
			Bundle parameters = new Bundle();
			// Limits the Graph response to the two fields read in onCompleted.
			parameters.putString("fields", "id,email");
			request.setParameters(parameters);
			request.executeAsync();

		}

		@Override
		public void onCancel() {
			Utils.showToast(LoginActivity.this, getString(R.string.msg_login_by_facebook_canceled), true);
		}

		@Override
		public void onError(FacebookException exception) {
			// A Facebook error is only logged; no dialog or toast is shown.
			Timber.e("Error: %s", exception.toString());
		}
	};

	private int redirectType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The title feature must be requested before setContentView below, or the framework
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// The helper is a singleton bound to this activity here and released in finish, so the two
		// calls stay paired.
		mAccountManagerHelper = AccountManagerHelper.getInstance();
		mAccountManagerHelper.onCreate(this);


		// The SDK must be initialised before the CallbackManager and LoginManager are used on the
		// next lines.
		FacebookSdk.sdkInitialize(this);
		callbackManager = CallbackManager.Factory.create();
		LoginManager.getInstance().registerCallback(callbackManager,
				loginCallback);
		setContentView(R.layout.activity_login);

		// The Plus API with the login scope gives onConnected access to the current person and
		// account name. Results arrive in onConnected or onConnectionFailed.
		googleApiClient = new GoogleApiClient.Builder(this)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.addApi(Plus.API, Plus.PlusOptions.builder().build())
				.addScope(Plus.SCOPE_PLUS_LOGIN).build();

		inputUserName = (EditText) findViewById(R.id.input_userid);
		inputUserPassword = (EditText) findViewById(R.id.input_password);
		findViewById(R.id.button_login).setOnClickListener(this);
		findViewById(R.id.button_register).setOnClickListener(this);
		findViewById(R.id.button_forgot_pass).setOnClickListener(this);
		findViewById(R.id.button_login_indihome).setOnClickListener(this);
		findViewById(R.id.button_login_facebook).setOnClickListener(this);
		findViewById(R.id.button_login_google).setOnClickListener(this);


		// These are the launch intent's extras, not saved state; they are null when the activity
		// was started without any extras.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			Timber.d("savedInstanceState");
			if (extras.containsKey(EXTRA_LOGIN_REDIRECT)) {
				redirectType = extras.getInt(EXTRA_LOGIN_REDIRECT, REDIRECT_HOME);
				Timber.d("redirectType : %d", redirectType);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int responseCode,
			Intent intent) {
		super.onActivityResult(requestCode, responseCode, intent);

		// RC_SIGN_IN means a Google resolution activity has returned. Its flag is cleared and the
		// client reconnects, so a fresh result comes back through onConnected or
		// onConnectionFailed.
		switch (requestCode) {
		case (RC_SIGN_IN):
			Timber.d("onActivityResult : RC_SIGN_IN");
			// A cancelled or failed resolution clears signedInUser, so the reconnect that follows
			// cannot immediately launch the resolution again.
			if (responseCode != RESULT_OK) {
				signedInUser = false;
			}

			intentInProgress = false;

			if (!googleApiClient.isConnecting()) {
				googleApiClient.connect();
			}
			break;
		default:
			// Every other request code is treated as the Facebook login result.
			callbackManager.onActivityResult(requestCode, responseCode, intent);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// If the account is already authorised, this connect leads to onConnected, which submits a
		// Google login without any tap.
		googleApiClient.connect();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// showProgress uses this dialog without a null check on the show path, so any login or
		// forgot-password submit must come after the first onResume.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Disconnects only a connected client; onStart connects again when the activity returns.
		if (googleApiClient.isConnected()) {
			googleApiClient.disconnect();
		}
	}

	@Override
	protected void onDestroy() {
		// The dialog is dismissed before the activity is torn down; if it is not showing, the
		// reference is kept.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}

		// Cancelling by tag stops the listeners below from firing on a destroyed activity. The
		// forgot-password request uses the GPLUS tag, so the call for that tag cancels it too.
		RequestManager.getInstance().cancelPendingRequests(
				REQUEST_TAG_LOGIN_AUTHUSER);
		RequestManager.getInstance().cancelPendingRequests(
				REQUEST_TAG_LOGIN_AUTHUSER_FACEBOOK);
		RequestManager.getInstance().cancelPendingRequests(
				REQUEST_TAG_LOGIN_AUTHUSER_GPLUS);
		RequestManager.getInstance().cancelPendingRequests(
				REQUEST_TAG_LOGIN_AUTHUSER_INDIHOME);
		RequestManager.getInstance().cancelPendingRequests(
				REQUEST_TAG_LOGIN_USERSSERVICE);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_login:
			submit();
			break;
		// Registration is a separate screen; it is started without a result, so nothing comes back
		// here.
		case R.id.button_register:
			Intent intent = new Intent(LoginActivity.this,
					RegisterEmailActivity.class);
			startActivity(intent);
			break;
		case R.id.button_forgot_pass:

			// Builds a phone-number prompt at runtime. Wrapping the field in a FrameLayout lets it
			// take horizontal margins inside the dialog.
			final EditText phoneNo = new EditText(this);
			phoneNo.setInputType(InputType.TYPE_CLASS_PHONE);
			phoneNo.setSingleLine();
			FrameLayout container = new FrameLayout(this);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.leftMargin = getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);
			params.rightMargin = getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);
			phoneNo.setLayoutParams(params);
			container.addView(phoneNo);
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.forgot_pass_text);
			builder.setCancelable(false);
			builder.setMessage(getString(R.string.check_no_handphone));
			builder.setView(container)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// The positive button has already closed the prompt. An empty number
							// opens a second alert instead of sending the request, and the user
							// must tap the button again to retry.
							if(!TextUtils.isEmpty(phoneNo.getText().toString())) {
								// The progress dialog shows before the request; both
								// forgot-password listeners hide it.
								showProgress(true);
								forgotPassword(phoneNo.getText().toString());
							} else {
								AlertDialog.Builder pesan = new AlertDialog.Builder(LoginActivity.this);
								pesan.setMessage(R.string.check_no_handphone)
										.setCancelable(false)
										.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int id) {}
										});
								alert = pesan.create();
								alert.show();
							}
						}
					})
					.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					});
			alert = builder.create();
			alert.show();
			break;
		case R.id.button_login_indihome:
			// The fragment reports the entered id through onLoginIndiHomeClicked; the tag lets
			// dismissIndiHomeDialog find it later.
			new IndiHomeDialogFragment().show(getSupportFragmentManager(), TAG_INDIHOME_DIALOG);
			break;
		case R.id.button_login_facebook:
			// Only the email read permission is requested; the outcome returns through
			// onActivityResult, then callbackManager, then loginCallback.
			LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("email"));
			break;
		case R.id.button_login_google:
			// Google sign-in is started only by this tap; see googlePlusLogin.
			googlePlusLogin();
			break;
		default:
			break;
		}

	}

	@Override
	public void onConnected(Bundle bundle) {
		Timber.d("onConnected");
		// Cleared so that a later connection failure does not launch a resolution unless the user
		// taps the Google button again.
		signedInUser = false;
		try {
			// If no current person is available, nothing is submitted. Any exception from the Plus
			// calls is printed and ignored, which leaves the user on this screen.
			if (Plus.PeopleApi.getCurrentPerson(googleApiClient) != null) {

				Person currentPerson = Plus.PeopleApi
						.getCurrentPerson(googleApiClient);
				// The person id becomes the validation id and the account name is sent as the
				// email.
				String personId = currentPerson.getId();
				String email = Plus.AccountApi.getAccountName(googleApiClient);

				submitGoogle(personId, email);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onConnectionSuspended(int i) {
		Timber.d("onConnectionSuspended");
		// Reconnects at once after a suspension; the outcome again arrives through the connection
		// callbacks.
		googleApiClient.connect();
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		Timber.d("onConnectionFailed");
		// A failure with no resolution shows Google Play services' own error dialog and is not
		// stored.
		if (!result.hasResolution()) {
			GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(), this,
					0).show();
			return;
		}

		// The result is always stored when no resolution is open, so a later tap can use it. The
		// resolution starts now only if the user already asked for Google sign-in.
		if (!intentInProgress) {
			connectionResult = result;
			if (signedInUser) {
				resolveSignInError();
			}
		}

	}

	@Override
	public void onLoginIndiHomeClicked(String indihomeId) {
		submitIndiHome(indihomeId);
	}

	/**
	 * Handles three cases. With no stored result it connects and waits for a callback. With a
	 * resolvable result it launches the resolution under RC_SIGN_IN and raises intentInProgress.
	 * If launching throws, it lowers the flag and reconnects. A stored result without a resolution
	 * does nothing here.
	 */
	private void resolveSignInError() {
		if (connectionResult == null) {
			googleApiClient.connect();
		} else if (connectionResult.hasResolution()) {
			try {
				intentInProgress = true;
				connectionResult.startResolutionForResult(this, RC_SIGN_IN);
			} catch (IntentSender.SendIntentException e) {
				intentInProgress = false;
				googleApiClient.connect();
			}
		}
	}

	private void googlePlusLogin() {

		// Taps are ignored while a connection attempt is running; that attempt's callback decides
		// what happens next.
		if (!googleApiClient.isConnecting()) {

			signedInUser = true;
			resolveSignInError();
		}
	}

	/**
	 * Sets the dialog to non-cancelable with the same message on every call. show=false dismisses
	 * it only if it is showing, so it is harmless to call twice.
	 */
	private void showProgress(boolean show) {
		progressDialog.setCancelable(false);
		progressDialog.setMessage(getString(R.string.retrieving_data));
		if (show) {
			progressDialog.show();
		} else {
			if (progressDialog.isShowing() && progressDialog != null) {
				progressDialog.dismiss();

			}
		}
	}

	private void submit(){
		Timber.d("submit");

		// Both fields must be non-empty. The password field is read again, at response time, by
		// successLoginListener.
		String userId = inputUserName.getText().toString();
		String userPass = inputUserPassword.getText().toString();

		if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(userPass)) {
			showProgress(true);
			// The tag lets onDestroy cancel the request. successLoginListener hides the progress
			// dialog only on its failure branches, and on success the chained service request's
			// listeners hide it.
			MelonRequestManager.getInstance(this).authUser(
					successLoginListener(), errorLoginListener(), userId, userPass, false,
					REQUEST_TAG_LOGIN_AUTHUSER);
		} else {
			AlertDialog.Builder pesan = new AlertDialog.Builder(this);
			pesan.setMessage(R.string.uname_pass_required)
					.setCancelable(false)
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
								}
							});
			alert = pesan.create();
			alert.show();
		}

	}

	private void submitFacebook(String validationId, String email){
		Timber.d("submitFacebook");
		// A null or empty id sends nothing and shows nothing. mValidationId must be set before the
		// request, because the success listener reads it.
		if (!TextUtils.isEmpty(validationId)) {
			mValidationId = validationId;
			showProgress(true);
			MelonRequestManager.getInstance(this).authUserUsingFacebook(
					successLoginFacebookListener(), errorLoginFacebookListener(), validationId, email,
					REQUEST_TAG_LOGIN_AUTHUSER_FACEBOOK);
		}
	}

	private void submitGoogle(String validationId, String email){
		Timber.d("submitGoogle");
		// Same guard and ordering as submitFacebook, using the Google person id.
		if (!TextUtils.isEmpty(validationId)) {
			mValidationId = validationId;
			showProgress(true);
			MelonRequestManager.getInstance(this).authUserUsingGoogle(
					successLoginGoogleListener(), errorLoginGoogleListener(), validationId, email,
					REQUEST_TAG_LOGIN_AUTHUSER_GPLUS);
		}
	}

	public void submitIndiHome(String indihomeId){
		Timber.d("submitIndiHome");
		// An empty id shows a toast; the IndiHome dialog stays open so the user can correct the
		// value.
		if (!TextUtils.isEmpty(indihomeId)) {
			mValidationId = indihomeId;
			showProgress(true);
			MelonRequestManager.getInstance(this).authUserUsingIndiHome(
					successLoginIndiHomeListener(), errorLoginIndiHomeListener(), indihomeId,
					REQUEST_TAG_LOGIN_AUTHUSER_INDIHOME);
		} else {
			Utils.showToast(this, getString(R.string.check_no_indihome), true);
		}
	}

	private void forgotPassword(String msisdn) {

		Timber.d("forgotPassword");
		// The phone number from the prompt is sent as msisdn. The result is shown by the two
		// forgot-password listeners.
		MelonRequestManager.getInstance(this).forgetPassword(successForgotPasswordListener(), errorForgotPasswordListener(), msisdn, REQUEST_TAG_LOGIN_AUTHUSER_GPLUS);


	}

	private void loginComplete(String userId) {
		// Reached only through successUserServiceListener, after the user and the service data
		// have both been stored.
		Toast.makeText(this, R.string.msg_login_success, Toast.LENGTH_SHORT).show();
		Intent intent = MainActivity.newIntent(this, true, userId, redirectType);
		// Example: for user 42 with redirectType 1, MainActivity receives true, "42" and
		// REDIRECT_MY_PAGE under request code RESULT_ACCOUNT.
		startActivityForResult(intent, RESULT_ACCOUNT);
	}


	private void dismissIndiHomeDialog() {
		// The fragment may already be gone, for example after a configuration change or a user
		// dismissal, so a null lookup is skipped.
		IndiHomeDialogFragment indiHomeDialogFragment = (IndiHomeDialogFragment) getSupportFragmentManager().findFragmentByTag(TAG_INDIHOME_DIALOG);
		if (indiHomeDialogFragment != null) {
			indiHomeDialogFragment.dismiss();
		}
	}

	/**
	 * Password route. The bean is stored only for status "A" (case-insensitive, so "a" also
	 * passes) with userId above zero. Any other status shows the inactive-user alert, and a
	 * non-positive id shows the mismatch alert.
	 */
	public Response.Listener<User> successLoginListener() {
		return new Response.Listener<User>() {

			@Override
			public void onResponse(User response) {
				String status = response.status;
				String email = response.email;
				String gender = response.gender;
				String nickname = response.nickname;
				int userId = response.userId;
				// The password is taken from the field as it is now and Base64-encoded with okio.
				// Example: "abc" gives the bytes 61 62 63, which encode to "YWJj".
				String password = ByteString.of(inputUserPassword.getText()
						.toString().getBytes()).base64();

				if (status.equalsIgnoreCase("A")) {
					if (userId > 0) {

						Timber.d("Response email : %s", email);
						Timber.d("Response gender : %s", gender);
						Timber.d("Response nickname : %s", nickname);
						Timber.d("Response status : %s", status);
						Timber.d("Response userId : %d", userId);

						// Of the four trailing flags, only the first is true here; each of the
						// other three routes sets a different one.
						TorriRaApp.setUserBean(email, gender, nickname,
								status, userId, password, true, false, false, false);
						Timber.d("UserBean email : %s", TorriRaApp.getUserBean().getUsrEmail());
						Timber.d("UserBean gender : %s", TorriRaApp.getUserBean().getUsrGender());
						Timber.d("UserBean nickname : %s", TorriRaApp.getUserBean().getUsrNickname());
						Timber.d("UserBean status : %s", TorriRaApp.getUserBean().getUsrStatus());
						Timber.d("UserBean userId : %d", TorriRaApp.getUserBean().getUsrUserID());

						int melonUserId = 0;
						// If reading the id back throws, the bean is set once more and read again;
						// a second throw escapes onResponse.
						try {
							melonUserId = TorriRaApp.getUserBean().getUsrUserID();
						} catch (Exception e) {
							Timber.d("Reset Melon User when UserID getting value null or 0");
							TorriRaApp.setUserBean(email, gender, nickname, status, userId, password, true, false, false, false);
							melonUserId = TorriRaApp.getUserBean().getUsrUserID();
						}
						// Chains the service request; the progress dialog stays up until
						// successUserServiceListener or errorUserServiceListener hides it.
						MelonRequestManager.getInstance(LoginActivity.this)
								.getUserService(successUserServiceListener(), errorUserServiceListener(),
										melonUserId,
										REQUEST_TAG_LOGIN_USERSSERVICE);

					} else {
						showProgress(false);

						AlertDialog.Builder pesan = new AlertDialog.Builder(
								LoginActivity.this);
						pesan.setMessage(R.string.uname_pass_not_match)
								.setCancelable(false)
								.setPositiveButton(R.string.ok,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
											}
										});
						alert = pesan.create();
						alert.show();
					}
				} else {
					showProgress(false);

					AlertDialog.Builder pesan = new AlertDialog.Builder(
							LoginActivity.this);
					pesan.setMessage(R.string.inactive_user)
							.setCancelable(false)
							.setPositiveButton(R.string.ok,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
										}
									});
					alert = pesan.create();
					alert.show();
				}

			}
		};
	}

	public Response.ErrorListener errorLoginListener() {
		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

				showProgress(false);
				// Unlike the other error listeners, this one passes the typed user name and treats
				// the message as HTML.
				final String errorMsg = RequestErrorHelper.getLoginMessage(error, LoginActivity.this,
						inputUserName.getText().toString());

				AlertDialog.Builder pesan = new AlertDialog.Builder(LoginActivity.this);
				pesan.setMessage(Html.fromHtml(errorMsg))
						.setCancelable(false)
						.setPositiveButton(R.string.ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
									}
								});
				alert = pesan.create();
				alert.show();
				// Make links in the error message clickable
				((TextView)alert.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());

			}
		};
	}

	/**
	 * Facebook route. It applies the same status and userId checks as the password route, stores
	 * mValidationId (the Facebook id) as the password, and sets the second of the four trailing
	 * flags.
	 */
	public Response.Listener<User> successLoginFacebookListener() {
		return new Response.Listener<User>() {

			@Override
			public void onResponse(User response) {
				String status = response.status;
				String email = response.email;
				String gender = response.gender;
				String nickname = response.nickname;
				int userId = response.userId;
				String password = mValidationId;

				if (status.equalsIgnoreCase("A")) {
					if (userId > 0) {
						TorriRaApp
								.setUserBean(email, gender, nickname, status, userId, password, false, true, false, false);

						Timber.d("Response email : %s", email);
						Timber.d("Response gender : %s", gender);
						Timber.d("Response nickname : %s", nickname);
						Timber.d("Response status : %s", status);
						Timber.d("Response userId : %d", userId);

						Timber.d("UserBean email : %s", TorriRaApp.getUserBean().getUsrEmail());
						Timber.d("UserBean gender : %s", TorriRaApp.getUserBean().getUsrGender());
						Timber.d("UserBean nickname : %s", TorriRaApp.getUserBean().getUsrNickname());
						Timber.d("UserBean status : %s", TorriRaApp.getUserBean().getUsrStatus());
						Timber.d("UserBean userId : %d", TorriRaApp.getUserBean().getUsrUserID());

						int melonUserId = 0;
						try {
							melonUserId = TorriRaApp.getUserBean().getUsrUserID();
						} catch (Exception e) {
							Timber.d("Reset Melon User when UserID getting value null or 0");
							TorriRaApp.setUserBean(email, gender, nickname, status, userId, password, false, true, false, false);
							melonUserId = TorriRaApp.getUserBean().getUsrUserID();
						}

						MelonRequestManager.getInstance(LoginActivity.this)
								.getUserService(successUserServiceListener(), errorUserServiceListener(),
										melonUserId,
										REQUEST_TAG_LOGIN_USERSSERVICE);
					} else {
						showProgress(false);

						AlertDialog.Builder pesan = new AlertDialog.Builder(
								LoginActivity.this);
						pesan.setMessage(R.string.uname_pass_not_match)
								.setCancelable(false)
								.setPositiveButton(R.string.ok,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
											}
										});
						alert = pesan.create();
						alert.show();
					}
				} else {
					showProgress(false);

					AlertDialog.Builder pesan = new AlertDialog.Builder(
							LoginActivity.this);
					pesan.setMessage(R.string.inactive_user)
							.setCancelable(false)
							.setPositiveButton(R.string.ok,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
										}
									});
					alert = pesan.create();
					alert.show();
				}

			}
		};
	}

	public Response.ErrorListener errorLoginFacebookListener() {
		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				showProgress(false);

				// The message is shown as plain text, without HTML parsing or clickable links.
				String errorMsg = RequestErrorHelper.getMessage(error, LoginActivity.this);

				AlertDialog.Builder pesan = new AlertDialog.Builder(LoginActivity.this);
				pesan.setMessage(errorMsg)
						.setCancelable(false)
						.setPositiveButton(R.string.ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
									}
								});
				alert = pesan.create();
				alert.show();
			}
		};
	}

	/**
	 * Google route. It applies the same checks, stores the Google person id from mValidationId as
	 * the password, and sets the third trailing flag.
	 */
	public Response.Listener<User> successLoginGoogleListener() {
		return new Response.Listener<User>() {

			@Override
			public void onResponse(User response) {
				String status = response.status;
				String email = response.email;
				String gender = response.gender;
				String nickname = response.nickname;
				int userId = response.userId;
				String password = mValidationId;

				if (status.equalsIgnoreCase("A")) {
					if (userId > 0) {

						TorriRaApp
								.setUserBean(email, gender, nickname, status, userId, password, false, false, true, false);

						Timber.d("Response email : %s", email);
						Timber.d("Response gender : %s", gender);
						Timber.d("Response nickname : %s", nickname);
						Timber.d("Response status : %s", status);
						Timber.d("Response userId : %d", userId);

						Timber.d("UserBean email : %s", TorriRaApp.getUserBean().getUsrEmail());
						Timber.d("UserBean gender : %s", TorriRaApp.getUserBean().getUsrGender());
						Timber.d("UserBean nickname : %s", TorriRaApp.getUserBean().getUsrNickname());
						Timber.d("UserBean status : %s", TorriRaApp.getUserBean().getUsrStatus());
						Timber.d("UserBean userId : %d", TorriRaApp.getUserBean().getUsrUserID());

						int melonUserId = 0;
						try {
							melonUserId = TorriRaApp.getUserBean().getUsrUserID();
						} catch (Exception e) {
							Timber.d("Reset Melon User when UserID getting value null or 0");
							TorriRaApp.setUserBean(email, gender, nickname, status, userId, password, false, false, true, false);
							melonUserId = TorriRaApp.getUserBean().getUsrUserID();
						}


						MelonRequestManager.getInstance(LoginActivity.this)
								.getUserService(successUserServiceListener(), errorUserServiceListener(),
										melonUserId,
										REQUEST_TAG_LOGIN_USERSSERVICE);
					} else {
						showProgress(false);

						AlertDialog.Builder pesan = new AlertDialog.Builder(
								LoginActivity.this);
						pesan.setMessage(R.string.uname_pass_not_match)
								.setCancelable(false)
								.setPositiveButton(R.string.ok,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
											}
										});
						alert = pesan.create();
						alert.show();
					}
				} else {
					showProgress(false);

					AlertDialog.Builder pesan = new AlertDialog.Builder(
							LoginActivity.this);
					pesan.setMessage(R.string.inactive_user)
							.setCancelable(false)
							.setPositiveButton(R.string.ok,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
										}
									});
					alert = pesan.create();
					alert.show();
				}

			}
		};
	}

	public Response.ErrorListener errorLoginGoogleListener() {
		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				showProgress(false);

                // The Google error message is shown as plain text, like the Facebook one.
                final String errorMsg = RequestErrorHelper.getMessage(error, LoginActivity.this);

				AlertDialog.Builder pesan = new AlertDialog.Builder(LoginActivity.this);
				pesan.setMessage(errorMsg).setCancelable(false)
						.setPositiveButton(R.string.ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,	int id) {}
								});
				alert = pesan.create();
				alert.show();
			}
		};
	}

    /**
     * IndiHome route. It applies the same checks, stores the IndiHome id as the password, and sets
     * the fourth trailing flag.
     */
    public Response.Listener<User> successLoginIndiHomeListener() {
        return new Response.Listener<User>() {

            @Override
            public void onResponse(User response) {
                String status = response.status;
                String email = response.email;
                String gender = response.gender;
                String nickname = response.nickname;
                int userId = response.userId;
                String password = mValidationId;

				// The dialog is dismissed before the status check, so it closes whether or not the
				// login is accepted.
				dismissIndiHomeDialog();
                if (status.equalsIgnoreCase("A")) {
                    if (userId > 0) {

                        TorriRaApp
                                .setUserBean(email, gender, nickname, status, userId, password, false, false, false, true);

                        Timber.d("Response email : %s", email);
                        Timber.d("Response gender : %s", gender);
                        Timber.d("Response nickname : %s", nickname);
                        Timber.d("Response status : %s", status);
                        Timber.d("Response userId : %d", userId);

                        Timber.d("UserBean email : %s", TorriRaApp.getUserBean().getUsrEmail());
                        Timber.d("UserBean gender : %s", TorriRaApp.getUserBean().getUsrGender());
                        Timber.d("UserBean nickname : %s", TorriRaApp.getUserBean().getUsrNickname());
                        Timber.d("UserBean status : %s", TorriRaApp.getUserBean().getUsrStatus());
                        Timber.d("UserBean userId : %d", TorriRaApp.getUserBean().getUsrUserID());

                        int melonUserId = 0;
                        try {
                            melonUserId = TorriRaApp.getUserBean().getUsrUserID();
                        } catch (Exception e) {
                            Timber.d("Reset Melon User when UserID getting value null or 0");
                            TorriRaApp.setUserBean(email, gender, nickname, status, userId, password, false, false, false, true);
                            melonUserId = TorriRaApp.getUserBean().getUsrUserID();
                        }


                        MelonRequestManager.getInstance(LoginActivity.this)
                                .getUserService(successUserServiceListener(), errorUserServiceListener(),
                                        melonUserId,
                                        REQUEST_TAG_LOGIN_USERSSERVICE);
                    } else {
                        showProgress(false);

                        AlertDialog.Builder pesan = new AlertDialog.Builder(
                                LoginActivity.this);
                        pesan.setMessage(R.string.uname_pass_not_match)
                                .setCancelable(false)
                                .setPositiveButton(R.string.ok,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int id) {
                                            }
                                        });
                        alert = pesan.create();
                        alert.show();
                    }
                } else {
                    showProgress(false);

                    AlertDialog.Builder pesan = new AlertDialog.Builder(
                            LoginActivity.this);
                    pesan.setMessage(R.string.inactive_user)
                            .setCancelable(false)
                            .setPositiveButton(R.string.ok,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog, int id) {
                                        }
                                    });
                    alert = pesan.create();
                    alert.show();
                }

            }
        };
    }

    public Response.ErrorListener errorLoginIndiHomeListener() {
        return new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
				// The dialog also closes on failure, and the error alert replaces it.
				dismissIndiHomeDialog();
				showProgress(false);

				String errorMsg = RequestErrorHelper.getMessage(error, LoginActivity.this);

				AlertDialog.Builder pesan = new AlertDialog.Builder(LoginActivity.this);
				pesan.setMessage(errorMsg)
						.setCancelable(false)
						.setPositiveButton(R.string.ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
									}
								});
				alert = pesan.create();
				alert.show();
            }
        };
    }

	/**
	 * Second step of every route. It runs only after a success listener has stored the user bean,
	 * because it reads the user id back from that bean.
	 */
	private Response.Listener<Service[]> successUserServiceListener() {
		return new Response.Listener<Service[]>() {

			@Override
			public void onResponse(Service[] result) {

				// All accounts are removed before updateAccountData writes this result, so the
				// removal cannot undo the update.
				mAccountManagerHelper.removeAllAccount();

				Timber.d("UserBean before result email : %s", TorriRaApp.getUserBean().getUsrEmail());
				Timber.d("UserBean before result gender : %s", TorriRaApp.getUserBean().getUsrGender());
				Timber.d("UserBean before result nickname : %s", TorriRaApp.getUserBean().getUsrNickname());
				Timber.d("UserBean before result status : %s", TorriRaApp.getUserBean().getUsrStatus());
				Timber.d("UserBean before result userId : %d", TorriRaApp.getUserBean().getUsrUserID());

				mAccountManagerHelper.updateAccountData(result);

				showProgress(false);

				String userId = String.valueOf(TorriRaApp.getUserBean().getUsrUserID());
				// Example: user 42 sends category "Login", label "User Login 42", the helper's
				// account type, and the value 0.
				Utils.trackEvent("Login", "User Login " + userId, mAccountManagerHelper.getAccountType(), 0L);

				loginComplete(userId);
			}
		};
	}

	private Response.ErrorListener errorUserServiceListener() {
		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// The first login step has already stored the user bean, so the OK handler below
				// undoes it.
				showProgress(false);

				final String errorMsg = RequestErrorHelper.getMessage(error, LoginActivity.this);

				AlertDialog.Builder pesan = new AlertDialog.Builder(
						LoginActivity.this);
				pesan.setMessage(errorMsg)
						.setCancelable(false)
						.setPositiveButton(R.string.ok,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int id) {
										// When the bean says Facebook was used, the user is also
										// logged out of the Facebook SDK, and only then is the
										// bean cleared.
										if (TorriRaApp.getUserBean().isUsrFacebook()) {
											LoginManager.getInstance().logOut();
										}
										TorriRaApp.getUserBean().clear();
									}
								});
				alert = pesan.create();
				alert.show();

			}
		};
	}

	public Response.Listener<ForgetPwd> successForgotPasswordListener() {
		return new Response.Listener<ForgetPwd>() {

			@Override
			public void onResponse(ForgetPwd result) {
				// The server's message text is shown as returned, whatever its code fields
				// contain.
				showProgress(false);

				String code = result.code;
				String statusCode = result.statusCode;
				String message = result.message;

				AlertDialog.Builder pesan = new AlertDialog.Builder(LoginActivity.this);
				pesan.setMessage(message);
				pesan.setCancelable(false).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});
				alert = pesan.create();
				alert.show();
			}
		};
	}

	public Response.ErrorListener errorForgotPasswordListener() {
		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				showProgress(false);

				// A failed forgot-password request shows the generic request error text.
				String errorMsg = RequestErrorHelper.getMessage(error, LoginActivity.this);

				AlertDialog.Builder pesan = new AlertDialog.Builder(LoginActivity.this);
				pesan.setMessage(errorMsg).setCancelable(false)
						.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {}
								});
				alert = pesan.create();
				alert.show();
			}
		};
	}

	@Override
	public void finish() {
		// Releases the helper bound in onCreate before the activity finishes.
		mAccountManagerHelper.finish();
		super.finish();
	}

}
