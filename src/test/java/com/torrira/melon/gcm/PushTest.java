package com.torrira.melon.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.ProgressDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.content.IntentFilter;
import android.content.BroadcastReceiver;
import android.database.Cursor;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrira.melon.AppTestSupport;
import com.torrira.melon.R;
import com.torrira.melon.TorriRaApp;
import com.torrira.melon.activity.DetailPromoActivity;
import com.torrira.melon.activity.MainActivity;
import com.torrira.melon.activity.ShowImageActivity;
import com.torrira.melon.db.tables.TablePromo;
import com.torrira.melon.task.PostGcmService;
import com.readystatesoftware.viewbadger.BadgeView;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Method;
import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PushTest {

	private static final int TAB_PROMO = 14;

	@BeforeClass
	public static void server() {
		AppTestSupport.startServer();
	}

	/**
	 * ImageLoader is a JVM-wide singleton that an earlier test's application set up; set it up again
	 * for this test's application as TorriRaApp.onCreate does, so its disk cache is where the app looks.
	 */
	@Before
	public void imageLoaderOfThisApp() throws Exception {
		ImageLoader.getInstance().destroy();
		Method init = TorriRaApp.class.getDeclaredMethod("initImageLoader", Context.class);
		init.setAccessible(true);
		init.invoke(RuntimeEnvironment.getApplication(), RuntimeEnvironment.getApplication());
	}

	/** A promo id not used before in this JVM (the app's database helper outlives a test). */
	static String newId() {
		return String.valueOf(System.nanoTime() % 1000000000L);
	}

	static int position(GridView grid, String id) {
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (grid.getAdapter().getItemId(i) == Long.parseLong(id)) {
				return i;
			}
		}
		return -1;
	}

	/** The GCM stand-in's delivery: the ordered RECEIVE broadcast, then the service the receiver starts. */
	public static void push(String id, String title, String descUrl, String imgUrl) {
		Application app = RuntimeEnvironment.getApplication();
		Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
				.setPackage(app.getPackageName())
				.putExtra("id", id).putExtra("title", title).putExtra("subject", title + " subject")
				.putExtra("desc", "Short text of " + title).putExtra("desc_url", descUrl).putExtra("img_url", imgUrl);
		app.sendOrderedBroadcast(gcm, null);
		AppTestSupport.waitFor(() -> true);
		Intent started = shadowOf(app).getNextStartedService();
		while (!TorriRaGCMIntentService.class.getName().equals(started.getComponent().getClassName())) {
			started = shadowOf(app).getNextStartedService();
		}
		Robolectric.buildService(TorriRaGCMIntentService.class, started).create().get().onHandleIntent(started);
	}

	static GridView promoList(MainActivity main) {
		((ViewPager) main.findViewById(R.id.pager_main)).setCurrentItem(TAB_PROMO);
		GridView grid = (GridView) main.findViewById(R.id.grid_current_promo);
		AppTestSupport.waitFor(() -> grid.getAdapter() != null && grid.getChildCount() > 0);
		return grid;
	}

	/** Whether the list row shows the unread badge. */
	static boolean unread(View row) {
		if (row instanceof BadgeView) {
			return row.getVisibility() == View.VISIBLE;
		}
		boolean found = false;
		for (int i = 0; row instanceof ViewGroup && i < ((ViewGroup) row).getChildCount(); i++) {
			found |= unread(((ViewGroup) row).getChildAt(i));
		}
		return found;
	}

	static int readFlag(String id) {
		try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(TablePromo.CONTENT_URI,
				new String[] {"read_flag"}, "_id=?", new String[] {id}, null)) {
			return c.moveToFirst() ? c.getInt(0) : -1;
		}
	}

	/** Long-presses the grid item, picks "Delete" in the context menu and confirms. */
	static void deleteByLongPress(GridView grid, int position) {
		grid.getChildAt(position).performLongClick();
		AppTestSupport.waitFor(() -> true);
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Delete", AppTestSupport.texts(menu.getListView()).get(0));
		shadowOf(menu).clickOnItem(0);
		AppTestSupport.waitFor(() -> true);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void pushIsStoredNotifiedListedReadShownAndDeleted() {
		String id = newId();
		push(id, "Half price Langit Senja", "http://tunestore.example/promo/301", "http://images.example/image.img?fileuid=IMG00000201");

		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(nm).getNotification(id, R.id.push_notification_id);
		assertNotNull(notification);
		// Back from the promo opened by the notification returns to MainActivity.
		Intent[] stack = shadowOf(notification.contentIntent).getSavedIntents();
		assertEquals(MainActivity.class.getName(), stack[0].getComponent().getClassName());
		assertEquals(DetailPromoActivity.class.getName(), stack[stack.length - 1].getComponent().getClassName());

		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		GridView grid = promoList(main);
		int at = position(grid, id);
		assertTrue(AppTestSupport.texts(grid.getChildAt(at)).contains("Half price Langit Senja"));
		assertTrue(unread(grid.getChildAt(at)));

		grid.performItemClick(grid.getChildAt(at), at, grid.getAdapter().getItemId(at));
		Intent open = shadowOf(main).getNextStartedActivity();
		AppTestSupport.waitFor(() -> readFlag(id) == 1 && !unread(grid.getChildAt(position(grid, id))));
		DetailPromoActivity detail = Robolectric.buildActivity(DetailPromoActivity.class, open).setup().get();
		TextView description = (TextView) detail.findViewById(R.id.text_description);
		AppTestSupport.waitFor(() -> description.getText().toString().contains("half price this week"));

		View image = detail.findViewById(R.id.image_promo);
		AppTestSupport.waitFor(image::hasOnClickListeners);
		image.performClick();
		Intent show = shadowOf(detail).getNextStartedActivity();
		assertEquals(ShowImageActivity.class.getName(), show.getComponent().getClassName());
		assertTrue(new File(show.getData().getPath()).exists());
		ShowImageActivity shown = Robolectric.buildActivity(ShowImageActivity.class, show).setup().get();
		assertNotNull(((ImageView) ((ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0)).getDrawable());

		deleteByLongPress(grid, at);
		AppTestSupport.waitFor(() -> readFlag(id) == -1);
	}

	@Test
	public void longPressDeletesThePressedPromosCachedImage() {
		String[] ids = {newId(), newId()};
		String[] imgs = {"http://images.example/image.img?fileuid=IMG00000202", "http://images.example/image.img?fileuid=IMG00000204"};
		push(ids[0], "First promo", null, imgs[0]);
		push(ids[1], "Second promo", null, imgs[1]);
		DiskCache cache = ImageLoader.getInstance().getDiskCache();

		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		GridView grid = promoList(main);
		AppTestSupport.waitFor(() -> DiskCacheUtils.findInCache(imgs[0], cache) != null && DiskCacheUtils.findInCache(imgs[1], cache) != null);

		// Long-press the one of the two promos that the adapter's cursor is not standing on.
		int current = ((CursorAdapter) grid.getAdapter()).getCursor().getPosition();
		int pressed = position(grid, ids[0]) == current ? 1 : 0;
		deleteByLongPress(grid, position(grid, ids[pressed]));
		// The task drops the cached file after the row, and hides its progress dialog when done.
		AppTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		Dialog deleting = ShadowDialog.getLatestDialog();
		AppTestSupport.waitFor(() -> readFlag(ids[pressed]) == -1 && !deleting.isShowing());

		assertNull(DiskCacheUtils.findInCache(imgs[pressed], cache));
		assertNotNull(DiskCacheUtils.findInCache(imgs[1 - pressed], cache));
	}

	@Test
	public void registrationPostsIdToServerAgainOnBootAndUpdateAndUnregisters() {
		final int[] answered = {0};
		LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				answered[0]++;
			}
		}, new IntentFilter("com.torrira.melon.v2.gcm.DISPLAY_MESSAGE"));
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		Intent post = shadowOf(main).getNextStartedService();
		while (post != null && !PostGcmService.class.getName().equals(post.getComponent().getClassName())) {
			post = shadowOf(main).getNextStartedService();
		}
		assertNotNull(post);
		int before = StandInServer.events().size();
		Robolectric.buildService(PostGcmService.class, post).create().startCommand(0, 1);
		AppTestSupport.waitFor(() -> registrations(before, "gcm reg ") == 1);
		String regId = PlayServiceUtils.getRegistrationId();
		assertFalse(regId.isEmpty());
		assertTrue(StandInServer.events().contains("gcm reg " + regId + " user 0"));

		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
		AppTestSupport.waitFor(() -> registrations(before, "gcm reg ") == 2);
		app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(app.getPackageName()));
		AppTestSupport.waitFor(() -> registrations(before, "gcm reg ") == 3);
		assertEquals(regId, PlayServiceUtils.getRegistrationId());
		AppTestSupport.waitFor(() -> answered[0] == 3);

		PlayServiceUtils.unRegisterInBackground();
		AppTestSupport.waitFor(() -> registrations(before, "gcm unreg " + regId) == 1);
		AppTestSupport.waitFor(() -> !PlayServiceUtils.isRegisteredOnServer());
		assertEquals("", PlayServiceUtils.getRegistrationId());
	}

	private static int registrations(int from, String prefix) {
		List<String> events = StandInServer.events();
		int n = 0;
		for (String e : events.subList(from, events.size())) {
			n += e.startsWith(prefix) ? 1 : 0;
		}
		return n;
	}
}
