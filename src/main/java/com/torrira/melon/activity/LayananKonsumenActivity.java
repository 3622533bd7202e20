/*
 * Shows the customer-service screen in portrait with up navigation. The text view gets automatic
 * links for web addresses, email addresses, phone numbers and map addresses through Linkify.ALL.
 * The email button hands off to Utils.sendCustomerServiceEmail.
 */
package com.torrira.melon.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.text.util.Linkify;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.torrira.melon.R;
import com.torrira.melon.util.Utils;

public class LayananKonsumenActivity extends BaseActivity implements View.OnClickListener {

	
	private Button email;
	private TextView custServ;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        // Upper-cases the resource string using the default locale.
        actionBar.setTitle(getResources().getString(R.string.layanan_konsumen).toUpperCase());
        actionBar.show();
		setContentView(R.layout.activity_layanan_konsumen);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		email = (Button) findViewById(R.id.email);
		email.setOnClickListener(this);		
		
		custServ = (TextView) findViewById(R.id.cust_serv);
		Linkify.addLinks(custServ, Linkify.ALL);

	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == android.R.id.home) {
			
			// Rebuilds the parent declared for this activity; CLEAR_TOP with SINGLE_TOP returns to
			// an existing parent instance rather than stacking a new one.
			Intent upIntent = NavUtils.getParentActivityIntent(this);
			upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			NavUtils.navigateUpTo(this, upIntent);
			
			return true;
		}
		
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.email) {
			Utils.sendCustomerServiceEmail(this);
		}
	}
	
}
