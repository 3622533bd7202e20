package com.torrira.melon.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.torrira.melon.AppTestSupport;
import com.torrira.melon.R;
import com.torrira.melon.TorriRaApp;
import com.torrira.melon.activity.DetailPlaylistActivity;
import com.torrira.melon.activity.DetailSearchAlbumActivity;
import com.torrira.melon.activity.DetailSearchArtistActivity;
import com.torrira.melon.activity.LoginActivity;
import com.torrira.melon.activity.MainActivity;
import com.torrira.melon.activity.SearchActivity;
import com.torrira.melon.db.TodoDbAdapter;
import com.torrira.melon.network.MelonRequestManager;
import com.torrira.melon.network.result.DataList;
import com.torrira.melon.util.AccountManagerHelper;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/** Album and playlist browsing from MainActivity's tabs, and the album and artist pages. */
@RunWith(RobolectricTestRunner.class)
public class BrowseAlbumTest {

	@BeforeClass
	public static void server() {
		AppTestSupport.startServer();
	}

	@After
	public void logOut() {
		AccountManagerHelper.getInstance().removeAllAccount();
		TorriRaApp.getUserBean().clear();
	}

	/** Registers and logs in through LoginActivity; returns the MainActivity intent it starts. */
	private static Intent logIn(String email) {
		final boolean[] done = new boolean[1];
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		MelonRequestManager.getInstance(login).registerEmailMelon(r -> done[0] = true, e -> done[0] = true, email, "secret1", null);
		AppTestSupport.waitFor(() -> done[0]);
		((android.widget.EditText) login.findViewById(R.id.input_userid)).setText(email);
		((android.widget.EditText) login.findViewById(R.id.input_password)).setText("secret1");
		login.findViewById(R.id.button_login).performClick();
		final Intent[] next = new Intent[1];
		AppTestSupport.waitFor(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
		return next[0];
	}

	/** The album or song names an adapter holds, footer excluded. */
	private static List<String> names(AbsListView list, boolean albums) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			DataList row = (DataList) list.getAdapter().getItem(i);
			if (row != null) {
				out.add(albums ? row.getAlbumName() : row.getSongName());
			}
		}
		return out;
	}

	/** Waits until the list shows count rows and taps the one at position. */
	private static void tap(AbsListView list, int count, int position) {
		AppTestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() >= count && list.getChildCount() > position);
		list.performItemClick(list.getChildAt(position), position, list.getAdapter().getItemId(position));
		AppTestSupport.waitFor(() -> true);
	}

	@SuppressWarnings("unchecked")
	private static View topWindow() throws Exception {
		Object g = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
		Field f = g.getClass().getDeclaredField("mViews");
		f.setAccessible(true);
		List<View> views = (List<View>) f.get(g);
		return views.get(views.size() - 1);
	}

	private static ListView findList(View view) {
		if (view instanceof ListView) {
			return (ListView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ListView found = findList(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Taps the overflow icon of the row at position and then the popup menu's item, as a user does. */
	static void popup(AbsListView list, int position, int itemId) throws Exception {
		View before = topWindow();
		list.getChildAt(position).findViewById(R.id.image_popup).performClick();
		AppTestSupport.waitFor(() -> topWindow() != before && topWindow().getClass().getName().contains("PopupDecorView"));
		ListView menu = findList(topWindow());
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			if (((MenuItem) menu.getAdapter().getItem(i)).getItemId() == itemId) {
				menu.performItemClick(menu.getChildAt(i), i, i);
				AppTestSupport.waitFor(() -> true);
				return;
			}
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < menu.getAdapter().getCount(); i++) sb.append(((MenuItem) menu.getAdapter().getItem(i)).getTitle()).append(",");
		throw new AssertionError("no menu item " + itemId + " in " + sb);
	}

	/** The songs of the playing queue that MainActivity wrote. */
	static List<String> queue(MainActivity main) {
		TodoDbAdapter db = new TodoDbAdapter(main).open();
		Cursor c = db.fetchAllPlaying();
		List<String> out = new ArrayList<>();
		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
			out.add(c.getString(1));
		}
		c.close();
		db.close();
		return out;
	}

	static String playerSong(MainActivity main) {
		return ((TextView) main.findViewById(R.id.text_player_song_name)).getText().toString();
	}

	/** New albums newest first; a tap opens the album page, the popup's "play all" queues the album. */
	@Test
	public void newAlbumsOpenTheAlbumOnTapAndPlayAllFromPopup() throws Exception {
		List<String> albums = BrowseTest.serverNames("albums/new", "listData", "albumName");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AbsListView grid = BrowseTest.tab(main, 3, R.id.grid_fresh);
		tap(grid, albums.size(), 0);
		assertEquals(albums, names(grid, true));
		Intent album = shadowOf(main).getNextStartedActivity();
		assertEquals(DetailSearchAlbumActivity.class.getName(), album.getComponent().getClassName());
		assertEquals(albums.get(0), album.getStringExtra("extra.DetailSearchAlbumActivity.title"));

		popup(grid, 1, R.id.popupmenu_album_music_playall);
		List<String> songs = BrowseTest.serverNames("songs/album?albumId=" + ((DataList) grid.getAdapter().getItem(1)).getAlbumId(), "listData", "songName");
		AppTestSupport.waitFor(() -> songs.equals(queue(main)));
		assertEquals(songs.get(0), playerSong(main));
	}

	/** The album page lists the album's tracks; a tap plays the track in MainActivity's player. */
	@Test
	public void albumPageListsTracksAndTapPlaysInMainPlayer() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AbsListView grid = BrowseTest.tab(main, 3, R.id.grid_fresh);
		tap(grid, 6, 0);
		int albumId = ((DataList) grid.getAdapter().getItem(0)).getAlbumId();
		DetailSearchAlbumActivity page = Robolectric.buildActivity(DetailSearchAlbumActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		List<String> songs = BrowseTest.serverNames("songs/album?albumId=" + albumId, "listData", "songName");
		AbsListView tracks = (AbsListView) page.findViewById(R.id.list_detail_playlist);
		tap(tracks, songs.size(), 1);
		assertEquals(songs, names(tracks, false));
		assertEquals(songs.get(1), playerSong(main));
		assertEquals(songs, queue(main));
	}

	/** Featured albums; the popup plays all, downloads (a song not sold for download: the limited notice) and adds to my playlist. */
	@Test
	public void featuredAlbumsPopupPlaysDownloadsAndAddsToMyPlaylist() throws Exception {
		List<String> picks = BrowseTest.serverNames("albums/melon/pick", null, "albumName");
		String email = "browse-pick-" + System.nanoTime() + "@test.example";
		logIn(email);
		StandInServer.setPaid(Integer.parseInt(AccountManagerHelper.getInstance().getUserData(AccountManagerHelper.KEY_USER_ID)), true);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, logIn(email)).setup().get();
		AbsListView grid = BrowseTest.tab(main, 4, R.id.grid_melon_pick);
		AppTestSupport.waitFor(() -> grid.getAdapter() != null && grid.getChildCount() == picks.size());
		assertEquals(picks, names(grid, true));
		assertEquals("Lampu Kota", picks.get(1));
		List<String> songs = BrowseTest.serverNames("songs/album?albumId=203", "listData", "songName");

		popup(grid, 1, R.id.popupmenu_melonpick_playall);
		AppTestSupport.waitFor(() -> songs.equals(queue(main)));
		assertEquals(songs.get(0), playerSong(main));

		popup(grid, 1, R.id.popupmenu_melonpick_download);
		Fragment pick = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager_main + ":4");
		AppTestSupport.waitFor(() -> pick.getChildFragmentManager().findFragmentByTag(DownloadDialogFragment.class.getName()) != null);
		Dialog notice = ((DialogFragment) pick.getChildFragmentManager().findFragmentByTag(DownloadDialogFragment.class.getName())).getDialog();
		AppTestSupport.waitFor(() -> AppTestSupport.texts(notice.getWindow().getDecorView()).contains("Api Kecil"));
		notice.dismiss();

		popup(grid, 0, R.id.popupmenu_melonpick_my_playlist);
		AppTestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& AppTestSupport.texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()).contains(main.getString(R.string.no_playlist_found)));
	}

	/** Shared playlists; a tap opens the playlist page (type 1) with the playlist's songs. */
	@Test
	public void sharedPlaylistOpensItsSongs() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AbsListView list = BrowseTest.tab(main, 5, R.id.list_melon_playlist);
		AppTestSupport.waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
		int position = -1;
		for (int i = 0; i < list.getChildCount(); i++) {
			if ("Malam Minggu".equals(((TextView) list.getChildAt(i).findViewById(R.id.text_playlist_name)).getText().toString())) {
				position = i;
			}
		}
		tap(list, 1, position);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(DetailPlaylistActivity.class.getName(), intent.getComponent().getClassName());
		DetailPlaylistActivity page = Robolectric.buildActivity(DetailPlaylistActivity.class, intent).setup().get();
		AbsListView songs = (AbsListView) page.findViewById(R.id.list_detail_playlist);
		AppTestSupport.waitFor(() -> songs.getAdapter() != null && songs.getAdapter().getCount() == 5);
		List<String> expected = new ArrayList<>();
		for (String name : new String[] {"Lampu Kota", "Tengah Malam", "Night Bus", "Rain Radio", "Di Ujung Hari"}) {
			expected.add(name);
		}
		assertEquals(expected, names(songs, false));
	}

	/** An artist found by the search opens the artist's albums; a tap opens the album's tracks. */
	@Test
	public void artistPageListsAlbumsAndOpensTheAlbum() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(main).clickMenuItem(R.id.action_search);
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		AppTestSupport.waitFor(() -> find(search.getWindow().getDecorView(), SearchView.class) != null);
		find(search.getWindow().getDecorView(), SearchView.class).setQuery("Nadia", true);
		Fragment artistTab = search.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager_search + ":" + SearchActivity.ARTIST_TYPE);
		tap((AbsListView) artistTab.getView().findViewById(R.id.list_search), 1, 0);

		DetailSearchArtistActivity artist = Robolectric.buildActivity(DetailSearchArtistActivity.class, shadowOf(search).getNextStartedActivity()).setup().get();
		List<String> albums = BrowseTest.serverNames("albums/by/artist?artistId=101", "listData", "albumName");
		AbsListView list = (AbsListView) artist.findViewById(R.id.list_detail_playlist);
		tap(list, albums.size(), 1);
		assertEquals(albums, names(list, true));

		DetailSearchAlbumActivity album = Robolectric.buildActivity(DetailSearchAlbumActivity.class, shadowOf(artist).getNextStartedActivity()).setup().get();
		int albumId = ((DataList) list.getAdapter().getItem(1)).getAlbumId();
		List<String> songs = BrowseTest.serverNames("songs/album?albumId=" + albumId, "listData", "songName");
		AbsListView tracks = (AbsListView) album.findViewById(R.id.list_detail_playlist);
		AppTestSupport.waitFor(() -> tracks.getAdapter() != null && tracks.getAdapter().getCount() >= songs.size());
		assertEquals(songs, names(tracks, false));
	}

	static <T> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
