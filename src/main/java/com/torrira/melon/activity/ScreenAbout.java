/*
 * Shows the app version, total play time and number of downloaded songs for the signed-in account,
 * and adds linkified contact text and a button that opens a customer-service email. onCreate reads
 * every value once: the version name from the package manager, the user id from account user data,
 * the play time in milliseconds from the "pref.playtime" preferences, and the song count from a
 * database cursor that is opened and closed within the method. setTotalPlayTime turns milliseconds
 * into zero-padded hours, minutes and seconds.
 */
package com.torrira.melon.activity;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.text.util.Linkify;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.torrira.melon.R;
import com.torrira.melon.db.TodoDbAdapter;
import com.torrira.melon.menu.MenuFunction;
import com.torrira.melon.util.AccountManagerHelper;
import com.torrira.melon.util.Utils;

import timber.log.Timber;

public class ScreenAbout extends BaseActivity implements View.OnClickListener
{
	private MenuFunction menuFunction;

	private TextView version;
	private TextView totalPlay;
	private TextView totalMp3;
	private SharedPreferences pref;
	private Button email;

    private AccountManagerHelper mAccountManagerHelper;
    private TodoDbAdapter dbHelper;
    
    /**
     * Stays 0 when there is no account or its stored id is missing or the text "null"; it filters
     * the song query below.
     */
    private int userId = 0;
    private int logStatus = 0;

	@Override
	public void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);

        final ActionBar bar = getSupportActionBar();
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setTitle(getResources().getString(R.string.about).toUpperCase());
        bar.show();
        
		setContentView(R.layout.screen_about);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
        dbHelper = new TodoDbAdapter(this);
        
        TextView melonWeb = (TextView) findViewById(R.id.melon_web);
        Linkify.addLinks(melonWeb, Linkify.ALL);
        
        TextView custServ = (TextView) findViewById(R.id.cust_serv);
        Linkify.addLinks(custServ, Linkify.ALL);
        
		version = (TextView) findViewById(R.id.version);
		totalPlay = (TextView) findViewById(R.id.totalPlay);
		totalMp3 = (TextView) findViewById(R.id.totalMp3);
		
		// If the package lookup throws, the error is logged and the version text is filled with
		// this starting value.
		String appVersion = "";
		try
		{
			appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			Timber.e(e,"NameNotFoundException occurred : %s",e.getMessage());
		}
		version.setText(String.format(getString(R.string.about_version), appVersion));

        mAccountManagerHelper = AccountManagerHelper.getInstance();
        Account accountUser = mAccountManagerHelper.getAccount();
        
        if (accountUser != null)
        {
        	String accountUserId = mAccountManagerHelper.getUserData("user_data.user_id");
        	if (accountUserId == null || accountUserId.equalsIgnoreCase("null"))
        	{
        		accountUserId = "0";
        	}
        	// parseInt throws on any stored id that isn't an integer; only null and "null" are
        	// mapped to 0 first.
        	userId = Integer.parseInt(accountUserId);
		}
        
		pref = getSharedPreferences("pref.playtime", Context.MODE_PRIVATE);
		long playTime = pref.getLong("pref.total_playtime", 0);
		
		// A stored zero or missing entry shows 00:00:00 without calling setTotalPlayTime.
		if (playTime > 0)
		{
			Timber.d("Database Totalplaytime Exist");
			long playInt = pref.getLong("pref.total_playtime", 0);
			setTotalPlayTime(playInt);
		}
		else
		{
			totalPlay.setText(String.format(getString(R.string.about_total_playtime), "00", "00", "00"));
		}
		
		dbHelper.open();
		
		// Only the row count is used. Before Honeycomb the activity manages the cursor's
		// lifecycle; from Honeycomb on it is closed here right after counting, and the adapter is
		// closed next.
		Cursor c = dbHelper.fetchSongByUserIdAsc(userId);
		
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
		{
			startManagingCursor(c);
		}
		totalMp3.setText(String.format(getString(R.string.about_total_song_downloaded), c.getCount()));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			c.close();
		}
		
		dbHelper.close();
        
		menuFunction = new MenuFunction(this, this);
		
		email = (Button) findViewById(R.id.email);
		email.setOnClickListener(this);
	}
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        final int itemId = item.getItemId();
        if (itemId == android.R.id.home)
        {
        	Intent upIntent = NavUtils.getParentActivityIntent(this);
            upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            NavUtils.navigateUpTo(this, upIntent);
            return true;
        }
        
        return super.onOptionsItemSelected(item);
    }
	
	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
			case R.id.email:
				Utils.sendCustomerServiceEmail(this);
				break;
			default:
				break;
		}
	}

	/**
	 * Integer division already drops fractions, e.g. 3725000 ms: sec 3725, hrs 1, sec 125, mnts 2,
	 * sec 5, shown as "01:02:05". Each part below 10 gets a leading zero; hours of 100 or more
	 * print all digits.
	 */
	public void setTotalPlayTime(long playtime) 
	{
		 long sec = (long) Math.floor(playtime / 1000); 
		 long hrs = (long) Math.floor(sec / 3600); 
		 sec -= hrs * 3600; 
		 long mnts = (long) Math.floor(sec / 60); 
		 sec -= mnts * 60;
		 
		 String hours = Long.toString(hrs); 
		 String minutes = Long.toString(mnts); 
		 String seconds = Long.toString(sec);
		 if (hrs < 10) 
		 {
			 hours = "0" + hours;
		 }
		 if (mnts < 10)
		 {
			 minutes = "0" + minutes;
		 }
		 if (sec < 10) 
		 {
			 seconds = "0" + seconds;
		 }
		 totalPlay.setText(String.format(getString(R.string.about_total_playtime), hours, minutes, seconds));
    }
}
