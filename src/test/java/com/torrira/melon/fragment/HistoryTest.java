package com.torrira.melon.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.torrira.melon.AppTestSupport;
import com.torrira.melon.R;
import com.torrira.melon.TorriRaApp;
import com.torrira.melon.activity.DetailAlbumActivity;
import com.torrira.melon.activity.DetailMyPageActivity;
import com.torrira.melon.activity.LoginActivity;
import com.torrira.melon.activity.MainActivity;
import com.torrira.melon.fermyth.DownloadTest;
import com.torrira.melon.network.MelonRequestManager;
import com.torrira.melon.network.request.PurchaseRequest;
import com.torrira.melon.network.result.DataList;
import com.torrira.melon.util.AccountManagerHelper;
import com.torrira.melon.util.Utils;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import standin.StandInServer;

/** Download history, my page and buying an album. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

	@BeforeClass
	public static void server() {
		AppTestSupport.startServer();
	}

	@After
	public void clearUser() {
		TorriRaApp.getUserBean().clear();
	}

	private static String email(String kind) {
		return "hist-" + kind + "-" + System.nanoTime() + "@test.example";
	}

	private static int userId() {
		return Integer.parseInt(AccountManagerHelper.getInstance().getUserData("user_data.user_id"));
	}

	private static boolean shows(View view, String text) {
		return view != null && AppTestSupport.texts(view).contains(text);
	}

	/** The list of the shown history fragment of this type, once it shows the text. */
	private static ListView historyList(MainActivity main, Class<? extends Fragment> type, String text, int listId) {
		final ListView[] list = new ListView[1];
		AppTestSupport.waitFor(() -> {
			for (Fragment f : main.getSupportFragmentManager().getFragments()) {
				if (type.isInstance(f) && shows(f.getView(), text)) {
					list[0] = (ListView) f.getView().findViewById(listId);
				}
			}
			return list[0] != null;
		});
		return list[0];
	}

	@Test
	public void historyTabsAndMyPageHistoryAreEmptyForUnpaidUser() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, DownloadTest.logIn(email("empty"))).setup().get();
		((ViewPager) main.findViewById(R.id.pager_main)).setCurrentItem(12);
		AppTestSupport.waitFor(() -> {
			int empty = 0;
			for (Fragment f : main.getSupportFragmentManager().getFragments()) {
				if ((f instanceof HistoryMP3Fragment || f instanceof HistoryAlacarteFragment || f instanceof HistoryAlbumFragment)
						&& shows(f.getView(), "No items")) {
					empty++;
				}
			}
			return empty == 3;
		});
		DetailMyPageActivity history = Robolectric.buildActivity(DetailMyPageActivity.class,
				DetailMyPageActivity.newIntent(main, DetailMyPageActivity.MY_HISTORY_TYPE, "History")).setup().get();
		AppTestSupport.waitFor(() -> shows(history.findViewById(R.id.content_frame), "No items"));
	}

	@Test
	public void myPageShowsNoServiceForUnpaidUser() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, DownloadTest.logIn(email("mypage"))).setup().get();
		shadowOf(main).clickMenuItem(R.id.action_my_page);
		Intent next = shadowOf(main).getNextStartedActivity();
		DetailMyPageActivity myPage = Robolectric.buildActivity(DetailMyPageActivity.class, next).setup().get();
		String contact = myPage.getString(R.string.cust_serv_info);
		AppTestSupport.waitFor(() -> shows(myPage.findViewById(R.id.content_frame), contact));
	}

	@Test
	public void songPurchaseHistoryListsMp3PurchasesAndDownloadsOneAgain() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, DownloadTest.logIn(email("alacarte"))).setup().get();
		StandInServer.setPaid(userId(), true);
		// one song bought as MP3, another as DRM, through the download box's purchase request
		final int[] bought = {0};
		for (String[] purchase : new String[][] {{"1013", "N"}, {"1014", "D"}}) {
			MelonRequestManager.getInstance(main).purchaseSong2(r -> bought[0]++, null,
					new PurchaseRequest.Builder(userId(), Integer.parseInt(purchase[0]), purchase[1], 0).build(), null);
		}
		AppTestSupport.waitFor(() -> bought[0] == 2);
		((ViewPager) main.findViewById(R.id.pager_main)).setCurrentItem(12);
		ListView songs = historyList(main, HistoryAlacarteFragment.class, "Kopi Pagi", R.id.list_history_alacarte);
		assertEquals(1, songs.getAdapter().getCount());
		BrowseAlbumTest.popup(songs, 0, R.id.popupmenu_history_redownload);
		AppTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.OK) != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.OK).performClick();
		final File song = new File(DownloadTest.songDir(), "1013-Kopi Pagi.mp3");
		DownloadTest.await(() -> song.length() > 0);
	}

	@Test
	public void albumHistoryRedownloadsUntilTheLimit() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, DownloadTest.logIn(email("album"))).setup().get();
		int albumDownId = StandInServer.addAlbumPurchase(userId(), 205);
		((ViewPager) main.findViewById(R.id.pager_main)).setCurrentItem(13);
		ListView albums = historyList(main, HistoryAlbumFragment.class, "Ombak", R.id.list_history_album);
		albums.performItemClick(albums.getChildAt(0), 0, 0);
		Intent detail = shadowOf(main).getNextStartedActivity();
		DetailAlbumActivity album = Robolectric.buildActivity(DetailAlbumActivity.class, detail).setup().get();
		shadowOf(album).clickMenuItem(R.id.action_download_album);
		AppTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.OK) != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.OK).performClick();
		final File first = new File(DownloadTest.songDir(), "1015-Ombak.mp3");
		final File second = new File(DownloadTest.songDir(), "1016-Pasir Putih.mp3");
		DownloadTest.await(() -> first.length() > 0 && second.length() > 0);

		// nine more downloads of the first song elsewhere reach the limit of ten
		for (int i = 0; i < 9; i++) {
			try (InputStream in = new URL("http://ri.tunestore.example:8200/drm/ri/downloadProc.jsp?downId=" + (albumDownId + 1)
					+ "&userId=" + userId() + "&songId=1015").openStream()) {
				in.readAllBytes();
			}
		}
		shadowOf(album).clickMenuItem(R.id.action_download_album);
		String limit = album.getString(R.string.download_limit_exceeded, "Ombak");
		AppTestSupport.waitFor(() -> album.getSupportFragmentManager().findFragmentByTag(PurchaseNotificationDialogFragment.class.getName()) != null);
		PurchaseNotificationDialogFragment notice = (PurchaseNotificationDialogFragment) album.getSupportFragmentManager()
				.findFragmentByTag(PurchaseNotificationDialogFragment.class.getName());
		assertTrue(AppTestSupport.texts(notice.getDialog().getWindow().getDecorView()).toString(),
				shows(notice.getDialog().getWindow().getDecorView(), limit));
	}

	@Test
	public void buyAlbumAfterLoginListsAlbumsWithPriceAndConfirms() {
		MainActivity start = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(start).clickMenuItem(R.id.action_buy_album);
		Intent login = shadowOf(start).getNextStartedActivity();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, DownloadTest.logIn(login, email("buy"))).setup().get();
		ListView list = (ListView) main.findViewById(R.id.list_album_purchase);
		assertEquals(View.VISIBLE, list.getVisibility());
		AppTestSupport.waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
		DataList album = (DataList) list.getAdapter().getItem(0);
		// the price the server sends (Monsoon Letters: 30000), not 0
		String price = Utils.getFormattedCurrencyString(new Locale("in", "ID"), "IDR", 30000);
		assertEquals(Arrays.asList("Monsoon Letters", "Blue Monsoon", price), AppTestSupport.texts(list.getChildAt(0)));
		list.performItemClick(list.getChildAt(0), 0, 0);
		AppTestSupport.waitFor(() -> main.getFragmentManager().findFragmentByTag(PurchaseConfirmationDialogFragment.class.getName()) != null);
		PurchaseConfirmationDialogFragment confirm = (PurchaseConfirmationDialogFragment) main.getFragmentManager()
				.findFragmentByTag(PurchaseConfirmationDialogFragment.class.getName());
		List<String> texts = AppTestSupport.texts(confirm.getDialog().getWindow().getDecorView());
		assertTrue(texts.toString(), texts.contains(main.getString(R.string.purchase_album, album.getAlbumName())) && texts.contains(price));
	}
}
