package com.torrira.melon.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;
import android.widget.GridView;

import com.torrira.melon.AppTestSupport;
import com.torrira.melon.R;
import com.torrira.melon.activity.MainActivity;
import com.torrira.melon.menu.MenuFunction;
import com.torrira.melon.network.result.DataList;
import com.torrira.melon.social.twitter.PrepareRequestTokenActivity;
import com.torrira.melon.social.twitter.TwitterUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Pattern;

import standin.StandInServer;
import timber.log.Timber;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's own TLS talks to the Twitter stand-in
public class ShareTest {

	private ActivityController<MainActivity> main;
	private DataList song;

	@BeforeClass
	public static void server() {
		AppTestSupport.startServer();
	}

	@Before
	public void songOnTheChart() {
		main = Robolectric.buildActivity(MainActivity.class).setup();
		final GridView chart = (GridView) main.get().findViewById(R.id.grid_melon_chart);
		AppTestSupport.waitFor(() -> chart.getAdapter() != null && chart.getAdapter().getCount() > 0);
		song = (DataList) chart.getAdapter().getItem(0);
		while (shadowOf(main.get()).getNextStartedActivity() != null) {
			// what the start asked for (permissions) is not looked at here
		}
	}

	@After
	public void closeMain() {
		main.pause().stop().destroy();
	}

