package com.torrira.melon.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.ActionMode;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torrira.melon.AppTestSupport;
import com.torrira.melon.R;
import com.torrira.melon.TorriRaApp;
import com.torrira.melon.activity.DetailLibraryAlbumActivity;
import com.torrira.melon.activity.DetailLibraryArtistActivity;
import com.torrira.melon.activity.DetailLibraryArtistAlbumActivity;
import com.torrira.melon.activity.MainActivity;
import com.torrira.melon.db.TodoDatabaseHelper;
import com.torrira.melon.network.result.DataList;
import com.torrira.melon.task.ScanSDCardService;
import com.torrira.melon.util.Defines;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.StandInServer;

/** The library tabs, their detail screens, deleting local songs and the SD card scan. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
	/** Server songs with ids above 999000, as the scan expects (albums 204 and 206). */
	private static final int RAIN = 1012001;
	private static final int LETTER = 1017001;
	private static final int STORM = 1012002;

	private final List<ActivityController<?>> screens = new ArrayList<>();

	@BeforeClass
	public static void server() {
		AppTestSupport.startServer();
	}

	@Before
	public void setUp() throws Exception {
		// Each test has a new app and storage, while the helper singleton and Defines (fixed when
		// loaded) outlive it: point them at one place, as on a device.
		forgetDatabase();
		File folder = new File(Defines.MELON_DOWNLOAD_PATH);
		ShadowEnvironment.setExternalStorageDirectory(folder.getParentFile().getParentFile().toPath());
		delete(folder);
		folder.mkdirs();
		StandInServer.setSong(RAIN, 204, "Gerimis", "Gerimis turun pelan");
		StandInServer.setSong(LETTER, 206, "Surat", null);
		StandInServer.setSong(STORM, 204, "Hujan? Deras", "Deras sekali");
		Bundle data = new Bundle();
		data.putString("user_data.user_id", "4242");
		data.putString("user_data.account_type", "account.melon");
		AccountManager.get(TorriRaApp.getInstance()).addAccountExplicitly(new Account("library@test.example", "com.torrira.melon"), "pw", data);
	}

	@After
	public void tearDown() throws Exception {
		for (ActivityController<?> screen : screens) {
			screen.pause().stop().destroy();
		}
		forgetDatabase();
		StandInServer.setSong(RAIN, 0, null, null);
		StandInServer.setSong(LETTER, 0, null, null);
		StandInServer.setSong(STORM, 0, null, null);
	}

	@Test
	public void scanAddsServerAndTaggedFilesToLibraryAndReportsTheEnd() throws Exception {
		write(RAIN + "-Gerimis.mp3");
		// The server does not know this id: the scan skips the file and goes on.
		write("1099999-Tak Dikenal.mp3");
		String local = write("rekaman 01.mp3").getPath();
		ShadowMediaMetadataRetriever.addMetadata(local, MediaMetadataRetriever.METADATA_KEY_TITLE, "Pagi: Cerah?");
		ShadowMediaMetadataRetriever.addMetadata(local, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Band Rumah");

		MainActivity main = scanned();

		assertEquals(Arrays.asList("Gerimis|Raka Pratama|Hujan Pertama|200|Y|.mp3", "Pagi_ Cerah_|Band Rumah|Unknown|0|N|.mp3"),
				rows("SELECT song_name, artist_name, album_name, play_time, textlyric, ContentType FROM tb_song"
						+ " JOIN tbContentType ON song_id = SongID ORDER BY song_name"));
		assertEquals("Unknown", rows("SELECT genre FROM tb_song WHERE song_id <> " + RAIN).get(0));
		assertTrue(new File(Defines.MELON_DOWNLOAD_PATH + "Pagi_ Cerah_.mp3").exists());
		ListView songs = tab(main, 8, R.id.list_allsong_library);
		assertTrue(AppTestSupport.texts(songs).containsAll(Arrays.asList("Gerimis", "Pagi_ Cerah_", "Band Rumah")));
	}

	@Test
	public void libraryTabsOpenAlbumAndArtistScreensThatPlayTheirSongs() throws Exception {
		write(RAIN + "-Gerimis.mp3");
		write(LETTER + "-Surat.mp3");
		MainActivity main = scanned();
		TextView playing = (TextView) main.findViewById(R.id.text_player_song_name);

		ListView songs = tab(main, 8, R.id.list_allsong_library);
		assertEquals(Arrays.asList("Gerimis", "Surat"), names(songs));
		click(songs, 1);
		assertEquals("Surat", playing.getText().toString());
		assertEquals(Arrays.asList("Gerimis", "Surat"), rows("SELECT song_name FROM tb_song_playing ORDER BY pos"));

		ListView albums = tab(main, 10, R.id.list_album_library);
		assertTrue(AppTestSupport.texts(albums).containsAll(Arrays.asList("Hujan Pertama", "Monsoon Letters")));
		click(albums, position(albums, "Hujan Pertama"));
		Activity album = started(main, DetailLibraryAlbumActivity.class);
		ListView albumSongs = (ListView) album.findViewById(R.id.list_allsong_library);
		assertEquals(Arrays.asList("Gerimis"), names(albumSongs));
		click(albumSongs, 0);
		assertEquals("Gerimis", playing.getText().toString());
		assertEquals(Arrays.asList("Gerimis"), rows("SELECT song_name FROM tb_song_playing"));

		ListView artists = tab(main, 9, R.id.list_artist_library);
		click(artists, position(artists, "Blue Monsoon"));
		Activity artist = started(main, DetailLibraryArtistActivity.class);
		ListView artistAlbums = (ListView) artist.findViewById(R.id.list_album_library);
		assertEquals(Arrays.asList("Monsoon Letters"), AppTestSupport.texts(artistAlbums));
		click(artistAlbums, 0);
		Activity artistAlbum = started(artist, DetailLibraryArtistAlbumActivity.class);
		ListView artistSongs = (ListView) artistAlbum.findViewById(R.id.list_allsong_library);
		assertEquals(Arrays.asList("Surat"), names(artistSongs));
		select(artistSongs, 0);
		cab(artistAlbum, R.id.cabmenu_library_play);
		assertEquals("Surat", playing.getText().toString());
		assertEquals(Arrays.asList("Surat"), rows("SELECT song_name FROM tb_song_playing"));
		assertTrue(artistAlbum.isFinishing());
	}

	@Test
	public void selectionGoesToANewLocalPlaylistAndTheSongChooserShowsLyrics() throws Exception {
		write(RAIN + "-Gerimis.mp3");
		write(LETTER + "-Surat.mp3");
		MainActivity main = scanned();
		ListView songs = tab(main, 8, R.id.list_allsong_library);

		select(songs, 0);
		cab(main, R.id.cabmenu_library_local_playlist);
		AppTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppTestSupport.waitFor(() -> true);
		Dialog create = ShadowDialog.getLatestDialog();
		((EditText) create.findViewById(R.id.playlistName)).setText("Sore");
		create.findViewById(R.id.playlistOk).performClick();
		assertEquals(Arrays.asList("Sore|" + RAIN), rows("SELECT playlist_name, song_id FROM tb_playlist"
				+ " JOIN tb_playlist_detail USING (playlist_id)"));

		// With a playlist stored, the chooser offers it and a new one whose songs are picked.
		select(songs, 1);
		cab(main, R.id.cabmenu_library_local_playlist);
		AppTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != create && ShadowDialog.getLatestDialog().findViewById(R.id.createOk) != null);
		Dialog choose = ShadowDialog.getLatestDialog();
		choose.findViewById(R.id.createOk).performClick();
		Dialog name = ShadowDialog.getLatestDialog();
		((EditText) name.findViewById(R.id.playlistName)).setText("Malam");
		name.findViewById(R.id.playlistOk).performClick();
		ListView pick = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listSong);
		shadowOf(pick).populateItems();
		assertEquals(R.drawable.icon_lyric, icon(pick, "Gerimis"));
		assertEquals(R.drawable.icon_no_lyric, icon(pick, "Surat"));
	}

	@Test
	public void deleteRemovesFilesOfDownloadedAndScannedSongs() throws Exception {
		// Named as the download names them: the song name made file-safe.
		File song = write(STORM + "-Hujan_ Deras.mp3");
		File lyric = write("lyrics/" + STORM + "-Hujan_ Deras.SLF");
		File cover = write("album/204.png");
		File local = write("rekaman.mp3");
		MainActivity main = scanned();
		ListView songs = tab(main, 8, R.id.list_allsong_library);
		assertEquals(Arrays.asList("Hujan? Deras", "rekaman"), names(songs));

		select(songs, 0);
		select(songs, 1);
		cab(main, R.id.cabmenu_library_delete_song);

		assertFalse(song.exists());
		assertFalse(lyric.exists());
		assertFalse(cover.exists());
		assertFalse(local.exists());
		assertEquals(0, rows("SELECT song_id FROM tb_song").size());
		assertEquals(0, songs.getAdapter().getCount());
	}

	@Test
	public void albumAndArtistTabsListEachOnceForSeveralSongs() throws Exception {
		write(RAIN + "-Gerimis.mp3");
		write(STORM + "-Hujan_ Deras.mp3");
		MainActivity main = scanned();
		assertEquals(1, Collections.frequency(AppTestSupport.texts(tab(main, 10, R.id.list_album_library)), "Hujan Pertama"));
		assertEquals(1, Collections.frequency(AppTestSupport.texts(tab(main, 9, R.id.list_artist_library)), "Raka Pratama"));
	}

	/** An install whose database is at version 7 is upgraded when the app opens it, and the library works. */
	@Test
	public void databaseOfVersion7IsRebuiltWhenOpened() throws Exception {
		TodoDatabaseHelper.getInstance(TorriRaApp.getInstance()).getWritableDatabase().setVersion(7);
		TodoDatabaseHelper.getInstance(TorriRaApp.getInstance()).close();
		forgetDatabase();
		write(RAIN + "-Gerimis.mp3");
		MainActivity main = scanned();
		assertEquals(Arrays.asList("Gerimis"), names(tab(main, 8, R.id.list_allsong_library)));
	}

	// ---- helpers ----

	private static void forgetDatabase() throws Exception {
		Field helper = TodoDatabaseHelper.class.getDeclaredField("mInstance");
		helper.setAccessible(true);
		helper.set(null, null);
	}

	private MainActivity scanned() {
		MainActivity main = start(MainActivity.class, new Intent(Intent.ACTION_MAIN));
		shadowOf(main).clickMenuItem(R.id.action_scan_sdcard);
		Intent scan;
		do {
			scan = shadowOf(TorriRaApp.getInstance()).getNextStartedService();
		} while (!ScanSDCardService.class.getName().equals(scan.getComponent().getClassName()));
		Robolectric.buildService(ScanSDCardService.class, scan).create().startCommand(0, 1);
		final String end = main.getString(R.string.finish_scanning);
		AppTestSupport.waitFor(() -> end.equals(ShadowToast.getTextOfLatestToast()));
		return main;
	}

	private <T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		screens.add(controller);
		return controller.get();
	}

	/** The screen the app started last must be of this type; it is started from the app's intent. */
	private <T extends Activity> T started(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		shadowOf(from).clearNextStartedActivities();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		T screen = start(type, intent);
		AppTestSupport.waitFor(() -> true);
		return screen;
	}

	private static ListView tab(MainActivity main, int page, int list) {
		((ViewPager) main.findViewById(R.id.pager_main)).setCurrentItem(page);
		AppTestSupport.waitFor(() -> true);
		return (ListView) main.findViewById(list);
	}

	private static List<String> names(ListView list) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			out.add(((DataList) list.getAdapter().getItem(i)).getSongName());
		}
		return out;
	}

	private static int position(ListView list, String text) {
		shadowOf(list).populateItems();
		for (int i = 0; i < list.getChildCount(); i++) {
			if (AppTestSupport.texts(list.getChildAt(i)).contains(text)) {
				return i;
			}
		}
		throw new AssertionError(text + " not in " + AppTestSupport.texts(list));
	}

	private static void click(ListView list, int position) {
		list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
		AppTestSupport.waitFor(() -> true);
	}

	/** A long press starts the selection; later taps add to it. */
	private static void select(ListView list, int position) {
		if (list.getChoiceMode() == ListView.CHOICE_MODE_MULTIPLE) {
			list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
		} else {
			list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, position);
		}
	}

	/** Taps an item of the selection's contextual action bar. */
	private static void cab(Activity screen, int item) throws Exception {
		ActionMode mode = null;
		for (Fragment fragment : ((FragmentActivity) screen).getSupportFragmentManager().getFragments()) {
			try {
				Field field = fragment.getClass().getDeclaredField("actionMode");
				field.setAccessible(true);
				if (field.get(fragment) != null) {
					mode = (ActionMode) field.get(fragment);
				}
			} catch (NoSuchFieldException e) {
				// not a library list
			}
		}
		assertTrue(mode.getMenu().performIdentifierAction(item, 0));
		AppTestSupport.waitFor(() -> true);
	}

	private static int icon(ListView list, String song) {
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (AppTestSupport.texts(row).contains(song)) {
				return shadowOf(((ImageView) row.findViewById(R.id.statusL)).getDrawable()).getCreatedFromResId();
			}
		}
		throw new AssertionError(song + " not in " + AppTestSupport.texts(list));
	}

	private static List<String> rows(String sql) {
		List<String> out = new ArrayList<>();
		try (Cursor c = TodoDatabaseHelper.getInstance(TorriRaApp.getInstance()).getReadableDatabase().rawQuery(sql, null)) {
			while (c.moveToNext()) {
				StringBuilder row = new StringBuilder();
				for (int i = 0; i < c.getColumnCount(); i++) {
					row.append(i == 0 ? "" : "|").append(c.getString(i));
				}
				out.add(row.toString());
			}
		}
		return out;
	}

	/** Writes a tiny MP3 (an ID3 tag and three silent frames) or any other file into the download folder. */
	private static File write(String name) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] {'I', 'D', '3', 3, 0, 0, 0, 0, 0, 0});
		for (int i = 0; i < 3; i++) {
			out.write(new byte[] {(byte) 0xff, (byte) 0xfb, (byte) 0x90, 0x64});
			out.write(new byte[413]);
		}
		File file = new File(Defines.MELON_DOWNLOAD_PATH + name);
		file.getParentFile().mkdirs();
		try (FileOutputStream stream = new FileOutputStream(file)) {
			stream.write(out.toByteArray());
		}
		return file;
	}

	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}
}
