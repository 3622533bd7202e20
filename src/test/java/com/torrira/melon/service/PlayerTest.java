package com.torrira.melon.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torrira.melon.AppTestSupport;
import com.torrira.melon.R;
import com.torrira.melon.activity.MainActivity;
import com.torrira.melon.db.TodoDatabaseHelper;
import com.torrira.melon.db.TodoDbAdapter;
import com.torrira.melon.event.SelectedMultiSongEvent;
import com.torrira.melon.event.SelectedSongEvent;
import com.torrira.melon.event.SingleSongEvent;
import com.torrira.melon.fermyth.db.DatabaseFunction;
import com.torrira.melon.network.MelonRequestManager;
import com.torrira.melon.network.result.DataList;
import com.torrira.melon.slfsubs.Lyric;
import com.torrira.melon.slfsubs.LyricMgr;
import com.torrira.melon.util.AccountManagerHelper;
import com.torrira.melon.util.Defines;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.greenrobot.event.EventBus;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

	private static final int SONG_MS = 30000;

	private Application app;
	private ServiceController<PlayerService> serviceController;
	private PlayerService service;
	private ActivityController<MainActivity> activityController;
	private MainActivity activity;

	@BeforeClass
	public static void server() {
		AppTestSupport.startServer();
	}

	@Before
	public void startPlayer() throws Exception {
		app = RuntimeEnvironment.getApplication();
		forgetDatabase();
		// PlayerService reads songs from the download folder under this storage
		ShadowEnvironment.setExternalStorageDirectory(new File(Defines.MELON_DOWNLOAD_PATH).getParentFile().getParentFile().toPath());
		// Every source plays for SONG_MS and is prepared a moment after prepareAsync.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(SONG_MS, 50));
		// MainActivity binds PlayerService; the bind reaches this real service.
		serviceController = Robolectric.buildService(PlayerService.class).create();
		service = serviceController.get();
		// as a device's player: a call in the wrong state throws
		shadowOf(service.getMediaPlayer()).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayerService.class),
				service.onBind(new Intent(app, PlayerService.class)));
		activityController = Robolectric.buildActivity(MainActivity.class).setup();
		activity = activityController.get();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void stopPlayer() throws Exception {
		activityController.pause().stop().destroy();
		serviceController.destroy();
		AccountManagerHelper.getInstance().removeAllAccount();
		forgetDatabase();
	}

	/** The database helper is a singleton on the first test's database; each test starts its own. */
	private static void forgetDatabase() throws Exception {
		Field helper = TodoDatabaseHelper.class.getDeclaredField("mInstance");
		helper.setAccessible(true);
		helper.set(null, null);
	}

	@Test
	public void songEventsFillTheQueueAndTheControlsActOnIt() throws IOException {
		// a tap on the second song of a chart
		List<DataList> chart = Arrays.asList(song(1008, "Lampu Kota"), song(1009, "Tengah Malam"), song(1011, "Berlari"));
		EventBus.getDefault().post(new SelectedSongEvent(chart, 1, true));
		awaitPlaying("Tengah Malam");

		click(R.id.button_player_next);
		awaitPlaying("Berlari");
		click(R.id.button_player_previous);
		awaitPlaying("Tengah Malam");
		click(R.id.button_player_play);
		assertTrue(service.isPause());
		click(R.id.button_player_play);
		assertTrue(service.isPlaying());

		SeekBar bar = (SeekBar) activity.findViewById(R.id.seekbar_player);
		bar.setProgress(20000);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(20000, service.getCurrentPosition());

		// repeat all: the end of the last song goes on with the first
		click(R.id.button_player_repeat);
		click(R.id.button_player_repeat);
		assertEquals("Repeat all", text(R.id.button_player_repeat));
		click(R.id.button_player_next);
		awaitPlaying("Berlari");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SONG_MS));
		awaitPlaying("Lampu Kota");

		// shuffle picks another song of the queue
		click(R.id.button_player_shuffle);
		assertEquals("Shuffle on", text(R.id.button_player_shuffle));
		click(R.id.button_player_next);
		awaitPlaying(null);
		assertFalse(text(R.id.text_player_song_name).equals("Lampu Kota"));
		click(R.id.button_player_shuffle);

		// the notification's buttons
		View notification = shadowOf(service).getLastForegroundNotification().contentView.apply(app, null);
		notification.findViewById(R.id.button_notif_play_player).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(service.isPause());
		notification.findViewById(R.id.button_notif_play_player).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(service.isPlaying());

		// "play all" starts with the first song
		EventBus.getDefault().post(new SelectedMultiSongEvent(chart, true));
		awaitPlaying("Lampu Kota");
		notification = shadowOf(service).getLastForegroundNotification().contentView.apply(app, null);
		notification.findViewById(R.id.button_notif_forward_player).performClick();
		awaitPlaying("Tengah Malam");
		notification.findViewById(R.id.button_notif_backward_player).performClick();
		awaitPlaying("Lampu Kota");

		// losing audio focus pauses, regaining it plays on
		AudioManager am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		shadowOf(am).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(service.isPause());
		shadowOf(am).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(service.isPlaying());

		// a downloaded song of the library plays from its file
		File mp3 = new File(downloadFolder(), "1013-Kopi Pagi.mp3");
		write(mp3, new byte[2048]);
		new DatabaseFunction(app).insertType("1013", ".mp3");
		EventBus.getDefault().post(new SingleSongEvent(song(1013, "Kopi Pagi"), false));
		awaitPlaying("Kopi Pagi");
		assertEquals(DataSource.toDataSource(mp3.getPath()), shadowOf(service.getMediaPlayer()).getDataSource());
	}

	@Test
	public void anUnpaidUserStreamsThePreviewAndItsListeningIsReported() {
		final int[] userId = new int[1];
		MelonRequestManager.getInstance(app).authUserUsingGoogle(user -> userId[0] = user.userId, null,
				"stream-" + System.nanoTime(), "", null);
		AppTestSupport.waitFor(() -> userId[0] > 0);
		logIn(userId[0]);

		EventBus.getDefault().post(new SelectedSongEvent(Arrays.asList(song(1017, "Paper Boats"), song(1018, "Letters in July")), 0, true));
		int before = StandInServer.events().size();
		awaitPlaying("Paper Boats");
		assertFalse(app.getSharedPreferences(PlayerService.PREF_MEDIAPLAYER, 0).getBoolean(PlayerService.PREF_MEDIAPLAYER_FULLTRACK, true));

		// leaving a third of the way in reports a third
		service.seekTo(SONG_MS / 3);
		shadowOf(Looper.getMainLooper()).idle();
		click(R.id.button_player_next);
		awaitPlaying("Letters in July");
		AppTestSupport.waitFor(() -> streamReports(before).size() == 1);
		assertTrue(streamReports(before).get(0).endsWith(" listened 33%"));

		// the end of the preview, on the last song, stops and reports it whole
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SONG_MS));
		AppTestSupport.waitFor(() -> streamReports(before).size() == 2);
		assertTrue(streamReports(before).get(1).endsWith(" listened 100%"));
		assertFalse(service.isPlaying());
		assertEquals(PlayerService.State.STOP, service.getState());
	}

	@Test
	public void aSongsLyricLinesShowInTimeWithThePlayback() {
		EventBus.getDefault().post(new SelectedSongEvent(Arrays.asList(song(1018, "Letters in July")), 0, true));
		awaitPlaying("Letters in July");
		awaitLyric("Letters in July");
		service.seekTo(17000);
		awaitLyric("Folded in a drawer");
		service.seekTo(29700);
		awaitLyric("I keep them all");
	}

	/** Only a time of four 127 bytes ends the lines of an SLF lyric; a time that starts with 127 is a time. */
	@Test
	public void slfLinesEndOnlyAtTheEndMarker() throws IOException {
		ByteArrayOutputStream frame = new ByteArrayOutputStream();
		frame.write("XSYL\0\0\0\0\0\0\3ind".getBytes("ISO-8859-1"));
		frame.write("text/slf\0\0\0\0\4".getBytes("ISO-8859-1"));
		line(frame, new byte[] {0, 0, 7, 104}, "first");
		line(frame, new byte[] {127, 0, 0, 1}, "late");
		line(frame, new byte[] {127, 127, 127, 127}, "");
		line(frame, new byte[] {0, 0, 15, 80}, "after the end");
		LyricMgr lyric = new LyricMgr();
		assertEquals(0, lyric.setSLFData(frame.toByteArray(), frame.size()));
		Lyric[] lines = lyric.dumpData();
		assertEquals(2, lines.length);
		assertEquals("late", lines[1].getStrLyric());
	}

	private static void line(ByteArrayOutputStream frame, byte[] time, String text) throws IOException {
		byte[] bytes = (text + "\0").getBytes("UTF-8");
		frame.write(new byte[] {0, 0, 0, (byte) (bytes.length + 8)});
		frame.write(time);
		frame.write(bytes);
	}

	@Test
	public void aDrmFileWithoutLicenceIsRefusedAndDoesNotPlay() throws IOException {
		logIn(880001);
		addDrmSong(880001);

		EventBus.getDefault().post(new SingleSongEvent(song(1012, "Hujan Pertama"), false));
		AppTestSupport.waitFor(() -> "I/O exception has been occurred".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(service.isPlaying());
		assertEquals(PlayerService.State.RETRIEVE, service.getState());
		assertEquals(null, shadowOf(service.getMediaPlayer()).getDataSource());
	}

	@Test
	public void aDrmFileOfNoOrAnotherUserIsRefusedBeforeAskingForALicence() throws IOException {
		addDrmSong(880002);
		EventBus.getDefault().post(new SingleSongEvent(song(1012, "Hujan Pertama"), false));
		AppTestSupport.waitFor(() -> app.getString(R.string.license_error_login_required).equals(ShadowToast.getTextOfLatestToast()));

		logIn(880003);
		EventBus.getDefault().post(new SingleSongEvent(song(1012, "Hujan Pertama"), false));
		AppTestSupport.waitFor(() -> app.getString(R.string.license_error_content_not_allowed).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(service.isPlaying());
		assertEquals(null, shadowOf(service.getMediaPlayer()).getDataSource());
	}

	@Test
	public void aSongThatCannotBeHadShowsTheCodesMessageAndDoesNotPlay() {
		// not sold for streaming: the streaming server gives no session
		EventBus.getDefault().post(new SelectedSongEvent(Arrays.asList(song(1016, "Pasir Putih")), 0, true));
		AppTestSupport.waitFor(() -> app.getString(R.string.msg_streaming_error_server_problem).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, shadowOf(service.getMediaPlayer()).getDataSource());

		// a library song whose file is gone
		EventBus.getDefault().post(new SingleSongEvent(song(1014, "Payung Biru"), false));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app.getString(R.string.error_player_file_not_found), ShadowToast.getTextOfLatestToast());
		assertFalse(service.isPlaying());
		assertEquals(null, shadowOf(service.getMediaPlayer()).getDataSource());
	}

	private void awaitLyric(final String line) {
		AppTestSupport.waitFor(() -> activity.findViewById(R.id.text_player_lyric).getVisibility() == View.VISIBLE
				&& line.equals(text(R.id.text_player_lyric)));
	}

	/** The stream sessions' reports that the streaming server recorded after the first events. */
	private static List<String> streamReports(int before) {
		List<String> events = StandInServer.events();
		List<String> reports = new ArrayList<>();
		for (String event : events.subList(before, events.size())) {
			if (event.startsWith("stream ")) {
				reports.add(event);
			}
		}
		return reports;
	}

	/** A song of the library downloaded as a DRM file by the user. */
	private void addDrmSong(int userId) throws IOException {
		TodoDbAdapter db = new TodoDbAdapter(app);
		db.open();
		db.addSong(1012, "Hujan Pertama", 103, "Raka Pratama", 3, "Jazz", 204, "Hujan Pertama", 268, 1, "Y", userId);
		db.close();
		new DatabaseFunction(app).insertType("1012", ".dcf");
		// an OMA DRM content file: version, type and URI lengths, type, URI, then the sealed content
		write(new File(downloadFolder(), "1012-Hujan Pertama.dcf"), "\001\n\raudio/mpegcid:1012-song\000\000\000\000".getBytes("ISO-8859-1"));
	}

	private static void logIn(int userId) {
		Bundle data = new Bundle();
		data.putString(AccountManagerHelper.KEY_USER_ID, String.valueOf(userId));
		data.putString(AccountManagerHelper.KEY_ACCOUNT_TYPE, AccountManagerHelper.TYPE_MELON);
		AccountManager.get(RuntimeEnvironment.getApplication()).addAccountExplicitly(
				new Account("player" + userId + "@test.example", AccountManagerHelper.ACCOUNT_TYPE), "pw", data);
	}

	private static File downloadFolder() {
		File folder = new File(Defines.MELON_DOWNLOAD_PATH);
		folder.mkdirs();
		return folder;
	}

	private static void write(File file, byte[] bytes) throws IOException {
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(bytes);
		}
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Waits until the service plays and the player bar shows the song (any song for null). */
	private void awaitPlaying(final String songName) {
		final TextView name = (TextView) activity.findViewById(R.id.text_player_song_name);
		AppTestSupport.waitFor(() -> {
			// lets the player's preparation time pass
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
			return service.isPlaying() && (songName == null || songName.equals(name.getText().toString()));
		});
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static DataList song(int id, String name) {
		DataList song = new DataList();
		song.setSongId(id);
		song.setSongName(name);
		song.setArtistId(102);
		song.setArtistName("The Lanterns");
		song.setAlbumId(id > 1011 ? 204 : 203);
		song.setAlbumName(id > 1011 ? "Hujan Pertama" : "Lampu Kota");
		song.setPlaytime(SONG_MS / 1000);
		song.setGenreId("2");
		song.setSellStreamYN("Y");
		song.setSellDrmYN("Y");
		return song;
	}
}
