package com.torrira.melon.activity;

import android.Manifest;
import android.accounts.Account;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.astuetz.PagerSlidingTabStrip;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.torrira.melon.R;
import com.torrira.melon.TorriRaApp;
import com.torrira.melon.adapter.AlbumPurchaseAdapter;
import com.torrira.melon.db.TodoDbAdapter;
import com.torrira.melon.event.AddLocalPlaylistEvent;
import com.torrira.melon.event.AddMyPlaylistEvent;
import com.torrira.melon.event.DeleteLocalSongEvent;
import com.torrira.melon.event.GainedAudioFocusEvent;
import com.torrira.melon.event.LibraryEvent;
import com.torrira.melon.event.MediaPlayerEvent;
import com.torrira.melon.event.MediaPlayerPopupEvent;
import com.torrira.melon.event.ScanSDCardEvent;
import com.torrira.melon.event.ScanSDCardServiceEvent;
import com.torrira.melon.event.SelectedMultiSongEvent;
import com.torrira.melon.event.SelectedSongEvent;
import com.torrira.melon.event.SingleSongEvent;
import com.torrira.melon.event.UpdateLocalPlaylistEvent;
import com.torrira.melon.event.UpdateMyPlaylistEvent;
import com.torrira.melon.fragment.AlbumFragment;
import com.torrira.melon.fragment.AllsongFragment;
import com.torrira.melon.fragment.ArtistFragment;
import com.torrira.melon.fragment.DownloadDialogFragment;
import com.torrira.melon.fragment.FreshFragment;
import com.torrira.melon.fragment.HistoryAlacarteFragment;
import com.torrira.melon.fragment.HistoryAlbumFragment;
import com.torrira.melon.fragment.HistoryMP3Fragment;
import com.torrira.melon.fragment.LocalPlaylistFragment;
import com.torrira.melon.fragment.MelonChartFragment;
import com.torrira.melon.fragment.MelonPickFragment;
import com.torrira.melon.fragment.MelonPlaylistFragment;
import com.torrira.melon.fragment.MyPlaylistFragment;
import com.torrira.melon.fragment.NewReleaseFragment;
import com.torrira.melon.fragment.PromoFragment;
import com.torrira.melon.fragment.PurchaseConfirmationDialogFragment;
import com.torrira.melon.fragment.TopDownloadFragment;
import com.torrira.melon.gcm.PlayServiceUtils;
import com.torrira.melon.listener.DownloadDialogListener;
import com.torrira.melon.listener.EndlessScrollListener;
import com.torrira.melon.listener.SongListener;
import com.torrira.melon.menu.MenuFunction;
import com.torrira.melon.network.MelonRequestManager;
import com.torrira.melon.network.RequestErrorHelper;
import com.torrira.melon.network.RequestManager;
import com.torrira.melon.network.result.AlbumBrief;
import com.torrira.melon.network.result.CheckUpdateModel;
import com.torrira.melon.network.result.DataList;
import com.torrira.melon.network.result.PagingListNewAlbum;
import com.torrira.melon.service.PlayerService;
import com.torrira.melon.service.SubscriptionService;
import com.torrira.melon.settings.PreferencesController;
import com.torrira.melon.slfsubs.LyricMgr;
import com.torrira.melon.slfsubs.LyricsChangeInterface;
import com.torrira.melon.slfsubs.MediaTimeInterface;
import com.torrira.melon.task.PostGcmService;
import com.torrira.melon.util.AccountManagerHelper;
import com.torrira.melon.util.PermissionUtil;
import com.torrira.melon.util.Utils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import timber.log.Timber;

/**
 * Launcher: the browse, playlist, library, history and promo tabs, the album purchase list, the
 * player bar and the app menu. Other screens post their play events here, and this activity fills
 * the playing queue and drives PlayerService.
 */
public class MainActivity extends BaseActivity implements SongListener, DownloadDialogListener, View.OnClickListener {

