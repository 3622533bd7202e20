/*
 * Collects an email and a password entered twice, checks them on the device, and sends a
 * registration request through a shared request manager under a fixed tag. Button clicks are
 * attached in onResume, after onCreate has looked up the views. A non-cancelable progress dialog
 * covers the screen while the request is pending. The success listener picks a dialog by the
 * server's response code, and the error listener maps HTTP status 420 to its own message. Every
 * result dialog is kept in the alert field so that onDestroy can close it along with the progress
 * dialog and any pending request.
 */
package com.torrira.melon.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.torrira.melon.R;
import com.torrira.melon.network.MelonRequestManager;
import com.torrira.melon.network.RequestErrorHelper;
import com.torrira.melon.network.RequestManager;
import com.torrira.melon.network.result.Success;
import com.torrira.melon.task.InternetChecking;
import com.torrira.melon.util.Utils;

import timber.log.Timber;

public class RegisterEmailActivity extends BaseActivity implements View.OnClickListener
{
	/**
	 * The same tag goes out with the registration request and into cancelPendingRequests in
	 * onDestroy, so a reply can't reach listeners of a destroyed screen.
	 */
	private final String REQUEST_TAG_REGISTEREMAIL_MELON = "request.RegisterEmailActivity.email.melon";
	
	private InternetChecking checkInternet;
	
    private ProgressDialog progressDialog = null;
	
	private AlertDialog alert;
	
	private EditText inputEmail;
	
	private EditText inputPassword;
	
	private EditText inputConfirmPassword;
    
	private Button buttonRegister;
	
	private Button buttonCancel;

	/**
	 * These three hold the trimmed input from the last Register click; email is read again later
	 * to fill the success message.
	 */
	private String email;
	
	private String password;