	/** Facebook gets the short link (its stand-in refuses, so the error shows); other apps get it in the chooser's text. */
	@Test
	public void shareShortensTheSongLinkForFacebookAndOtherApps() {
		ResolveInfo whatsapp = new ResolveInfo();
		whatsapp.activityInfo = new ActivityInfo();
		whatsapp.activityInfo.packageName = "com.whatsapp";
		whatsapp.activityInfo.name = "com.whatsapp.ContactPicker";
		whatsapp.activityInfo.nonLocalizedLabel = "WhatsApp";
		shadowOf(main.get().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), whatsapp);
		List<String> log = new ArrayList<>();
		Timber.Tree tree = new Timber.HollowTree() {
			@Override
			public void d(String message, Object... args) {
				log.add(String.format(message, args));
			}
		};
		Timber.plant(tree);
		try {
			Dialog share = openShare();
			share.findViewById(R.id.layout_radio_facebook).performClick();
			((AlertDialog) share).getButton(Dialog.BUTTON_POSITIVE).performClick();
			AppTestSupport.waitFor(() -> !share.isShowing());
			assertEquals("Error", ShadowToast.getTextOfLatestToast());
			String shortLink = null;
			for (String line : log) {
				shortLink = line.matches(".*not shared: http://bitly\\.example/\\w+") ? line.substring(line.indexOf("http://bitly")) : shortLink;
			}
			assertTrue(String.valueOf(log), shortLink != null);

			Dialog other = openShare();
			other.findViewById(R.id.layout_radio_other).performClick();
			((AlertDialog) other).getButton(Dialog.BUTTON_POSITIVE).performClick();
			AppTestSupport.waitFor(() -> !other.isShowing());
			Intent chooser = shadowOf(main.get()).getNextStartedActivity();
			assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
			Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals("com.whatsapp", target.getPackage());
			assertTrue(target.getStringExtra(Intent.EXTRA_TEXT), target.getStringExtra(Intent.EXTRA_TEXT).endsWith(" " + shortLink));
		} finally {
			Timber.uproot(tree);
		}
	}

	/** Unauthorised, the tweet waits for the OAuth dance with the Twitter stand-in, then is posted with the short link. */
	@Test
	public void tweetAuthorisesAtTwitterThenPostsTheText() throws Exception {
		Dialog share = openShare();
		share.findViewById(R.id.layout_radio_twitter).performClick();
		((AlertDialog) share).getButton(Dialog.BUTTON_POSITIVE).performClick();
		Dialog twitter = twitterDialog();
		String text = ((EditText) twitter.findViewById(R.id.input_tweet)).getText().toString();
		assertTrue(text, text.matches(Pattern.quote("Listening to " + song.getSongName() + " by " + song.getArtistName() + " http://bitly.example/") + "\\w+"));
		((AlertDialog) twitter).getButton(Dialog.BUTTON_POSITIVE).performClick();
		AppTestSupport.waitFor(() -> shadowOf(main.get()).peekNextStartedActivity() != null);
		Intent prepare = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(PrepareRequestTokenActivity.class.getName(), prepare.getComponent().getClassName());

		ActivityController<PrepareRequestTokenActivity> oauth = Robolectric.buildActivity(PrepareRequestTokenActivity.class, prepare).setup();
		AppTestSupport.waitFor(() -> shadowOf(oauth.get()).peekNextStartedActivity() != null);
		Intent browser = shadowOf(oauth.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		oauth.pause().stop();
		// the browser: Twitter's authorize page sends it back to the app's callback
		HttpURLConnection authorize = (HttpURLConnection) new URL(browser.getDataString()).openConnection();
		authorize.setInstanceFollowRedirects(false);
		assertEquals(302, authorize.getResponseCode());
		Intent callback = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(authorize.getHeaderField("Location")));
		oauth.newIntent(callback).restart().start().resume();
		AppTestSupport.waitFor(() -> StandInServer.events().contains("tweet " + text));
		AppTestSupport.waitFor(() -> "Tweet sent".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(oauth.get().isFinishing());
		assertTrue(TwitterUtils.isAuthenticated(PreferenceManager.getDefaultSharedPreferences(main.get())));
		oauth.stop().destroy();

		// a tweet that Twitter refuses (over 140 characters) while the screen rotates: the old dialog does not crash
		MelonPostTwitterFragment.newInstance("Rumah", "Nadia Sekar").show(main.get().getSupportFragmentManager(), "twitterDialog");
		Dialog tooLong = twitterDialog();
		((EditText) tooLong.findViewById(R.id.input_tweet)).setText(new String(new char[141]).replace('\0', 'x'));
		assertNull(postAndRotateWhileHeldAt("sendTweet", tooLong));
	}

	/** Rotating while the session check runs leaves the tweet to the new screen's dialog, without a crash. */
	@Test
	public void rotatingDuringTheSessionCheckKeepsTheTweetDialog() throws Exception {
		MelonPostTwitterFragment.newInstance("Rumah", "Nadia Sekar").show(main.get().getSupportFragmentManager(), "twitterDialog");
		assertNull(postAndRotateWhileHeldAt("isAuthenticate", twitterDialog()));
		assertTrue(twitterDialog().isShowing());
		assertNull(shadowOf(main.get()).getNextStartedActivity());
	}

	/** A stored token that Twitter rejects (401) sends the user to authorise again, with the tweet. */
	@Test
	public void rejectedTokenSendsTheUserToAuthoriseAgain() {
		PreferenceManager.getDefaultSharedPreferences(main.get()).edit()
				.putString("oauth_token", "acc-revoked").putString("oauth_token_secret", "secret").commit();
		MelonPostTwitterFragment.newInstance("Rumah", "Nadia Sekar").show(main.get().getSupportFragmentManager(), "twitterDialog");
		Dialog twitter = twitterDialog();
		((AlertDialog) twitter).getButton(Dialog.BUTTON_POSITIVE).performClick();
		AppTestSupport.waitFor(() -> shadowOf(main.get()).peekNextStartedActivity() != null);
		Intent prepare = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(PrepareRequestTokenActivity.class.getName(), prepare.getComponent().getClassName());
		assertEquals("Listening to Rumah by Nadia Sekar http://share.example/app", prepare.getStringExtra("tweet_msg"));
	}

	/** Taps Post, holds the dialog's worker thread at its log line starting with {@code line}, rotates, and returns what the thread threw. */
	private Throwable postAndRotateWhileHeldAt(String line, Dialog twitter) throws Exception {
		CountDownLatch rotated = new CountDownLatch(1);
		AtomicReference<Thread> worker = new AtomicReference<>();
		AtomicReference<Throwable> thrown = new AtomicReference<>();
		Timber.Tree tree = new Timber.HollowTree() {
			@Override
			public void i(String message, Object... args) {
				hold(message);
			}

			@Override
			public void e(String message, Object... args) {
				hold(message);
			}

			private void hold(String message) {
				if (message.startsWith(line)) {
					Thread.currentThread().setUncaughtExceptionHandler((t, e) -> thrown.set(e));
					worker.set(Thread.currentThread());
					try {
						rotated.await();
					} catch (InterruptedException e) {
						throw new AssertionError(e);
					}
				}
			}
		};
		Timber.plant(tree);
		try {
			((AlertDialog) twitter).getButton(Dialog.BUTTON_POSITIVE).performClick();
			AppTestSupport.waitFor(() -> worker.get() != null);
			main.recreate();
		} finally {
			rotated.countDown();
			Timber.uproot(tree);
		}
		worker.get().join(5000);
		shadowOf(Looper.getMainLooper()).idle();
		return thrown.get();
	}

	private Dialog openShare() {
		new MenuFunction(main.get(), main.get()).shareSocialMedia(song, main.get());
		AppTestSupport.waitFor(() -> dialog("shareDialog") != null && dialog("shareDialog").isShowing());
		return dialog("shareDialog");
	}

	private Dialog twitterDialog() {
		AppTestSupport.waitFor(() -> dialog("twitterDialog") != null && dialog("twitterDialog").isShowing());
		return dialog("twitterDialog");
	}

	private Dialog dialog(String tag) {
		DialogFragment fragment = (DialogFragment) main.get().getSupportFragmentManager().findFragmentByTag(tag);
		return fragment == null ? null : fragment.getDialog();
	}
}