	private static final String EXTRA_FROM_LOGIN = "extra.MainActivity.from_login";
	private static final String EXTRA_USER_ID = "extra.MainActivity.user_id";
	private static final String EXTRA_REDIRECT = "extra.MainActivity.redirect";
	private static final String EXTRA_SONG_ID = "extra.MainActivity.song_id";
	private static final String EXTRA_PLAYING = "extra.MainActivity.playing";
	private static final String EXTRA_STREAM = "extra.MainActivity.stream";
	private static final String EXTRA_SELL_STREAM = "extra.MainActivity.sell_stream";
	private static final String EXTRA_FULL_TRACK = "extra.MainActivity.full_track";
	private static final String EXTRA_LYRIC_PATH = "extra.MainActivity.lyric_path";

	private static final String STATE_PURCHASE = "state.MainActivity.purchase";

	private static final String REQUEST_TAG_CHECK_UPDATE = "request.MainActivity.check_update";
	private static final String REQUEST_TAG_ALBUM_PURCHASE = "request.MainActivity.album_purchase";

	/**
	 * The lyric host; a streamed song names its lyric file by file id.
	 */
	private static final String LYRIC_URL = "http://tunestore.example/file.do?fileuid=";

	private static final String[] STORAGE_PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
	private static final int REQUEST_STORAGE = 1;

	private static final int PURCHASE_LIMIT = 20;

	/**
	 * Tab indexes; the order of the tabs is that of title_pager_main.
	 */
	private static final int TAB_CHART = 0;
	private static final int TAB_MY_PLAYLIST = 6;

	private ViewPager pager;
	private PagerSlidingTabStrip tabs;
	private ListView listAlbumPurchase;
	private AlbumPurchaseAdapter albumPurchaseAdapter;
	private int purchaseOffset = 0;
	private boolean purchaseShown = false;

	private View layoutPlayer;
	private TextView textSongName;
	private TextView textArtistName;
	private TextView textLyric;
	private ImageButton buttonPlay;
	private Button buttonShuffle;
	private Button buttonRepeat;
	private SeekBar seekBar;
	private ProgressDialog progressDialog;

	private AccountManagerHelper mAccountManagerHelper;
	private MenuFunction menuFunction;
	private TodoDbAdapter dbHelper;
	private PreferencesController preferencesController;
	private final Handler handler = new Handler();

	private PlayerService playerService;
	/**
	 * A play request that came before the service was bound; it runs once the service connects.
	 */
	private Runnable pendingPlay;

	private LyricMgr lyricMgr = new LyricMgr();
	private String lyricPath;
	private boolean lyricLoaded = false;

	/**
	 * Started by LoginActivity (forResult) after a log-in. An existing MainActivity below it is
	 * brought back, which finishes the log-in screens, and reloads for the new account.
	 */
	public static Intent newIntent(Context context, boolean fromLogin, String userId, int redirectType) {
		Bundle extras = new Bundle();
		extras.putBoolean(EXTRA_FROM_LOGIN, fromLogin);
		extras.putString(EXTRA_USER_ID, userId);
		extras.putInt(EXTRA_REDIRECT, redirectType);

		Intent intent = new Intent(context, MainActivity.class);
		intent.putExtras(extras);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		return intent;
	}

	/**
	 * The player notification's target: opens this screen with the player bar on the given song.
	 */
	public static Intent newIntent(Context context, int songId, boolean isPlaying, boolean isStream,
								   String sellStreamYN, boolean fullTrack, String lyricPath) {
		Bundle extras = new Bundle();
		extras.putInt(EXTRA_SONG_ID, songId);
		extras.putBoolean(EXTRA_PLAYING, isPlaying);
		extras.putBoolean(EXTRA_STREAM, isStream);
		extras.putString(EXTRA_SELL_STREAM, sellStreamYN);
		extras.putBoolean(EXTRA_FULL_TRACK, fullTrack);
		extras.putString(EXTRA_LYRIC_PATH, lyricPath);

		Intent intent = new Intent(context, MainActivity.class);
		intent.putExtras(extras);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Timber.d("onCreate");
		setContentView(R.layout.activity_main);

		mAccountManagerHelper = AccountManagerHelper.getInstance();
		menuFunction = new MenuFunction(this, this);
		dbHelper = new TodoDbAdapter(this);
		preferencesController = TorriRaApp.getPreferencesController();
		progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(false);

		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs_main);
		pager = (ViewPager) findViewById(R.id.pager_main);
		pager.setAdapter(new MainPagerAdapter(this, getSupportFragmentManager()));
		tabs.setViewPager(pager);