	private String confirmPassword;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_register_email);
		
		checkInternet = new InternetChecking(this);
        
        progressDialog = new ProgressDialog(this);
        
        inputEmail = (EditText) findViewById(R.id.input_email);
        inputPassword = (EditText) findViewById(R.id.input_password);
        inputConfirmPassword = (EditText) findViewById(R.id.input_confirm_password);
        
        buttonRegister = (Button) findViewById(R.id.button_register);
		buttonCancel = (Button) findViewById(R.id.button_cancel);
	}
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        final int itemId = item.getItemId();
        if (itemId == android.R.id.home)
        {
        	Intent upIntent = NavUtils.getParentActivityIntent(this);
            upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            NavUtils.navigateUpTo(RegisterEmailActivity.this, upIntent);
            return true;
        }
        
        return super.onOptionsItemSelected(item);
    }

	@Override
	protected void onResume()
	{
		super.onResume();

		// Listeners are set on every resume; setting the same listener again just replaces the
		// previous one.
		buttonRegister.setOnClickListener(this);
		buttonCancel.setOnClickListener(this);
	}
	
	@Override
	protected void onDestroy()
	{
        // Both dialogs are closed before super.onDestroy so neither stays attached to the window
        // of a finished activity.
        if(progressDialog.isShowing() && progressDialog != null)
        {
        	progressDialog.dismiss();
        	progressDialog = null;
        }
        
        if(alert != null && alert.isShowing())
        {
        	alert.dismiss();
        }
        
        // cancel pending requests of this screen
        RequestManager.getInstance().cancelPendingRequests(REQUEST_TAG_REGISTEREMAIL_MELON);
        
		super.onDestroy();
	}
	
	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
			case R.id.button_register:
				
				// Input is trimmed before any check, so "  abc123 " is treated as "abc123" and
				// passes the six-character minimum.
				email = inputEmail.getText().toString().trim();
				password = inputPassword.getText().toString().trim();
				confirmPassword = inputConfirmPassword.getText().toString().trim();
				
				// The checks run in order and stop at the first failure, so only one field shows
				// an error and takes focus per click.
				if(!Utils.isValidEmail(email))
				{
					inputEmail.setError(getString(R.string.wrong_email_format));
					inputEmail.requestFocus();
				}
				else if(password.length() < 6 || password.length() > 20)
				{
					inputPassword.setError(getString(R.string.invalid_pass_length));
					inputPassword.requestFocus();
				}
				else if(confirmPassword.length() < 6 || confirmPassword.length() > 20 )
				{
					inputConfirmPassword.setError(getString(R.string.invalid_confirm_pass_length));
					inputConfirmPassword.requestFocus();
				}
				else if(!confirmPassword.equals(password))
				{
					inputConfirmPassword.setError(getString(R.string.invalid_confirm_pass_match));
					inputConfirmPassword.requestFocus();
				}
				else
				{
					// The dialog is shown before the request is queued; each listener calls
					// showProgress(false) first thing, so it closes on either outcome.
					showProgress(true);
					MelonRequestManager.getInstance(this).registerEmailMelon(successEmailMelonListener(), errorEmailMelonListener(), email, password, REQUEST_TAG_REGISTEREMAIL_MELON);
				}
				break;
			case R.id.button_cancel:
				finish();
				break;
			default:
				break;
		}
	}
	
    /**
     * Cancelable and message are set again on each call; hiding dismisses only a dialog that is
     * currently showing.
     */
    private void showProgress(boolean show)
    {
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getApplicationContext().getString(R.string.retrieving_data));

        if (show)
        {
            progressDialog.show();
        }
        else
        {
            if(progressDialog.isShowing() && progressDialog != null)
            {
                progressDialog.dismiss();
            }
        }

    }
    
	private Response.Listener<Success> successEmailMelonListener()
	{
		return new Response.Listener<Success>()
		{
			@Override
			public void onResponse(Success response)
			{
				showProgress(false);
				String message;
				String code;
				if(response != null)
				{
					message = response.message;
					code = response.code;
					
					/*
					 * Response codes:
					 * 1 = registered, verification e-mail sent
					 * 2 = already registered
					 */
					if (code.equalsIgnoreCase("1"))
					{
						Timber.d("Have successfully registered as member");
						
						// The entered email fills the string resource, then Linkify marks email
						// addresses in the text as clickable spans.
						SpannableString linkedMessage = new SpannableString(getResources().getString(R.string.success_register_email,email));
						Linkify.addLinks(linkedMessage, Linkify.EMAIL_ADDRESSES);
						
						AlertDialog.Builder pesan = new AlertDialog.Builder(RegisterEmailActivity.this);
						pesan.setTitle(R.string.verify_email)
							.setMessage(linkedMessage)
							.setCancelable(false)
							.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int id)
								{
									// Finishing here ends the screen once the user confirms the
									// verification notice.
									alert.dismiss();
									finish();
								}
							});
						
						alert = pesan.create();
						// show() comes before the message view is looked up, because the dialog
						// builds its views when first shown; LinkMovementMethod then lets taps on
						// the links open them.
						alert.show();
						((TextView)alert.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
					}
					else if (code.equalsIgnoreCase("2"))
					{
						// An existing registration only shows a notice and leaves the screen open
						// so the input can be changed; codes other than 1 and 2 only hide the
						// progress dialog.
						Timber.d("Binded in existing mobile user information");
						
						AlertDialog.Builder pesan = new AlertDialog.Builder(RegisterEmailActivity.this);
						pesan.setMessage(R.string.exist_register_email)
							.setCancelable(false)
							.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int id)
								{
									alert.dismiss();
								}
							});
						
						alert = pesan.create();
						alert.show();
					}
				}
				else
				{
					// A null body is reported with a generic processing-error message.
					AlertDialog.Builder pesan = new AlertDialog.Builder(RegisterEmailActivity.this);
					pesan.setMessage(R.string.error_processing_req)
						.setCancelable(false)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int id)
							{
								alert.dismiss();
							}
						});
					
					alert = pesan.create();
					alert.show();
				}
			}
		};
	}
	
	private Response.ErrorListener errorEmailMelonListener()
	{
		return new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				showProgress(false);
				String errorMsg = RequestErrorHelper.getMessage(error, RegisterEmailActivity.this);
				NetworkResponse response = error.networkResponse;
		        if (response != null)
		        {
		            // Status 420 replaces the helper's message with the registered-user text; any
		            // other status recomputes the same helper message, and a missing network
		            // response keeps the one from above.
		            switch (response.statusCode)
		            {
		                case 420:
		        			errorMsg = getResources().getString(R.string.err_registered_user);
		                    break;
		                default:
		                	errorMsg = RequestErrorHelper.getMessage(error, RegisterEmailActivity.this);
		            }
		        }
		        	
				// The dialog is kept in alert so its button and onDestroy can close it.
				AlertDialog.Builder pesan = new AlertDialog.Builder(RegisterEmailActivity.this);
				pesan.setMessage(errorMsg)
					.setCancelable(false)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
							alert.dismiss();
						}
					});
				
				alert = pesan.create();
				alert.show();
			}
		};
	}
}
