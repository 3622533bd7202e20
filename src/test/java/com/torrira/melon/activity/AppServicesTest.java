package com.torrira.melon.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.torrira.melon.AppTestSupport;
import com.torrira.melon.R;
import com.torrira.melon.TorriRaApp;
import com.torrira.melon.db.TodoDbAdapter;
import com.torrira.melon.fragment.MelonChartFragment;
import com.torrira.melon.gcm.PushTest;
import com.torrira.melon.network.MelonRequestManager;
import com.torrira.melon.network.RequestManager;
import com.torrira.melon.service.PlayerService;
import com.torrira.melon.service.SubscriptionService;
import com.torrira.melon.util.AccountManagerHelper;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AppServicesTest {

	private static final String CATALOGUE_START = "2031-01-10 01:00:00";
	private static final String CATALOGUE_END = "2031-01-10 05:00:00";
	private static final String VOUCHER = "VC-" + System.nanoTime();

	@BeforeClass
	public static void server() {
		AppTestSupport.startServer();
	}

	@After
	public void clearUser() {
		TorriRaApp.getUserBean().clear();
	}

	static MainActivity launch() {
		return Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
	}

	static Intent next(android.app.Activity activity, Class<?> expected) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void maintenanceScheduleShowsDialogThenNoticeAndOutsideNothing() {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		long now = System.currentTimeMillis(), hour = 3600 * 1000L;
		try {
			// A window announced for tomorrow: BaseActivity's dialog.
			StandInServer.setMaintenance(f.format(new Date(now + 24 * hour)), f.format(new Date(now + 28 * hour)));
			MainActivity main = launch();
			AppTestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
					&& "Scheduled maintenance".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(dialog.isShowing());
			View chart = null;
			for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
				chart = fragment instanceof MelonChartFragment ? fragment.getView() : chart;
			}
			TextView notice = (TextView) chart.findViewById(R.id.txt_no_internet);
			View panel = chart.findViewById(R.id.linier_no_internet);
			assertFalse(panel.isShown());

			// During the window: the next periodic check (MaintenanceService) puts the notice on the screen.
			StandInServer.setMaintenance(f.format(new Date(now - hour)), f.format(new Date(now + hour)));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(300));
			AppTestSupport.waitFor(() -> panel.isShown() && notice.getText().toString().contains("under maintenance"));

			// Outside it (the catalogue's 2031 window): the notice goes and no new dialog shows.
			StandInServer.setMaintenance(CATALOGUE_START, CATALOGUE_END);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(300));
			AppTestSupport.waitFor(() -> !panel.isShown());
			assertEquals(dialog, ShadowAlertDialog.getLatestAlertDialog());
		} finally {
			StandInServer.setMaintenance(CATALOGUE_START, CATALOGUE_END);
		}
	}

	@Test
	public void updateIsOfferedOnlyForNewerVersionAndForcedOneExits() throws Exception {
		boolean prompted = TorriRaApp.hasPromptedUpdate;
		Field queueField = RequestManager.class.getDeclaredField("mRequestQueue");
		queueField.setAccessible(true);
		final List<Object> finished = new ArrayList<>();
		((RequestQueue) queueField.get(RequestManager.getInstance())).addRequestFinishedListener(
				(RequestQueue.RequestFinishedListener<Object>) (Request<Object> r) -> finished.add(r.getTag()));
		try {
			TorriRaApp.hasPromptedUpdate = false;
			StandInServer.setLatestApp(1, true); // the app's own versionCode
			MainActivity same = launch();
			AppTestSupport.waitFor(() -> finished.contains("request.MainActivity.check_update"));
			assertNull(same.getSupportFragmentManager().findFragmentByTag("updateCheckerDialog"));

			StandInServer.setLatestApp(210, true);
			MainActivity main = launch();
			AppTestSupport.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("updateCheckerDialog") != null);
			AlertDialog dialog = (AlertDialog) ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("updateCheckerDialog")).getDialog();
			assertTrue(dialog.isShowing());
			dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			Intent exit = next(main, ExitProxyActivity.class);
			assertTrue(Robolectric.buildActivity(ExitProxyActivity.class, exit).create().get().isFinishing());
		} finally {
			StandInServer.setLatestApp(210, false);
			TorriRaApp.hasPromptedUpdate = prompted;
		}
	}

	@Test
	public void aboutAndCustomerServiceOpenFromMenu() {
		MainActivity main = launch();
		Robolectric.buildService(PlayerService.class).create().get().setTotalPlayTime(3723000L);
		TodoDbAdapter db = new TodoDbAdapter(main);
		db.open();
		Cursor songs = db.fetchSongByUserIdAsc(0);
		int count = songs.getCount();
		songs.close();
		db.close();

		shadowOf(main).clickMenuItem(R.id.action_about);
		ScreenAbout about = Robolectric.buildActivity(ScreenAbout.class, next(main, ScreenAbout.class)).setup().get();
		List<String> texts = AppTestSupport.texts(about.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.contains("Version 1.0.3"));
		assertTrue(texts.toString(), texts.contains("Total play time: 01:02:03"));
		assertTrue(texts.toString(), texts.contains("Songs downloaded: " + count));

		shadowOf(main).clickMenuItem(R.id.action_customer_service);
		LayananKonsumenActivity service = Robolectric.buildActivity(LayananKonsumenActivity.class,
				next(main, LayananKonsumenActivity.class)).setup().get();
		service.findViewById(R.id.email).performClick();
		Intent mail = shadowOf(service).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("cs@music-share.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT), mail.getStringExtra(Intent.EXTRA_TEXT).contains("For Android 1.0.3"));
	}

	@Test
	public void settingsChangeWhatTheCodeReads() {
		MainActivity main = launch();
		shadowOf(main).clickMenuItem(R.id.action_setting);
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, next(main, SettingActivity.class)).setup().get();
		((CheckBox) setting.findViewById(R.id.check_setting_promo_notif)).setChecked(false);
		((CheckBox) setting.findViewById(R.id.check_setting_shuffle)).setChecked(true);
		((Spinner) setting.findViewById(R.id.spinner_setting_repeat)).setSelection(2);
		((Spinner) setting.findViewById(R.id.spinner_setting_promo_limit)).setSelection(0); // "10"
		AppTestSupport.waitFor(() -> true);

		// Promo notifications off: the push is stored but not notified.
		String id = String.valueOf(System.nanoTime() % 1000000000L);
		for (int i = 0; i < 11; i++) {
			PushTest.push(i == 0 ? id : id + i, "Promo " + i, null, null);
		}
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNull(shadowOf(nm).getNotification(id, R.id.push_notification_id));

		// The promo list keeps the 10 newest; the player bar reads shuffle and repeat.
		MainActivity again = launch();
		((ViewPager) again.findViewById(R.id.pager_main)).setCurrentItem(14);
		GridView promos = (GridView) again.findViewById(R.id.grid_current_promo);
		AppTestSupport.waitFor(() -> promos.getAdapter() != null && promos.getAdapter().getCount() == 10);
		assertEquals("Shuffle on", ((TextView) again.findViewById(R.id.button_player_shuffle)).getText().toString());
		assertEquals("Repeat all", ((TextView) again.findViewById(R.id.button_player_repeat)).getText().toString());
	}

	@Test
	public void exitFromMenuAndNotificationStopsPlayerAndClearsDownloads() {
		MainActivity main = launch();
		PlayerService player = Robolectric.buildService(PlayerService.class).create().get();
		TodoDbAdapter db = new TodoDbAdapter(main);
		db.open();
		db.addSongDownload(1001, "Song", 101, "Artist", 1, "Pop", 201, "Album", 200, 0, "", 0, "", "");
		db.close();
		main.getSharedPreferences("download", 0).edit().putInt("status", 1).commit();

		shadowOf(main).clickMenuItem(R.id.action_exit);
		assertTrue(Robolectric.buildActivity(ExitProxyActivity.class, next(main, ExitProxyActivity.class)).create().get().isFinishing());
		assertTrue(shadowOf(player).isStoppedBySelf());
		db.open();
		Cursor queue = db.fetchAllSongProgressQue();
		assertEquals(0, queue.getCount());
		queue.close();
		db.close();
		assertEquals(0, main.getSharedPreferences("download", 0).getInt("status", -1));

		// The player notification's clear button goes the same way.
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent(PlayerService.ACTION_MEDIAPLAYER_CLEAR));
		AppTestSupport.waitFor(() -> true);
		Intent exit = shadowOf(app).getNextStartedActivity();
		assertEquals(ExitProxyActivity.class.getName(), exit.getComponent().getClassName());
	}

	@Test
	public void subscriptionServiceRefreshesLoggedInUsersServices() {
		String email = "sub-" + System.nanoTime() + "@test.example";
		final boolean[] done = new boolean[1];
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		MelonRequestManager.getInstance(login).registerEmailMelon(r -> done[0] = true, e -> done[0] = true, email, "secret1", null);
		AppTestSupport.waitFor(() -> done[0]);
		((EditText) login.findViewById(R.id.input_userid)).setText(email);
		((EditText) login.findViewById(R.id.input_password)).setText("secret1");
		login.findViewById(R.id.button_login).performClick();
		AccountManagerHelper accounts = AccountManagerHelper.getInstance();
		AppTestSupport.waitFor(() -> "N".equals(accounts.getUserData(AccountManagerHelper.KEY_SERVICE_DRM)));

		int userId = Integer.parseInt(accounts.getUserData(AccountManagerHelper.KEY_USER_ID));
		StandInServer.setPaid(userId, true);
		MainActivity main = launch();
		Intent started = shadowOf(main).getNextStartedService();
		while (started != null && !SubscriptionService.class.getName().equals(started.getComponent().getClassName())) {
			started = shadowOf(main).getNextStartedService();
		}
		assertNotNull(started);
		Robolectric.buildService(SubscriptionService.class, started).create().startCommand(0, 1);
		AppTestSupport.waitFor(() -> "Y".equals(accounts.getUserData(AccountManagerHelper.KEY_SERVICE_DRM)));
	}

	/** The app with a pending voucher stored before it starts (as the voucher writer would have left it). */
	public static class PendingVoucherApp extends TorriRaApp {
		@Override
		protected void attachBaseContext(Context base) {
			super.attachBaseContext(base);
			base.getSharedPreferences(PREFS_NAME_VOUCHER, 0).edit()
					.putString(VOUCHER, "356938035643809|" + VOUCHER + "|SN-1|promo|brand|device|maker|model|product|agent").commit();
		}
	}

	@Test
	@Config(application = PendingVoucherApp.class)
	public void pendingVoucherIsSentAtStartAndRemovedOnceAnswered() {
		SharedPreferences vouchers = RuntimeEnvironment.getApplication().getSharedPreferences(TorriRaApp.PREFS_NAME_VOUCHER, 0);
		AppTestSupport.waitFor(() -> !vouchers.contains(VOUCHER));
		assertTrue(StandInServer.events().contains("voucher " + VOUCHER + " imei 356938035643809 OK"));
	}
}