		listAlbumPurchase = (ListView) findViewById(R.id.list_album_purchase);
		listAlbumPurchase.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				DataList album = albumPurchaseAdapter.getItem(position);
				if (album != null) {
					PurchaseConfirmationDialogFragment.newInstance(PurchaseConfirmationDialogFragment.CONFIRMATION_ALBUM,
							album.getAlbumId(), 0, null, album.getMainArtistName(), album.getAlbumName(),
							album.getPrice(), mAccountManagerHelper.getAccount() != null, false, null)
							.show(getFragmentManager(), PurchaseConfirmationDialogFragment.class.getName());
				}
			}
		});

		layoutPlayer = findViewById(R.id.layout_player);
		textSongName = (TextView) findViewById(R.id.text_player_song_name);
		textArtistName = (TextView) findViewById(R.id.text_player_artist_name);
		textLyric = (TextView) findViewById(R.id.text_player_lyric);
		buttonPlay = (ImageButton) findViewById(R.id.button_player_play);
		buttonShuffle = (Button) findViewById(R.id.button_player_shuffle);
		buttonRepeat = (Button) findViewById(R.id.button_player_repeat);
		seekBar = (SeekBar) findViewById(R.id.seekbar_player);
		buttonPlay.setOnClickListener(this);
		buttonShuffle.setOnClickListener(this);
		buttonRepeat.setOnClickListener(this);
		findViewById(R.id.button_player_previous).setOnClickListener(this);
		findViewById(R.id.button_player_next).setOnClickListener(this);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar bar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar bar) {
				if (playerService != null) {
					playerService.seekTo(bar.getProgress());
				}
			}
		});

		// Registered until onDestroy: the detail screens post play events and then finish, while
		// this activity is stopped below them.
		EventBus.getDefault().register(this);
		bindService(new Intent(this, PlayerService.class), playerConnection, BIND_AUTO_CREATE);
		refreshPlayer();

		if (savedInstanceState == null) {
			checkUpdate();
			getMaintenanceResponse();
			registerPush();
			if (mAccountManagerHelper.getAccount() != null) {
				startService(new Intent(this, SubscriptionService.class));
			}
			if (!PermissionUtil.hasPermissions(this, STORAGE_PERMISSIONS)) {
				ActivityCompat.requestPermissions(this, STORAGE_PERMISSIONS, REQUEST_STORAGE);
			}
			handleIntent(getIntent());
		} else if (savedInstanceState.getBoolean(STATE_PURCHASE)) {
			showAlbumPurchase();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		handleIntent(intent);

		// The tabs read the account when they are created, so a new log-in rebuilds them.
		if (intent.getBooleanExtra(EXTRA_FROM_LOGIN, false)) {
			registerPush();
			recreate();
		}
	}

	private void handleIntent(Intent intent) {
		String action = intent.getAction();
		if (MenuFunction.ACTION_MY_PLAYLIST_ADD.equals(action) || MenuFunction.ACTION_MY_PLAYLIST_UPDATE.equals(action)) {
			showTabs();
			pager.setCurrentItem(TAB_MY_PLAYLIST);
			EventBus.getDefault().post(new UpdateMyPlaylistEvent(true));
			return;
		}

		Bundle extras = intent.getExtras();
		if (extras == null) {
			return;
		}

		if (extras.containsKey(EXTRA_SONG_ID)) {
			Timber.d("Player notification, song %d", extras.getInt(EXTRA_SONG_ID));
			layoutPlayer.setVisibility(View.VISIBLE);
			updateLyric(extras.getString(EXTRA_LYRIC_PATH), extras.getBoolean(EXTRA_STREAM), extras.getBoolean(EXTRA_PLAYING));
		}

		if (extras.getBoolean(EXTRA_FROM_LOGIN)) {
			Timber.d("Logged in, userId : %s", extras.getString(EXTRA_USER_ID));
			switch (extras.getInt(EXTRA_REDIRECT, LoginActivity.REDIRECT_HOME)) {
				case LoginActivity.REDIRECT_MY_PAGE:
					startActivity(DetailMyPageActivity.newIntent(this, DetailMyPageActivity.MY_SERVICE_TYPE,
							getString(R.string.main_menu_my_page)));
					break;
				case LoginActivity.REDIRECT_PURCHASE:
				case LoginActivity.REDIRECT_BUY_ALBUM:
					showAlbumPurchase();
					break;
				default:
					showTabs();
					pager.setCurrentItem(TAB_CHART);
					break;
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_main, menu);

		boolean loggedIn = mAccountManagerHelper.getAccount() != null;
		menu.findItem(R.id.action_login).setVisible(!loggedIn);
		menu.findItem(R.id.action_logout).setVisible(loggedIn);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean loggedIn = mAccountManagerHelper.getAccount() != null;
		switch (item.getItemId()) {
			case R.id.action_search:
				startActivity(SearchActivity.newIntent(this, SearchActivity.SONG_TYPE));
				return true;
			case R.id.action_buy_album:
				if (loggedIn) {
					showAlbumPurchase();
				} else {
					startActivity(LoginActivity.newIntent(this, LoginActivity.REDIRECT_BUY_ALBUM));
				}
				return true;
			case R.id.action_download_queue:
				startActivity(DownloadQue.newIntent(this, true));
				return true;
			case R.id.action_my_page:
				if (loggedIn) {
					startActivity(DetailMyPageActivity.newIntent(this, DetailMyPageActivity.MY_SERVICE_TYPE,
							getString(R.string.main_menu_my_page)));
				} else {
					startActivity(LoginActivity.newIntent(this, LoginActivity.REDIRECT_MY_PAGE));
				}
				return true;
			case R.id.action_scan_sdcard:
				Utils.scanSdCard();
				return true;
			case R.id.action_setting:
				menuFunction.doMenuSetting();
				return true;
			case R.id.action_about:
				menuFunction.doMenuAbout();
				return true;
			case R.id.action_customer_service:
				menuFunction.doMenuLayananKonsumen();
				return true;
			case R.id.action_login:
				menuFunction.loginUser();
				return true;
			case R.id.action_logout:
				logout();
				return true;
			case R.id.action_exit:
				Intent closeIntent = new Intent(this, ExitProxyActivity.class);
				closeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(closeIntent);
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onBackPressed() {
		if (purchaseShown) {
			showTabs();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == REQUEST_STORAGE && !PermissionUtil.verifyPermissions(grantResults)) {
			Toast.makeText(this, R.string.main_msg_storage_permission, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putBoolean(STATE_PURCHASE, purchaseShown);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		handler.removeCallbacks(progressUpdater);
		lyricMgr.stopSLF();
		unbindService(playerConnection);
		progressDialog.dismiss();
		RequestManager.getInstance().cancelPendingRequests(REQUEST_TAG_CHECK_UPDATE);
		RequestManager.getInstance().cancelPendingRequests(REQUEST_TAG_ALBUM_PURCHASE);
		super.onDestroy();
	}

	private void logout() {
		mAccountManagerHelper.removeAllAccount();
		TorriRaApp.getUserBean().clear();
		FacebookSdk.sdkInitialize(getApplicationContext());
		LoginManager.getInstance().logOut();
		googlePlusLogout();

		Toast.makeText(this, R.string.main_msg_logout_success, Toast.LENGTH_SHORT).show();
		recreate();
	}

	private int currentUserId() {
		return Utils.parseStringToInt(mAccountManagerHelper.getUserData("user_data.user_id"));
	}

	// ################### START: update check, push registration #######################//

	/**
	 * The answer goes to BaseActivity's ACTION_RESP receiver, which shows the update dialog.
	 */
	private void checkUpdate() {
		if (TorriRaApp.hasPromptedUpdate) {
			return;
		}
		final int versionCode;
		try {
			versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return;
		}
		MelonRequestManager.getInstance(this).checkUpdate(new Response.Listener<CheckUpdateModel>() {
			@Override
			public void onResponse(CheckUpdateModel response) {
				if (response != null && !TextUtils.isEmpty(response.url) && response.versionCode > versionCode) {
					Intent intent = new Intent(ACTION_RESP);
					intent.putExtra("RESULT", response);
					LocalBroadcastManager.getInstance(MainActivity.this).sendBroadcast(intent);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Timber.e("checkUpdate : %s", RequestErrorHelper.getMessage(error, MainActivity.this));
			}
		}, REQUEST_TAG_CHECK_UPDATE);
	}

	private void registerPush() {
		if (PlayServiceUtils.checkPlayServices(this)) {
			startService(new Intent(this, PostGcmService.class));
		}
	}

	// ################### START: album purchase list #######################//

	private void showAlbumPurchase() {
		purchaseShown = true;
		tabs.setVisibility(View.GONE);
		pager.setVisibility(View.GONE);
		listAlbumPurchase.setVisibility(View.VISIBLE);
		getSupportActionBar().setTitle(R.string.buy_album);

		if (albumPurchaseAdapter == null) {
			albumPurchaseAdapter = new AlbumPurchaseAdapter(this, new ArrayList<DataList>());
			listAlbumPurchase.setAdapter(albumPurchaseAdapter);
			listAlbumPurchase.setOnScrollListener(new EndlessScrollListener(2, 0) {
				@Override
				public void onLoadMore(int page, int totalItemsCount) {
					loadAlbumPurchase();
				}
			});
			loadAlbumPurchase();
		}
	}

	private void showTabs() {
		purchaseShown = false;
		listAlbumPurchase.setVisibility(View.GONE);
		tabs.setVisibility(View.VISIBLE);
		pager.setVisibility(View.VISIBLE);
		getSupportActionBar().setTitle(R.string.app_name);
	}

	private void loadAlbumPurchase() {
		MelonRequestManager.getInstance(this).getNewAlbumPurchase(new Response.Listener<PagingListNewAlbum>() {
			@Override
			public void onResponse(PagingListNewAlbum response) {
				List<DataList> albums = new ArrayList<>();
				if (response.listAlbum != null) {
					for (AlbumBrief brief : response.listAlbum) {
						DataList album = new DataList();
						album.setAlbumId(brief.albumId);
						album.setAlbumName(brief.albumName);
						album.setMainArtistName(brief.mainArtistName);
						album.setAlbumMImgPath(brief.albumMImgPath);
						album.setPrice(brief.price);
						albums.add(album);
					}
				}
				purchaseOffset += albums.size();
				albumPurchaseAdapter.setMaxLimit(response.totalSize);
				albumPurchaseAdapter.changeData(albums);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(MainActivity.this, RequestErrorHelper.getMessage(error, MainActivity.this), Toast.LENGTH_SHORT).show();
			}
		}, purchaseOffset, PURCHASE_LIMIT, REQUEST_TAG_ALBUM_PURCHASE);
	}

	// ################### START: player #######################//

	private final ServiceConnection playerConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			if (!(binder instanceof PlayerService.LocalBinder)) {
				return;
			}
			playerService = ((PlayerService.LocalBinder) binder).getService();
			if (pendingPlay != null) {
				pendingPlay.run();
				pendingPlay = null;
			}
			refreshPlayer();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			playerService = null;
		}
	};

	private final Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {
			if (playerService != null && playerService.isPlaying()) {
				seekBar.setMax(playerService.getDuration());
				seekBar.setProgress(playerService.getCurrentPosition());
				handler.postDelayed(this, 1000);
			}
		}
	};

	/**
	 * Writes the songs as the playing queue (tb_song_playing, which PlayerService.setPlaylist
	 * reads) and plays the one at position.
	 */
	private void play(List<DataList> songs, int position, final boolean isStream) {
		if (songs == null || songs.isEmpty()) {
			return;
		}
		final int start = position < songs.size() ? position : 0;

		dbHelper.open();
		dbHelper.deleteAllPlaying();
		for (int i = 0; i < songs.size(); i++) {
			DataList song = songs.get(i);
			dbHelper.addPlaying(song.getSongId(), song.getSongName(), song.getArtistId(), song.getArtistName(),
					Utils.parseStringToInt(song.getGenreId()), song.getGenre(), song.getAlbumId(), song.getAlbumName(),
					song.getPlaytime(), 1, i, song.getSellStreamYN(), song.getSellDrmYN());
		}
		dbHelper.close();

		showSong(songs.get(start).getSongName(), songs.get(start).getArtistName());

		// Started as well as bound, so playback goes on after this activity unbinds.
		startService(PlayerService.newIntent(this, true));
		runWithPlayer(new Runnable() {
			@Override
			public void run() {
				if (playerService.isPlaying()) {
					playerService.stopSong();
					playerService.restartSong();
				}
				int userId = currentUserId();
				playerService.setPlaylist(userId,
						mAccountManagerHelper.getUserData("user_data.service_drm"),
						mAccountManagerHelper.getUserData("user_data.service_non_drm"),
						null, preferencesController.getDeviceUniqueId(), userId, start, isStream, 0);
				// The player notification, which the service keeps up to date from here on.
				playerService.setUpAsForeground(false);
			}
		});
	}

	private void runWithPlayer(Runnable action) {
		if (playerService != null) {
			action.run();
		} else {
			pendingPlay = action;
		}
	}

	private void showSong(String songName, String artistName) {
		layoutPlayer.setVisibility(View.VISIBLE);
		textSongName.setText(songName);
		textArtistName.setText(artistName);
	}

	/**
	 * Shows the now-playing song (tb_song_now_playing, written by PlayerService), the play state
	 * and the shuffle and repeat modes.
	 */
	private void refreshPlayer() {
		dbHelper.open();
		Cursor cursor = dbHelper.fetchNowPlaying();
		if (cursor.moveToFirst()) {
			showSong(cursor.getString(1), cursor.getString(3));
		}
		cursor.close();
		dbHelper.close();

		boolean playing = playerService != null && playerService.isPlaying();
		buttonPlay.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
		buttonShuffle.setText(preferencesController.getPlayerShuffle()
				? R.string.main_player_shuffle_on : R.string.main_player_shuffle_off);
		// Repeat modes are 1 none, 2 one, 3 all.
		int repeat = Math.max(1, Math.min(3, preferencesController.getPlayerRepeat()));
		buttonRepeat.setText(getResources().getStringArray(R.array.main_player_repeat)[repeat - 1]);

		handler.removeCallbacks(progressUpdater);
		if (playing) {
			handler.post(progressUpdater);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.button_player_play:
				if (playerService == null) {
					break;
				}
				if (playerService.isPlaying()) {
					playerService.pauseSong(PlayerService.PauseReason.UserRequest);
				} else if (playerService.isPause()) {
					playerService.startSong();
				} else {
					// Stopped or not started in this run: play the now-playing song again.
					int userId = currentUserId();
					playerService.setSong(userId,
							mAccountManagerHelper.getUserData("user_data.service_drm"),
							mAccountManagerHelper.getUserData("user_data.service_non_drm"),
							null, preferencesController.getDeviceUniqueId());
				}
				break;
			case R.id.button_player_previous:
				if (playerService != null) {
					playerService.backwardSong();
				}
				break;
			case R.id.button_player_next:
				if (playerService != null) {
					playerService.forwardSong();
				}
				break;
			case R.id.button_player_shuffle:
				boolean shuffle = !preferencesController.getPlayerShuffle();
				if (playerService != null) {
					// PlayerService: 1 turns shuffle off, any other value on.
					playerService.shuffleSong(shuffle ? 2 : 1);
				} else {
					preferencesController.setPlayerShuffle(shuffle);
				}
				break;
			case R.id.button_player_repeat:
				int repeat = preferencesController.getPlayerRepeat() % 3 + 1;
				if (playerService != null) {
					playerService.repeatSong(repeat);
				} else {
					preferencesController.setPlayerRepeat(repeat);
				}
				break;
		}
		refreshPlayer();
	}

	// ################### START: synced lyric #######################//

	private final MediaTimeInterface mediaTime = new MediaTimeInterface() {
		@Override
		public int getCurrentTime() {
			PlayerService service = playerService;
			return service != null ? service.getCurrentPosition() : 0;
		}
	};

	/**
	 * Called on the lyric thread. A decoded line ends in zero padding (see SLFDecoder.removeSGRCode).
	 */
	private final LyricsChangeInterface lyricsChange = new LyricsChangeInterface() {
		@Override
		public int onLyricsChange(int nCurrentIndex, final String curLyrics, String nextLyrics) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					textLyric.setText(curLyrics.trim());
				}
			});
			return 0;
		}
	};

	/**
	 * Loads the lyric when the song's lyric changes, and runs its lines only while the song plays.
	 * A downloaded song has an .SLF file; a streamed one names the file on the lyric host.
	 */
	private void updateLyric(final String path, boolean isStream, boolean playing) {
		if (TextUtils.equals(path, lyricPath)) {
			if (lyricLoaded && playing) {
				lyricMgr.runSLF();
			} else {
				lyricMgr.stopSLF();
			}
			return;
		}

		lyricMgr.stopSLF();
		lyricMgr = new LyricMgr();
		lyricMgr.setMediaTimeInterface(mediaTime);
		lyricMgr.setLyricsChangeInterface(lyricsChange);
		lyricPath = path;
		lyricLoaded = false;
		textLyric.setText("");
		textLyric.setVisibility(View.GONE);

		if (TextUtils.isEmpty(path)) {
			return;
		}
		if (!isStream) {
			if (new File(path).exists()) {
				startLyric(lyricMgr.setLyricsFromFile(path));
			}
			return;
		}

		new AsyncTask<Void, Void, byte[]>() {
			@Override
			protected byte[] doInBackground(Void... params) {
				String url = path.startsWith("http") ? path : LYRIC_URL + path;
				try {
					com.squareup.okhttp.Response response = new OkHttpClient()
							.newCall(new Request.Builder().url(url).build()).execute();
					if (!response.isSuccessful()) {
						response.body().close();
						return null;
					}
					return response.body().bytes();
				} catch (IOException e) {
					Timber.e(e, "Lyric download failed : %s", url);
					return null;
				}
			}

			@Override
			protected void onPostExecute(byte[] lyric) {
				if (path.equals(lyricPath) && !isFinishing()) {
					startLyric(lyricMgr.setLyricsFromBuffer(lyric));
				}
			}
		}.execute();
	}

	private void startLyric(boolean loaded) {
		lyricLoaded = loaded;
		if (loaded) {
			textLyric.setVisibility(View.VISIBLE);
			lyricMgr.runSLF();
		}
	}

	// ################### START: SongListener, DownloadDialogListener #######################//

	@Override
	public void playSelectedSong(List<DataList> list, int position, boolean isStream) {
		play(list, position, isStream);
	}

	@Override
	public void playSelectedMultiSong(List<DataList> list, boolean isStream) {
		play(list, 0, isStream);
	}

	@Override
	public void playSingleSong(DataList song, boolean isStream) {
		play(Collections.singletonList(song), 0, isStream);
	}

	@Override
	public void onDownloadLimitedNext(ArrayList<DataList> ustreamacceArrayLists, ArrayList<DataList> streamacceArrayLists) {
		Account account = mAccountManagerHelper.getAccount();
		// Nothing happens without a signed-in account.
		if (account != null) {
			String drmYN = mAccountManagerHelper.getUserData("user_data.service_drm");
			String nondrmYN = mAccountManagerHelper.getUserData("user_data.service_non_drm");

			// A "Y" on either service flag allows a direct download; otherwise the download
			// dialog is shown.
			if (drmYN.equalsIgnoreCase("Y") || nondrmYN.equalsIgnoreCase("Y")) {
				menuFunction.downloadSong(ustreamacceArrayLists, MainActivity.this);
			} else {
				DownloadDialogFragment downloadDialogFragment = DownloadDialogFragment.newInstance(1, null, null);
				downloadDialogFragment.show(getSupportFragmentManager(), DownloadDialogFragment.class.getName());
			}
		}
	}

	@Override
	public void onDownloadLimitedFinish() {

	}

	// ################### START: EventBus #######################//

	public void onEvent(SelectedSongEvent event) {
		play(event.getSongs(), event.getPosition(), event.isStream());
	}

	public void onEvent(SelectedMultiSongEvent event) {
		play(event.getSongs(), 0, event.isStream());
	}

	public void onEvent(SingleSongEvent event) {
		playSingleSong(event.getDataList(), event.isStream());
	}

	public void onEvent(MediaPlayerEvent event) {
		progressDialog.dismiss();
		refreshPlayer();
		updateLyric(event.getLyricPath(), event.isStream(), event.isPlaying());
	}

	public void onEvent(MediaPlayerPopupEvent event) {
		if (event.show && !isFinishing()) {
			progressDialog.setMessage(event.msg);
			progressDialog.show();
		} else {
			progressDialog.dismiss();
		}
	}

	public void onEvent(GainedAudioFocusEvent event) {
		refreshPlayer();
	}

	/**
	 * The library tabs reload on DeleteLocalSongEvent.
	 */
	public void onEvent(LibraryEvent event) {
		if (event.isSuccess()) {
			EventBus.getDefault().post(new DeleteLocalSongEvent(true));
		}
	}

	public void onEvent(AddMyPlaylistEvent event) {
		EventBus.getDefault().post(new UpdateMyPlaylistEvent(event.isSuccess()));
	}

	public void onEvent(AddLocalPlaylistEvent event) {
		EventBus.getDefault().post(new UpdateLocalPlaylistEvent(event.isSuccess()));
	}

	public void onEvent(ScanSDCardEvent event) {
		if (!event.isEmpty()) {
			EventBus.getDefault().post(new DeleteLocalSongEvent(true));
		}
	}

	/**
	 * ScanSDCardService posts from its worker thread.
	 */
	public void onEventMainThread(ScanSDCardServiceEvent event) {
		if (event.status == ScanSDCardServiceEvent.STATUS_START) {
			Toast.makeText(this, R.string.checking_sdcard, Toast.LENGTH_SHORT).show();
		} else if (event.status == ScanSDCardServiceEvent.STATUS_FINISH) {
			Toast.makeText(this, R.string.finish_scanning, Toast.LENGTH_SHORT).show();
			EventBus.getDefault().post(new DeleteLocalSongEvent(true));
		}
	}

	/**
	 * Tab order as in title_pager_main: the monthly chart first.
	 */
	public static class MainPagerAdapter extends FragmentPagerAdapter {
		private final String[] TITLES;

		public MainPagerAdapter(Context context, FragmentManager fragmentManager) {
			super(fragmentManager);
			TITLES = context.getResources().getStringArray(R.array.title_pager_main);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return TITLES[position];
		}

		@Override
		public int getCount() {
			return TITLES.length;
		}

		@Override
		public Fragment getItem(int position) {
			switch (position) {
				case TAB_CHART: return MelonChartFragment.newInstance();
				case 1: return TopDownloadFragment.newInstance();
				case 2: return NewReleaseFragment.newInstance();
				case 3: return FreshFragment.newInstance();
				case 4: return MelonPickFragment.newInstance();
				case 5: return MelonPlaylistFragment.newInstance();
				case TAB_MY_PLAYLIST: return MyPlaylistFragment.newInstance();
				case 7: return LocalPlaylistFragment.newInstance();
				case 8: return AllsongFragment.newInstance();
				case 9: return ArtistFragment.newInstance();
				case 10: return AlbumFragment.newInstance();
				case 11: return HistoryMP3Fragment.newInstance();
				case 12: return HistoryAlacarteFragment.newInstance();
				case 13: return HistoryAlbumFragment.newInstance();
				default: return PromoFragment.newInstance();
			}
		}
	}
}
