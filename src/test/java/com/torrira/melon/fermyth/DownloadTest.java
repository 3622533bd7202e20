package com.torrira.melon.fermyth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.torrira.melon.AppTestSupport;
import com.torrira.melon.R;
import com.torrira.melon.TorriRaApp;
import com.torrira.melon.activity.DetailMyPageActivity;
import com.torrira.melon.activity.DownloadQue;
import com.torrira.melon.activity.LoginActivity;
import com.torrira.melon.activity.MainActivity;
import com.torrira.melon.db.TodoDbAdapter;
import com.torrira.melon.fermyth.db.DatabaseFunction;
import com.torrira.melon.network.MelonRequestManager;
import com.torrira.melon.network.result.DataList;
import com.torrira.melon.util.AccountManagerHelper;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

/** Downloading songs and the download queue; helpers shared with fragment.HistoryTest. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DownloadTest {

	@BeforeClass
	public static void server() {
		AppTestSupport.startServer();
	}

	@After
	public void clearUser() {
		TorriRaApp.getUserBean().clear();
	}

	/** Waits as AppTestSupport.waitFor, also letting the app's delayed posts (the next queued download) fall due. */
	public static void await(Callable<Boolean> condition) {
		AppTestSupport.waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			return condition.call();
		});
	}

	/** Registers through the app's request, logs in through LoginActivity; returns the intent it starts. */
	public static Intent logIn(String email) {
		return logIn(null, email);
	}

	/** The same, starting LoginActivity with the intent the app sent. */
	public static Intent logIn(Intent loginIntent, String email) {
		final boolean[] done = new boolean[1];
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
		MelonRequestManager.getInstance(login).registerEmailMelon(r -> done[0] = true, e -> done[0] = true, email, "secret1", null);
		AppTestSupport.waitFor(() -> done[0]);
		((EditText) login.findViewById(R.id.input_userid)).setText(email);
		((EditText) login.findViewById(R.id.input_password)).setText("secret1");
		login.findViewById(R.id.button_login).performClick();
		final Intent[] next = new Intent[1];
		AppTestSupport.waitFor(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null
				&& MainActivity.class.getName().equals(next[0].getComponent() == null ? null : next[0].getComponent().getClassName()));
		return next[0];
	}

	@SuppressWarnings("unchecked")
	static List<View> windows() throws Exception {
		Object g = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
		Field f = g.getClass().getDeclaredField("mViews");
		f.setAccessible(true);
		return (List<View>) f.get(g);
	}

	/** Clicks the entry with this title of the topmost shown menu (popup or context menu); false if it has none. */
	static boolean clickPopup(String title) throws Exception {
		List<View> shown = windows();
		for (int w = shown.size() - 1; w >= 0; w--) {
			ListView list = find(shown.get(w), ListView.class);
			if (list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0
					&& list.getAdapter().getItem(0) instanceof android.view.MenuItem) {
				for (int i = 0; i < list.getAdapter().getCount(); i++) {
					if (list.getAdapter().getItem(i).toString().equals(title)) {
						list.performItemClick(list.getChildAt(i), i, list.getAdapter().getItemId(i));
						return true;
					}
				}
				return false;
			}
		}
		return false;
	}

	static <T> T find(View v, Class<T> type) {
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				T t = find(g.getChildAt(i), type);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	/** Logs a new user in and makes the user paid on the stand-in server, then logs in again. */
	static Intent logInPaid(String email) {
		logIn(email);
		StandInServer.setPaid(Integer.parseInt(AccountManagerHelper.getInstance().getUserData("user_data.user_id")), true);
		return logIn(email);
	}

	/** MainActivity on its first tab, the monthly chart, once the chart has loaded. */
	static GridView chart(MainActivity activity) {
		GridView chart = (GridView) activity.findViewById(R.id.grid_melon_chart);
		AppTestSupport.waitFor(() -> chart.getAdapter() != null && chart.getAdapter().getCount() > 0);
		return chart;
	}

	/** Opens the menu of the chart song whose overflow button is given and clicks the entry; false if it has none. */
	static boolean songMenu(View overflow, String entry) throws Exception {
		overflow.performClick();
		AppTestSupport.waitFor(() -> true);
		return clickPopup(entry);
	}

	/** Opens the download queue from MainActivity's menu and waits until it lists this many rows. */
	static ListView openQueue(MainActivity main, int rows) {
		shadowOf(main).clickMenuItem(R.id.action_download_queue);
		DownloadQue queue = Robolectric.buildActivity(DownloadQue.class, shadowOf(main).getNextStartedActivity()).setup().get();
		ListView list = (ListView) queue.findViewById(R.id.listSong);
		AppTestSupport.waitFor(() -> list.getChildCount() == rows);
		return list;
	}

	/** Downloads the queue's first row again through its context menu and the download box. */
	static void retryFirst(ListView list) throws Exception {
		list.getChildAt(0).performLongClick();
		assertTrue(clickPopup("Download again"));
		ShadowDialog.getLatestDialog().findViewById(R.id.OK).performClick();
	}

	public static File songDir() {
		return new File(Environment.getExternalStorageDirectory(), "download/torrira");
	}

	/**
	 * Runs the app's due main-thread tasks one at a time until the first notification is shown; null if none in time.
	 * A download's notification is cleared when it ends (in a later main-thread task), so it is looked for after each task.
	 */
	static Notification awaitNotification(NotificationManager manager) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			try {
				List<Notification> all = shadowOf(manager).getAllNotifications();
				if (!all.isEmpty()) {
					return all.get(0);
				}
			} catch (RuntimeException changedMeanwhile) {
				continue; // the download thread notified meanwhile: read again
			}
			if (shadowOf(Looper.getMainLooper()).isIdle()) {
				Thread.sleep(5);
			} else {
				shadowOf(Looper.getMainLooper()).runOneTask();
			}
		}
		return null;
	}

	@Test
	public void songMenuOffersNoDownloadWithoutPaidService() throws Exception {
		GridView loggedOut = chart(Robolectric.buildActivity(MainActivity.class).setup().get());
		assertFalse(songMenu(loggedOut.getChildAt(0).findViewById(R.id.image_popup), "Download"));
		MainActivity main = Robolectric.buildActivity(MainActivity.class, logIn("dl-unpaid-" + System.nanoTime() + "@test.example")).setup().get();
		assertFalse(songMenu(chart(main).getChildAt(0).findViewById(R.id.image_popup), "Download"));
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp")
	public void paidUserDownloadsSelectedSongsOnceIntoLibrary() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, logInPaid("dl-paid-" + System.nanoTime() + "@test.example")).setup().get();
		GridView chart = chart(activity);
		DataList[] songs = {(DataList) chart.getAdapter().getItem(0), (DataList) chart.getAdapter().getItem(1)};
		chart.getOnItemLongClickListener().onItemLongClick(chart, chart.getChildAt(0), 0, 0);
		chart.performItemClick(chart.getChildAt(1), 1, 1);
		activity.getWindow().getDecorView().findViewById(R.id.cabmenu_music_download).performClick();
		// the download box's labels read whole on a phone's width
		AppTestSupport.waitFor(() -> true);
		assertEquals(1, ((Button) ShadowDialog.getLatestDialog().findViewById(R.id.OK)).getLineCount());
		assertEquals(1, ((Button) ShadowDialog.getLatestDialog().findViewById(R.id.cancel)).getLineCount());
		ShadowDialog.getLatestDialog().findViewById(R.id.OK).performClick();
		Notification shown = awaitNotification((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
		for (DataList song : songs) {
			File file = new File(songDir(), song.getSongId() + "-" + song.getSongName() + ".dcf");
			File lyric = new File(songDir(), "lyrics/" + song.getSongId() + "-" + song.getSongName() + ".SLF");
			// the first download on a new install stores each song's album cover too
			File cover = new File(songDir(), "album/" + song.getAlbumId() + ".png");
			await(() -> file.length() > 0 && lyric.length() > 0 && cover.length() > 0);
		}
		AppTestSupport.waitFor(() -> "OK".equals(activity.getSharedPreferences("download", 0).getString("percent", "")));
		assertTrue(shown != null);
		assertEquals(DownloadQue.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// the library tab "All songs" lists them
		((ViewPager) activity.findViewById(R.id.pager_main)).setCurrentItem(8);
		AppTestSupport.waitFor(() -> AppTestSupport.texts(activity.getWindow().getDecorView()).containsAll(
				java.util.Arrays.asList(songs[0].getSongName(), songs[1].getSongName())));
		// each bought once: the user's DRM download history holds two purchases
		DetailMyPageActivity history = Robolectric.buildActivity(DetailMyPageActivity.class,
				DetailMyPageActivity.newIntent(activity, DetailMyPageActivity.MY_HISTORY_TYPE, "History")).setup().get();
		ListView rows = (ListView) history.findViewById(R.id.list_history_drm);
		AppTestSupport.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0);
		assertEquals(2, rows.getAdapter().getCount());
	}

	@Test
	public void paidUserGetsLimitedNoticeForSongNotSoldForDownload() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, logInPaid("dl-limited-" + System.nanoTime() + "@test.example")).setup().get();
		GridView chart = chart(activity);
		int position = 0;
		while (((DataList) chart.getAdapter().getItem(position)).getSellDrmYN().equals("Y")) {
			position++;
		}
		DataList limited = (DataList) chart.getAdapter().getItem(position);
		chart.setSelection(position);
		AppTestSupport.waitFor(() -> true);
		View overflow = null;
		for (int i = 0; i < chart.getChildCount(); i++) {
			View view = chart.getChildAt(i).findViewById(R.id.image_popup);
			overflow = view.getTag() == limited ? view : overflow;
		}
		assertTrue(songMenu(overflow, "Download"));
		AppTestSupport.waitFor(() -> true);
		List<String> notice = AppTestSupport.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		assertTrue(notice.toString(), notice.contains(limited.getSongName())
				&& notice.contains(activity.getResources().getQuantityString(R.plurals.selected_download, 1)));
	}

	@Test
	public void downloadQueueDeletesAndRetriesFailedItems() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, logIn("dl-queue-" + System.nanoTime() + "@test.example")).setup().get();
		int userId = Integer.parseInt(AccountManagerHelper.getInstance().getUserData("user_data.user_id"));
		// left by an earlier session: the two songs of an album re-download from the history, both failed (status 2)
		int albumDownId = StandInServer.addAlbumPurchase(userId, 205);
		TodoDbAdapter db = new TodoDbAdapter(main).open();
		db.addSongDownload(1015, "Ombak", 103, "Raka Pratama", 3, "", 205, "Ombak", 281, 2, "Y", userId, "", String.valueOf(albumDownId + 1));
		db.addSongDownload(1016, "Pasir Putih", 103, "Raka Pratama", 3, "", 205, "Ombak", 244, 2, "N", userId, "", String.valueOf(albumDownId + 2));
		db.close();
		new DatabaseFunction(main).insertType("1015", ".mp3");
		new DatabaseFunction(main).insertType("1016", ".mp3");

		ListView list = openQueue(main, 2);
		list.getChildAt(1).performLongClick();
		assertTrue(clickPopup(main.getString(R.string.delete)));
		AppTestSupport.waitFor(() -> list.getChildCount() == 1);
		assertFalse(AppTestSupport.texts(list).contains("Pasir Putih"));

		retryFirst(list);
		Notification shown = awaitNotification((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE));
		File file = new File(songDir(), "1015-Ombak.mp3");
		// the download thread closes the shared database when done with it; status 0 follows that close
		await(() -> file.length() > 0 && main.getSharedPreferences("download", 0).getInt("status", 1) == 0
				&& new TodoDbAdapter(main).open().fetchAllSongProgressQue().getCount() == 0);

		// the download's notification opens the queue, now empty
		DownloadQue fromNotification = Robolectric.buildActivity(DownloadQue.class, shadowOf(shown.contentIntent).getSavedIntent()).setup().get();
		AppTestSupport.waitFor(() -> true);
		assertTrue(AppTestSupport.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
				.contains(fromNotification.getString(R.string.download_queue_empty)));
		// a progress value written while the queue is empty changes nothing on it
		fromNotification.getSharedPreferences("download", 0).edit().putString("percent", "50").commit();
		assertEquals(0, ((ListView) fromNotification.findViewById(R.id.listSong)).getChildCount());
	}

	@Test
	public void downloadTheServerRefusesStaysQueuedAsFailed() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, logIn("dl-refused-" + System.nanoTime() + "@test.example")).setup().get();
		int userId = Integer.parseInt(AccountManagerHelper.getInstance().getUserData("user_data.user_id"));
		// a failed download whose purchase the server does not know, so it refuses the file
		TodoDbAdapter db = new TodoDbAdapter(main).open();
		db.addSongDownload(1006, "Surat Kecil", 101, "Nadia Sekar", 1, "", 202, "Jalan Pulang", 203, 2, "N", userId, "", "999999");
		db.close();
		new DatabaseFunction(main).insertType("1006", ".mp3");

		retryFirst(openQueue(main, 1));
		await(() -> main.getSharedPreferences("download", 0).getInt("status", 1) == 0);
		await(() -> true);
		assertEquals(0, new TodoDbAdapter(main).open().fetchAllSongBySong(1006).getCount());
		assertEquals(1, new TodoDbAdapter(main).open().fetchAllSongProgressQue().getCount());
	}
}
