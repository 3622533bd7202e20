// Stand-in for DeepLinkDispatch 1.x (com.airbnb.deeplinkdispatch.DeepLinkActivity): matches the
// intent's URI against the @DeepLink patterns of the app's activities, starts the match with the
// path parameters as extras and reports the outcome with the DeepLink.ACTION local broadcast.
package com.airbnb.deeplinkdispatch;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeepLinkActivity extends Activity {
	private static final Pattern PARAM = Pattern.compile("\\{([^/{}]+)\\}");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Uri uri = getIntent().getData();
		String error = null;
		if (uri == null) {
			error = "No URI in the intent";
		} else {
			Intent target = findTarget(uri);
			if (target == null) {
				error = "No activity is registered for " + uri;
			} else {
				startActivity(target);
			}
		}

		Intent result = new Intent(DeepLink.ACTION);
		result.putExtra(DeepLink.EXTRA_URI, uri != null ? uri.toString() : null);
		result.putExtra(DeepLink.EXTRA_SUCCESSFUL, error == null);
		if (error != null) {
			result.putExtra(DeepLink.EXTRA_ERROR_MESSAGE, error);
		}
		LocalBroadcastManager.getInstance(this).sendBroadcast(result);
		finish();
	}

	private Intent findTarget(Uri uri) {
		ActivityInfo[] activities;
		try {
			activities = getPackageManager().getPackageInfo(getPackageName(),
					PackageManager.GET_ACTIVITIES).activities;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
		if (activities == null) {
			return null;
		}
		String link = uri.getScheme() + "://" + uri.getEncodedAuthority() + uri.getEncodedPath();
		for (ActivityInfo info : activities) {
			DeepLink deepLink;
			try {
				deepLink = Class.forName(info.name, false, getClassLoader()).getAnnotation(DeepLink.class);
			} catch (ClassNotFoundException e) {
				continue;
			}
			if (deepLink == null) {
				continue;
			}
			for (String pattern : deepLink.value()) {
				Bundle parameters = match(pattern, link);
				if (parameters != null) {
					Intent intent = new Intent();
					intent.setClassName(this, info.name);
					intent.setData(uri);
					intent.putExtras(parameters);
					intent.putExtra(DeepLink.IS_DEEP_LINK, true);
					return intent;
				}
			}
		}
		return null;
	}

	/**
	 * A {name} matches one path segment; a {name} that ends the pattern takes the rest of the path.
	 */
	private static Bundle match(String pattern, String link) {
		List<String> names = new ArrayList<String>();
		StringBuilder regex = new StringBuilder();
		Matcher m = PARAM.matcher(pattern);
		int last = 0;
		while (m.find()) {
			regex.append(Pattern.quote(pattern.substring(last, m.start())));
			regex.append(m.end() == pattern.length() ? "(.+)" : "([^/]+)");
			names.add(m.group(1));
			last = m.end();
		}
		regex.append(Pattern.quote(pattern.substring(last)));
		Matcher linkMatcher = Pattern.compile(regex.toString()).matcher(link);
		if (!linkMatcher.matches()) {
			return null;
		}
		Bundle parameters = new Bundle();
		for (int i = 0; i < names.size(); i++) {
			parameters.putString(names.get(i), linkMatcher.group(i + 1));
		}
		return parameters;
	}
}
