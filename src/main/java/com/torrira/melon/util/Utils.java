/*
 * Gathers static Android helpers used across the app: density-based unit conversion, carrier
 * checks from the network operator code, date and duration formatting, album cover download and
 * caching on external storage, analytics events, currency formatting, push-notification plumbing
 * and customer-service dialogs. Most methods reach the application through
 * TorriRaApp.getInstance() rather than a passed Context, so the application object must exist
 * before they are called. Cover handling runs from downloadCover(albumId, songId) through
 * getCoverPath to the asynchronous OkHttp download that writes the file. Both static fields are
 * final, and the methods keep no state between calls.
 */
package com.torrira.melon.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.torrira.melon.TorriRaApp;
import com.torrira.melon.R;
import com.torrira.melon.db.TodoDbAdapter;
import com.torrira.melon.network.result.UpointResult;
import com.torrira.melon.task.InternetChecking;
import com.torrira.melon.task.ScanSDCardService;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Currency;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

import timber.log.Timber;

public class Utils {

	private static final String TAG						= "Utils";

    /**
     * The local part is 1 to 256 allowed characters, then an @, then a first domain label of 1 to
     * 65 characters starting with a letter or digit, then one or more dot-led labels of 1 to 26
     * characters each.
     */
    public final static Pattern EMAIL_ADDRESS_PATTERN   = Pattern
            .compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}" + "\\@"
                    + "[a-zA-Z0-9][a-zA-Z0-9\\-]{0," + 64 + "}" + "(" + "\\."
                    + "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,"+25 + "}"
                    + ")+");

    public static boolean isValidEmail(String email) {
        return EMAIL_ADDRESS_PATTERN.matcher(email).matches();
    }

    public static int convertToPx(int dps) {
        final float scale = TorriRaApp.getInstance().getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel: 3 dp at
        // density 1.5 gives 4.5 + 0.5 = 5.0, so 5 px.
        return (int) (dps * scale + 0.5f);
    }

    public static int convertToDp(int px) {
        final float scale = TorriRaApp.getInstance().getResources().getDisplayMetrics().density;
        // Same rounding in reverse: 5 px at density 1.5 gives 3.33 + 0.5 = 3.83, cast down to 3
        // dp.
        return (int) (px / scale + 0.5f);
    }

	public static boolean isIntentAvailable(Context context, Intent intent) {
		final PackageManager packageManager = context.getPackageManager();
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY);
		// True when at least one activity accepts the intent with the default category, so callers
		// can check before startActivity instead of meeting ActivityNotFoundException.
		return list.size() > 0;
	}

	public static String getMCC() {
		TelephonyManager m_telephonyManager = (TelephonyManager) TorriRaApp
				.getInstance()
				.getSystemService(Context.TELEPHONY_SERVICE);
		String networkOperator = m_telephonyManager.getNetworkOperator();
		String mcc = "-1";
		if (networkOperator != null) {
			try {
				// The first three characters of the operator string are the country code; if the
				// string is shorter, substring throws, the error is logged, and "-1" is returned.
				mcc = networkOperator.substring(0, 3);
			} catch (Exception e) {
				Timber.e(e, "Exception retrieving MCC : %s", e.getMessage());
			}
		}
		
		return mcc;
	}

	public static String getMNC() {
		TelephonyManager m_telephonyManager = (TelephonyManager) TorriRaApp
				.getInstance()
				.getSystemService(Context.TELEPHONY_SERVICE);
		String networkOperator = m_telephonyManager.getNetworkOperator();
		String mnc = "-1";
		if (networkOperator != null) {
			try {
				// Everything after the first three characters is the network code, so "51010"
				// yields "10"; a string shorter than three characters falls back to "-1".
				mnc = networkOperator.substring(3);
			} catch (Exception e) {
				Timber.e(e, "Exception retrieving MNC : %s", e.getMessage());
			}
		}
		
		return mnc;
	}

	public static boolean isTelkomsel() {
		Timber.i("MCC : %s, MNC: %s", getMCC(), getMNC());
		
		// Both codes are compared as integers, so an MNC of "010" still equals 10, and the "-1"
		// fallback never matches. The log line above queries the telephony service a second time.
		return Integer
				.parseInt(getMCC()) == 510 &&
				Integer.parseInt(getMNC()) == 10;
	}
	
	public static boolean isIndosat() {
		Timber.i("MCC : %s, MNC: %s", getMCC(), getMNC());
		
		return Integer
				.parseInt(getMCC()) == 510 &&
				Integer.parseInt(getMNC()) == 1;
	}
	
	/**
	 * The result starts with "?", so callers append it to a path that has no query yet. For CU it
	 * adds the user's email and password, encoded with the UTF-8 URLEncoder(String) helper below;
	 * every other client type only adds _DIR=c.
	 */
	public static String getAuthMapi(TorriRaApp.ClientType clientType) {
		String ret = "?_CNAME=" + URLEncoder.encode("YOUR_CLIENT_NAME") + "&_CPASS=YOUR_CLIENT_PASS";
		
		switch (clientType) {
		case CU:
			ret = ret + "&_DIR=cu&_UNAME=" + URLEncoder(TorriRaApp.getUserBean().getUsrEmail()) + "&_UPASS=" + 
			  URLEncoder(TorriRaApp.getUserBean().getUsrPassword());
			break;
		default:
			ret = ret + "&_DIR=c";
			break;
		}
		
		return ret;
	}
	
	public static void openBrowser(Context ctx, String url) {
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		// startActivity throws ActivityNotFoundException when nothing handles the URI;
		// isIntentAvailable can check that first.
		ctx.startActivity(intent);
	}

	public static void removeMenuItem(Menu menu, int... id) {
		for (int i = 0; i < id.length; i++) {
			menu.removeItem(id[i]);			
		}
	}

	public static String getYearFromDateString(String dateStr) {
		String pattern = "yyyyMMdd";
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		try {
			// The yyyyMMdd pattern turns "20150307" into a year of "2015"; input that fails to
			// parse is logged and gives "n/a".
			Date date = format.parse(dateStr);
	 	    Calendar cal = Calendar.getInstance();
	 	    cal.setTime(date);
	 	    int year = cal.get(Calendar.YEAR);
	 	    
	 	    return String.valueOf(year);
		} catch (ParseException e) {
			Timber.e(e, "ParseException occurred : %s", e.getMessage());
		}
 
		return "n/a";
	}

	public static String getMonthFromDateString(String dateStr) {
		String pattern = "yyyyMMdd";
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		try {
			Date date = format.parse(dateStr);
	 	    Calendar cal = Calendar.getInstance();
	 	    cal.setTime(date);
	 	    // "MMMM" gives the full month name in the default locale, so "20150307" becomes
	 	    // "March" on an English device.
	 	    return new SimpleDateFormat("MMMM").format(cal.getTime());
		} catch (ParseException e) {
			Timber.e(e, "ParseException occurred : %s", e.getMessage());
		}
 
		return "n/a";
	}

	public static String getDayFromDateString(String dateStr) {
		String pattern = "yyyyMMdd";
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		try {
			Date date = format.parse(dateStr);
	 	    Calendar cal = Calendar.getInstance();
	 	    cal.setTime(date);
	 	    // "dd" keeps the leading zero: "20150307" gives "07".
	 	    return new SimpleDateFormat("dd").format(cal.getTime());
		} catch (ParseException e) {
			Timber.e(e, "ParseException occurred : %s", e.getMessage());
		} 
		
		return "n/a";
	}

	public static String formatDate(String millisStr) {
		String ret = "n/a";
		if (TextUtils.isDigitsOnly(millisStr)) {
			// The input counts seconds, and Date wants milliseconds, hence the factor of 1000. "0"
			// becomes the epoch shown in the device time zone, and any string with a non-digit,
			// such as "-5" or "1.5", returns "n/a".
			Long millisLong = Long.parseLong(millisStr)*1000;
			String pattern = "dd-MMMM-yyyy HH:mm:ss";
			SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.getDefault());
 	        Date date = new Date(millisLong);
 	        ret = sdf.format(date);
		}
		
		return ret;
	}
	
	public static void downloadCover(final File coverPath, int songId) {
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
        .url("http://covers.example/imageSong.do?songId=" + songId)
        .build();
        // enqueue returns at once; the callbacks below run on an OkHttp worker thread, not the
        // main thread.
        client.newCall(request).enqueue(new Callback() {
			
			@Override
			public void onResponse(Response response) throws IOException {
				if (!response.isSuccessful()) {
					// The body is closed on a non-success status to release the connection, and no
					// file is written.
					response.body().close();
					Timber.d("Download cover error");
					return;
				}
				InputStream in = response.body().byteStream();
				BufferedSource source = Okio.buffer(Okio.source(in));
				try {
					// The whole body is read into memory with readByteArray and written in a
					// single call. appendingSink writes onto the end of any existing file, and the
					// albumId overload only calls this when the file is absent.
					BufferedSink sink = Okio.buffer(Okio.appendingSink(coverPath));
					try {
						sink.write(source.readByteArray());
						sink.close();
					} catch (IOException e) {
						try {
							sink.close();
						} catch (IOException ignored) {
						}
						// Deleting the partial file matters because downloadCover(albumId, songId)
						// treats an existing file as an already cached cover and would never fetch
						// it again.
						coverPath.delete();
						throw e;
					}
				} finally {
					// The finally block closes the response stream whether the write succeeded or
					// the IOException was rethrown.
					source.close();
				}

			  	Timber.d("Download cover successful");
			}
			
			@Override
			public void onFailure(Request request, IOException e) {
				Timber.d("Download cover error");
				e.printStackTrace();
			}
		});

    }

    public static void downloadCover(int albumId, int songId) {
		// The file's existence acts as the cache. The cover is stored per album but fetched by
		// songId, so once any song's cover is saved for an album, later calls for that album skip
		// the network.
		File coverPath = getCoverPath(albumId);
	    if (!coverPath.exists()) {
	    	Timber.d("Download cover");
	    	downloadCover(coverPath, songId);
	    }
    }

	public static File getCoverPath(int albumId) {
		File albumPath = new File(Environment.getExternalStorageDirectory()
				+ "/download/torrira/album/");
		
		if (!albumPath.exists()) {
			Timber.i("Make directory album");
			// The directory is created on first use; the result of mkdirs is not checked, so a
			// failure only shows up later when the write fails.
			albumPath.mkdirs();
		}

		// Album 42 maps to <external storage>/download/torrira/album/42.png.
		File coverPath = new File(albumPath + File.separator + albumId + ".png" );
	
		return coverPath;
	}
	
	public static String getTimeFromMilliseconds(int milliseconds) {
		// The seconds field is total seconds minus the whole minutes in seconds: 125000 ms gives 2
		// minutes and 125 - 120 = 5, so "02:05". Minutes do not roll into hours, so 3900000 ms
		// gives "65:00".
		return String.format(Locale.US, "%02d:%02d",
			    TimeUnit.MILLISECONDS.toMinutes(milliseconds),
			    TimeUnit.MILLISECONDS.toSeconds(milliseconds) - 
			    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(milliseconds))
			);
	}
		
	public static String getTimeFromSeconds(int seconds) {
		// Same split with a seconds input: 61 gives "01:01" and 59 gives "00:59".
		return String.format(Locale.US, "%02d:%02d",
			    TimeUnit.SECONDS.toMinutes(seconds),
			    TimeUnit.SECONDS.toSeconds(seconds) - 
			    TimeUnit.MINUTES.toSeconds(TimeUnit.SECONDS.toMinutes(seconds))
			);
	}
	
	public static void switchView(View fromView, View toView) {
		// GONE removes fromView from the layout, so toView can take its space.
		fromView.setVisibility(View.GONE);
		toView.setVisibility(View.VISIBLE);
	}

	public static void checkNotNull(Object reference, String name) {
		if (reference == null) {
			// The message comes from the error_config string resource, with name passed as its
			// format argument.
			throw new NullPointerException(TorriRaApp.getInstance().getString(R.string.error_config, name));
		}
	}
	
	public static void clearPushNotification(Context ctx, String tagId) {
        NotificationManager notificationManager = 
        		(NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // A notification is cancelled only when both the tag and R.id.push_notification_id match
        // the ones it was posted with.
        notificationManager.cancel(tagId, R.id.push_notification_id);
    }

	public static String getRegPushUrl()
	{
		String mapiUrl = com.torrira.melon.network.MelonRequestManager.ROOT_URL_MAPI + "/gcm/reg";
		
		return mapiUrl;
	}

	public static String getUnregPushUrl()
	{
		String mapiUrl = com.torrira.melon.network.MelonRequestManager.ROOT_URL_MAPI + "/gcm/unreg";
		
		return mapiUrl;
	}
	
	public static void displayMessage(Context context, String message) {
		 Intent intent = new Intent("com.torrira.melon.v2.gcm.DISPLAY_MESSAGE");
	     intent.putExtra("message", message);
	     // LocalBroadcastManager delivers only inside this app's process; receivers must register
	     // for this exact action and read the "message" extra.
	     LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	public static String getAppName() {
		final PackageManager pm = TorriRaApp.getInstance().getApplicationContext()
				.getPackageManager();
		ApplicationInfo appInfo = null;
		try {
			appInfo = pm.getApplicationInfo(TorriRaApp.getInstance().getPackageName(), 0);
		} catch (final PackageManager.NameNotFoundException e) {
		}
		// "(unknown)" is the fallback when the package lookup throws and appInfo stays null.
		final String applicationName = (String) (appInfo != null ? pm
				.getApplicationLabel(appInfo) : "(unknown)");
		return applicationName;
	}
	
	public static void showToast(Context c, String message, boolean isShort) {
		Toast.makeText(c, message, isShort ? Toast.LENGTH_SHORT
		    : Toast.LENGTH_LONG).show();
	}
	
	public static int parseStringToInt(String value) {
		int result = 0;
		
		try {
			// Any parse failure, including null or "abc", yields 0, so callers cannot tell bad
			// input from a real "0".
			result = Integer.parseInt(value);
		} catch (Exception e) {
		}
		return result;
	}
	
	public static String parseIntToString(int value) {
		String result = "0";

		try {
			result = Integer.toString(value);
		} catch (Exception e) {
		}
		return result;
	}

	public static void trackEvent(String categoryName, String actionName, String labelName,
			long value) {
		try {
			// The label is URL-decoded first, so "Hello%20World" and "Hello+World" are both
			// recorded as "Hello World"; if decoding fails, the label is sent unchanged.
			labelName =  URLDecoder.decode(labelName, "UTF-8");
		} catch (Exception e) {
		}

		Tracker tracker = TorriRaApp.getInstance().getTracker();
		String userId = String.valueOf(TorriRaApp.getUserBean().getUsrUserID());
		if (tracker != null) {
			Timber.i("categoryName = %s actionName = %s labelName = %s", categoryName, actionName, labelName);

			// The user id set with "&uid" stays on the tracker, so later hits from it also carry
			// it.
			tracker.set("&uid", userId);
			tracker.send(new HitBuilders.EventBuilder().setCategory(categoryName)
				.setAction(actionName)
				.setLabel(labelName)
				.setValue(value <= 0 ? 0 : value)
				.build());
		}
	}
	
	/*
	 * locale : Locale.getDefault, Locale.US
	 * isoCurrencyCode : "IDR", "USD"
	 */
	public static String getFormattedCurrencyString(Locale locale, String isoCurrencyCode, double amount) {
		// The DecimalFormat casts below assume getCurrencyInstance returns a DecimalFormat for
		// this locale.
		NumberFormat currencyFormat = NumberFormat.getCurrencyInstance(locale);
		// Currency.getInstance throws IllegalArgumentException for a code that is not a valid ISO
		// 4217 code.
		Currency currency = Currency.getInstance(isoCurrencyCode);
		// position of the generic currency sign in the pattern
		int indexSymbol = ((DecimalFormat)currencyFormat).toLocalizedPattern().indexOf('\u00A4');

		String symbol = currency.getSymbol(locale);
		DecimalFormatSymbols decimalFormatSymbols = ((DecimalFormat)currencyFormat).getDecimalFormatSymbols();
		// A symbol at the start of the pattern gets a trailing space, and any other position gets
		// a leading one, so the symbol never touches the digits.
		decimalFormatSymbols.setCurrencySymbol(indexSymbol == 0 ? symbol + " " : " " + symbol);
		((DecimalFormat)currencyFormat).setDecimalFormatSymbols(decimalFormatSymbols);
		 
		return currencyFormat.format(amount);
	}

	public static String URLEncoder(String url) {
		String value = "";
		
		try {
			// Spaces become "+" and reserved characters are percent-encoded, so "a b@c" becomes
			// "a+b%40c"; the empty fallback is only reached if UTF-8 encoding throws.
			value = URLEncoder.encode(url, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return value;
	}
	
	public static Handler UPointResultHandler(final Context context) {
		// The Handler binds to the calling thread's Looper, so this must be called on a thread
		// that has one, usually the main thread.
		return new Handler(new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {
				String result = msg.getData().getString("result");
		    	Timber.d("Result : %s", result);

		    	String errorMsg;
		    	// The message Bundle must carry a JSON string under "result". Failure code E999
		    	// shows the platform's cancel label, and any other failure shows the server's
		    	// error_info.
		    	UpointResult upointResult = new Gson().fromJson(result, UpointResult.class);
		    	if (upointResult.result) {
		    		Utils.showToast(context, "Success", true);
		    	} else {
		    		if (upointResult.error_code.equalsIgnoreCase("E999")) {
		    			errorMsg = context.getResources().getString(android.R.string.cancel);
		    		} else {
		    			errorMsg = upointResult.error_info;
		    		}
		    		Utils.showToast(context, errorMsg, true);
		    	}
				// Returning true marks the message as handled.
				return true;
			}
		});
	}
	
	public static boolean isMyServiceRunning(Class<?> serviceClass) {
	    ActivityManager manager = (ActivityManager) TorriRaApp.getInstance().
	            getSystemService(Context.ACTIVITY_SERVICE);
	    for (ActivityManager.RunningServiceInfo service : 
                manager.getRunningServices(Integer.MAX_VALUE)) {
	        // Services are matched by fully qualified class name against each running service.
	        if (serviceClass.getName().equals(service.service.getClassName())) {
	            return true;
	        }
	    }
	    
	    return false;
	}
	
	public static void scanSdCard() {
		
		if (isMyServiceRunning(ScanSDCardService.class)) {
			Timber.i("ScanSDCardService is already running");
			Toast.makeText(TorriRaApp.getInstance(), TorriRaApp.getInstance().getString(R.string.msg_sd_card_service_already_run),
					Toast.LENGTH_SHORT).show();
		} else {
			Timber.i("ScanSDCardService");
			// The song and song-type tables are emptied only when no scan is running, so a running
			// scan's data is left alone and a new service starts against empty tables.
			TodoDbAdapter dbHelper = new TodoDbAdapter(TorriRaApp.getInstance());
			dbHelper.open();
			dbHelper.deleteAllSong();
			dbHelper.deleteAllSongType();
			dbHelper.close();
		
			Intent scanIntent = new Intent(TorriRaApp.getInstance(), ScanSDCardService.class);
			TorriRaApp.getInstance().startService(scanIntent);
		}
	}

	public static void sendCustomerServiceEmail(Context context) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] {context.getString(R.string.cs_email)});
		intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.cs_email_subject));
		String appsName = context.getString(R.string.app_name) + " For Android";
		// "1.0.3" is used only when the package lookup fails.
		String appVersion = "1.0.3";
		try {
			appVersion = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		// The template receives seven arguments in this order: app name, version, brand, model,
		// SDK string, release, and connection type.
		String emailTemplate = String.format(context.getString(R.string.cs_email_template),
		        appsName, appVersion, Build.BRAND, Build.MODEL,
		        Build.VERSION.SDK, Build.VERSION.RELEASE,
		        InternetChecking.checkConnectionType());
		intent.putExtra(Intent.EXTRA_TEXT, emailTemplate);

		PackageManager pm = context.getPackageManager();
        List<ResolveInfo> matches = pm.queryIntentActivities(intent, 0);

        // prefer the Gmail app when it is installed
        ResolveInfo best = null;
        // The loop keeps the last qualifying match, so when several apps qualify, the last one
        // listed wins.
        for (ResolveInfo info : matches) {
            if (info.activityInfo.packageName.endsWith(".gm")
                    || info.activityInfo.name.toLowerCase().contains("gmail")) {
                best = info;
            }
        }
        // With no match, the intent stays implicit and the system resolves or offers a chooser.
        if (best != null) {
            intent.setClassName(best.activityInfo.packageName, best.activityInfo.name);
        }
		context.startActivity(intent);
	}

	public static void showCustomerServiceDialog(final Context context) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.layanan_konsumen)
        	.setItems(R.array.item_layanan_konsumen, new DialogInterface.OnClickListener() {
		           @Override
                   public void onClick(DialogInterface dialog, int which) {
		               // The 'which' argument contains the index position
		               // of the selected item
		        	   if (which == 0) {	
		        		   // Index 0 opens the dialer with the number filled in; ACTION_DIAL
		        		   // places no call itself. Index 1 sends the email, and any other index
		        		   // does nothing.
		        		   String number = context.getString(R.string.cs_number);
		        		   Uri call = Uri.parse("tel:" + number);
		        		   Intent callIntent = new Intent(Intent.ACTION_DIAL, call);
		        		   context.startActivity(callIntent);
		        	   } else if (which == 1) {
		        		   sendCustomerServiceEmail(context);
		        	   }
		           }
		    });
        
        final AlertDialog alert = builder.create();
        // Taps outside the dialog do not dismiss it, though the back key still can.
        alert.setCanceledOnTouchOutside(false);
        alert.show();
	}

	public static void animateView(final View view, final int toVisibility, float toAlpha, int duration) {
	    // When showing, alpha starts at 0 and fades up to toAlpha. When hiding, the view stays
	    // visible while fading to 0, and the listener then applies toVisibility, such as GONE or
	    // INVISIBLE.
	    boolean show = toVisibility == View.VISIBLE;
	    if (show) {
	        view.setAlpha(0);
	    }
	    view.setVisibility(View.VISIBLE);
	    view.animate()
	            .setDuration(duration)
	            .alpha(show ? toAlpha : 0)
	            .setListener(new AnimatorListenerAdapter() {
	                @Override
	                public void onAnimationEnd(Animator animation) {
	                    view.setVisibility(toVisibility);
	                }
	            });
	}
}
