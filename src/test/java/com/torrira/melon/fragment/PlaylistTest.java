package com.torrira.melon.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torrira.melon.AppTestSupport;
import com.torrira.melon.R;
import com.torrira.melon.TorriRaApp;
import com.torrira.melon.activity.DetailPlaylistActivity;
import com.torrira.melon.activity.LoginActivity;
import com.torrira.melon.activity.MainActivity;
import com.torrira.melon.bean.SongAdapterAddList;
import com.torrira.melon.db.TodoDbAdapter;
import com.torrira.melon.menu.MenuFunction;
import com.torrira.melon.network.MelonRequestManager;
import com.torrira.melon.network.result.DataList;
import com.torrira.melon.network.request.AddMyPlaylistRequest;
import com.torrira.melon.util.AccountManagerHelper;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {

	@BeforeClass
	public static void server() {
		AppTestSupport.startServer();
	}

	private static final List<ActivityController<?>> started = new ArrayList<>();

	/** Starts an activity, to be destroyed after the test so its fragments leave the event bus. */
	private static <T extends android.app.Activity> ActivityController<T> start(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		started.add(controller);
		return controller;
	}

	@After
	public void logOut() {
		for (ActivityController<?> controller : started) {
			controller.pause().stop().destroy();
		}
		started.clear();
		AccountManagerHelper.getInstance().removeAllAccount();
		TorriRaApp.getUserBean().clear();
	}

	/** Registers through the app's request and logs in through LoginActivity; returns the intent it starts. */
	private static Intent logIn(String email) {
		final boolean[] done = new boolean[1];
		LoginActivity login = start(LoginActivity.class, null).get();
		MelonRequestManager.getInstance(login).registerEmailMelon(r -> done[0] = true, e -> done[0] = true, email, "secret1", null);
		AppTestSupport.waitFor(() -> done[0]);
		((EditText) login.findViewById(R.id.input_userid)).setText(email);
		((EditText) login.findViewById(R.id.input_password)).setText("secret1");
		login.findViewById(R.id.button_login).performClick();
		final Intent[] next = new Intent[1];
		AppTestSupport.waitFor(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
		assertNotNull(AccountManagerHelper.getInstance().getAccount());
		return next[0];
	}

	@SuppressWarnings("unchecked")
	private static View topWindow() {
		try {
			Object g = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
			Field f = g.getClass().getDeclaredField("mViews");
			f.setAccessible(true);
			List<View> views = (List<View>) f.get(g);
			return views.get(views.size() - 1);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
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

	/** Taps a row's overflow icon and then the popup menu's item, as a user does. */
	private static void popup(View overflow, int itemId) {
		overflow.performClick();
		AppTestSupport.waitFor(() -> topWindow().getClass().getName().contains("PopupDecorView"));
		ListView menu = findList(topWindow());
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			if (((MenuItem) menu.getAdapter().getItem(i)).getItemId() == itemId) {
				menu.performItemClick(menu.getChildAt(i), i, i);
				AppTestSupport.waitFor(() -> true);
				return;
			}
		}
		throw new AssertionError("no menu item " + itemId);
	}

	/** The shown row whose text view of the given id reads text. */
	private static View row(ListView list, int textId, String text) {
		for (int i = 0; list.isShown() && i < list.getChildCount(); i++) {
			TextView t = (TextView) list.getChildAt(i).findViewById(textId);
			if (t != null && text.equals(t.getText().toString())) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	private static AlertDialog alertSaying(String text) {
		AppTestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& AppTestSupport.texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()).contains(text));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void ok(AlertDialog alert) {
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppTestSupport.waitFor(() -> true);
	}

	private static String str(int id) {
		return TorriRaApp.getInstance().getString(id);
	}

	@Test
	public void myPlaylistLifecycleFromSongMenuToDelete() {
		ActivityController<MainActivity> controller = start(MainActivity.class, logIn("pl-my-" + System.nanoTime() + "@test.example"));
		MainActivity main = controller.get();
		final GridView chart = (GridView) main.findViewById(R.id.grid_melon_chart);
		AppTestSupport.waitFor(() -> chart.getChildCount() > 1);

		// a song's "add to my playlist" with no playlist yet offers to create one
		popup(chart.getChildAt(0).findViewById(R.id.image_popup), R.id.popupmenu_music_my_playlist);
		ok(alertSaying(str(R.string.no_playlist_found)));
		Dialog create = ShadowDialog.getLatestDialog();
		EditText name = (EditText) create.findViewById(R.id.playlistName);
		create.findViewById(R.id.playlistOk).performClick();
		assertEquals(str(R.string.empty_playlist_name), ShadowToast.getTextOfLatestToast());
		name.setText("Road songs");
		create.findViewById(R.id.playlistOk).performClick();
		ok(alertSaying(str(R.string.playlist_created)));
		ok(alertSaying(str(R.string.song_added)));

		// a song of a shared playlist goes into the existing playlist through the chooser
		String first = ((TextView) chart.getChildAt(0).findViewById(R.id.text_title)).getText().toString();
		ViewPager pager = (ViewPager) main.findViewById(R.id.pager_main);
		pager.setCurrentItem(5);
		final ListView shared = (ListView) main.findViewById(R.id.list_melon_playlist);
		AppTestSupport.waitFor(() -> shared.getChildCount() > 0);
		shared.performItemClick(shared.getChildAt(0), 0, 0);
		DetailPlaylistActivity sharedDetail = start(DetailPlaylistActivity.class, shadowOf(main).getNextStartedActivity()).get();
		final ListView sharedSongs = (ListView) sharedDetail.findViewById(R.id.list_detail_playlist);
		AppTestSupport.waitFor(() -> sharedSongs.getChildCount() > 1);
		View other = row(sharedSongs, R.id.text_search_title, first) == sharedSongs.getChildAt(0) ? sharedSongs.getChildAt(1) : sharedSongs.getChildAt(0);
		popup(other.findViewById(R.id.image_popup), R.id.popupmenu_playlist_my_playlist);
		AppTestSupport.waitFor(() -> findList(topWindow()) != null && findList(topWindow()).getChildCount() == 1);
		ListView chooser = findList(topWindow());
		chooser.performItemClick(chooser.getChildAt(0), 0, 0);
		ok(alertSaying(str(R.string.song_added)));
		// the app brings MainActivity back with its "playlist updated" intent, which shows and reloads My playlists
		controller.newIntent(shadowOf(sharedDetail).getNextStartedActivity());
		final ListView mine = (ListView) main.findViewById(R.id.list_my_playlist);
		assertEquals(6, pager.getCurrentItem());
		AppTestSupport.waitFor(() -> row(mine, R.id.text_playlist_name, "Road songs") != null
				&& AppTestSupport.texts(row(mine, R.id.text_playlist_name, "Road songs")).contains("2 songs"));

		// rename, refused when empty
		popup(row(mine, R.id.text_playlist_name, "Road songs").findViewById(R.id.image_popup), R.id.popupmenu_playlist_rename);
		Dialog rename = ShadowDialog.getLatestDialog();
		((EditText) rename.findViewById(R.id.playlistRename)).setText("");
		rename.findViewById(R.id.renamePlaylistOk).performClick();
		assertEquals(str(R.string.empty_playlist_name), ShadowToast.getTextOfLatestToast());
		((EditText) rename.findViewById(R.id.playlistRename)).setText("Night drive");
		rename.findViewById(R.id.renamePlaylistOk).performClick();
		AppTestSupport.waitFor(() -> row(mine, R.id.text_playlist_name, "Night drive") != null);

		// remove a song in the playlist's own screen
		View nightDrive = row(mine, R.id.text_playlist_name, "Night drive");
		mine.performItemClick(nightDrive, mine.getPositionForView(nightDrive), 0);
		Intent detailIntent = shadowOf(main).getNextStartedActivity();
		DetailPlaylistActivity detail = start(DetailPlaylistActivity.class, detailIntent).get();
		final ListView songs = (ListView) detail.findViewById(R.id.list_detail_playlist);
		AppTestSupport.waitFor(() -> songs.getChildCount() == 2);
		popup(songs.getChildAt(0).findViewById(R.id.image_popup), R.id.popupmenu_playlist_delete_song);
		AppTestSupport.waitFor(() -> songs.getAdapter().getCount() == 1);
		AppTestSupport.waitFor(() -> AppTestSupport.texts(row(mine, R.id.text_playlist_name, "Night drive")).contains("1 song"));

		// delete
		popup(row(mine, R.id.text_playlist_name, "Night drive").findViewById(R.id.image_popup), R.id.popupmenu_playlist_delete);
		AppTestSupport.waitFor(() -> row(mine, R.id.text_playlist_name, "Night drive") == null);
	}

	/** Logs in a new user who has 25 online playlists, every other one holding a song, and shows the My playlists tab. */
	private static ListView myPlaylistsOfTwentyFive(ActivityController<MainActivity>[] main) {
		Intent next = logIn("pl-many-" + System.nanoTime() + "@test.example");
		int userId = Integer.parseInt(AccountManagerHelper.getInstance().getUserData("user_data.user_id"));
		final int[] done = new int[1];
		for (int i = 0; i < 25; i++) {
			AddMyPlaylistRequest.Builder request = new AddMyPlaylistRequest.Builder(userId, "List " + i);
			if (i % 2 == 0) {
				request.setListAddSongId(Collections.singletonList(1001));
			}
			MelonRequestManager.getInstance(TorriRaApp.getInstance()).addMyPlaylist(r -> done[0]++, e -> { }, request.build(), null);
		}
		AppTestSupport.waitFor(() -> done[0] == 25);
		main[0] = start(MainActivity.class, next);
		((ViewPager) main[0].get().findViewById(R.id.pager_main)).setCurrentItem(6);
		final ListView mine = (ListView) main[0].get().findViewById(R.id.list_my_playlist);
		AppTestSupport.waitFor(() -> row(mine, R.id.text_playlist_name, "List 0") != null);
		return mine;
	}

	@Test
	public void playlistRowsKeepTheirSongCountWhenScrolled() {
		final ListView mine = myPlaylistsOfTwentyFive(new ActivityController[1]);
		for (int last = 0; last < 20; last += 4) {
			mine.setSelection(last);
			AppTestSupport.waitFor(() -> true);
			for (int i = 0; i < mine.getChildCount(); i++) {
				if (mine.getAdapter().getItem(mine.getFirstVisiblePosition() + i) == null) {
					continue; // the loading footer
				}
				String name = ((TextView) mine.getChildAt(i).findViewById(R.id.text_playlist_name)).getText().toString();
				boolean withSong = Integer.parseInt(name.substring(5)) % 2 == 0;
				assertEquals(name, withSong, AppTestSupport.texts(mine.getChildAt(i)).contains("1 song"));
			}
		}
	}

	@Test
	public void myPlaylistsPageOnAfterAChangeReloadsTheFirstPage() {
		ActivityController<MainActivity>[] main = new ActivityController[1];
		final ListView mine = myPlaylistsOfTwentyFive(main);
		final ListAdapter firstPage = mine.getAdapter();
		main[0].newIntent(new Intent(MenuFunction.ACTION_MY_PLAYLIST_UPDATE));
		AppTestSupport.waitFor(() -> mine.getAdapter() != firstPage);
		AppTestSupport.waitFor(() -> {
			mine.setSelection(mine.getAdapter().getCount() - 1);
			return mine.getAdapter().getCount() == 25;
		});
	}

	@Test
	public void localPlaylistLifecycleFromLibraryToPlay() {
		Intent next = logIn("pl-local-" + System.nanoTime() + "@test.example");
		int userId = Integer.parseInt(AccountManagerHelper.getInstance().getUserData("user_data.user_id"));
		TodoDbAdapter db = new TodoDbAdapter(TorriRaApp.getInstance());
		db.open();
		db.addSong(1001, "Senja Pertama", 101, "Nadia Sekar", 1, "Pop", 201, "Langit Senja", 214, 1, "Y", userId);
		db.addSong(1002, "Angin Selatan", 101, "Nadia Sekar", 1, "Pop", 201, "Langit Senja", 198, 1, "Y", userId);
		db.close();
		MainActivity main = start(MainActivity.class, next).get();
		ViewPager pager = (ViewPager) main.findViewById(R.id.pager_main);
		pager.setCurrentItem(8);
		final ListView library = (ListView) main.findViewById(R.id.list_allsong_library);
		AppTestSupport.waitFor(() -> library.getChildCount() == 2);

		// a library song's "add to playlist" with no playlist yet offers to create one
		popup(row(library, R.id.text_search_title, "Senja Pertama").findViewById(R.id.image_popup), R.id.popupmenu_library_add_to_playlist);
		ok(alertSaying(str(R.string.res_empty_playlist)));
		Dialog create = ShadowDialog.getLatestDialog();
		create.findViewById(R.id.playlistOk).performClick();
		assertEquals(str(R.string.empty_playlist_name), ShadowToast.getTextOfLatestToast());
		((EditText) create.findViewById(R.id.playlistName)).setText("Evening");
		create.findViewById(R.id.playlistOk).performClick();

		pager.setCurrentItem(7);
		final ListView local = (ListView) main.findViewById(R.id.list_local_playlist);
		AppTestSupport.waitFor(() -> row(local, R.id.text_playlist_name, "Evening") != null);
		assertFalse(AppTestSupport.texts((View) local.getParent()).contains("No items"));

		// rename, refused when empty
		popup(row(local, R.id.text_playlist_name, "Evening").findViewById(R.id.image_popup), R.id.popupmenu_playlist_rename);
		Dialog rename = ShadowDialog.getLatestDialog();
		((EditText) rename.findViewById(R.id.playlistRename)).setText("");
		rename.findViewById(R.id.renamePlaylistOk).performClick();
		assertEquals(str(R.string.empty_playlist_name), ShadowToast.getTextOfLatestToast());
		((EditText) rename.findViewById(R.id.playlistRename)).setText("Evening mix");
		rename.findViewById(R.id.renamePlaylistOk).performClick();
		AppTestSupport.waitFor(() -> row(local, R.id.text_playlist_name, "Evening mix") != null);

		// add the other library song
		popup(row(local, R.id.text_playlist_name, "Evening mix").findViewById(R.id.image_popup), R.id.popupmenu_playlist_add);
		Dialog picker = ShadowDialog.getLatestDialog();
		ListView pick = (ListView) picker.findViewById(R.id.listSong);
		AppTestSupport.waitFor(() -> pick.getChildCount() == 2);
		// the same rows bound with the progress flag show a progress bar on an unfinished row
		List<DataList> rows = new ArrayList<>();
		for (int i = 0; i < pick.getAdapter().getCount(); i++) {
			rows.add((DataList) pick.getAdapter().getItem(i));
		}
		View loading = new SongAdapterAddList(main, rows, false, true).getView(0, null, pick);
		assertEquals(View.VISIBLE, loading.findViewById(R.id.progressBarSub).getVisibility());
		View angin = row(pick, R.id.label, "Angin Selatan");
		pick.performItemClick(angin, pick.getPositionForView(angin), 0);
		picker.findViewById(R.id.addOk).performClick();
		ok(alertSaying(str(R.string.success_add_song)));

		// the playlist's own screen: remove a song, then play the rest
		View evening = row(local, R.id.text_playlist_name, "Evening mix");
		local.performItemClick(evening, local.getPositionForView(evening), 0);
		DetailPlaylistActivity detail = start(DetailPlaylistActivity.class, shadowOf(main).getNextStartedActivity()).get();
		final ListView songs = (ListView) detail.findViewById(R.id.list_detail_playlist);
		AppTestSupport.waitFor(() -> songs.getChildCount() == 2);
		popup(row(songs, R.id.text_search_title, "Senja Pertama").findViewById(R.id.image_popup), R.id.popupmenu_playlist_delete_song);
		AppTestSupport.waitFor(() -> songs.getAdapter().getCount() == 1);
		songs.performItemClick(songs.getChildAt(0), 0, 0);
		assertTrue(detail.isFinishing());
		assertTrue(AppTestSupport.texts(main.findViewById(R.id.layout_player)).contains("Angin Selatan"));

		// delete
		popup(row(local, R.id.text_playlist_name, "Evening mix").findViewById(R.id.image_popup), R.id.popupmenu_playlist_delete);
		AppTestSupport.waitFor(() -> !AppTestSupport.texts(local).contains("Evening mix"));
	}
}
