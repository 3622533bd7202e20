/*
 * Plays a queue of songs through one static MediaPlayer, either streamed from a server or read
 * from local files, and runs encrypted files through a native DRM server that hands back a
 * playable session URL. setPlaylist or one of the setSong overloads picks a song, and checkSong
 * starts a StreamingTask, plays an .mp3 directly or checks its DRM licence. The listener callbacks
 * store the resulting file name and call initSong, which prepares asynchronously so that
 * onPrepared starts playback. startSong, pauseSong, stopSong and restartSong keep the State field,
 * the audio-focus state and the mPreferences snapshot in step, and the ongoing notification's
 * buttons drive those same methods through a broadcast receiver. Natural completion and user skips
 * move the queue position according to the shuffle and repeat settings read from
 * PreferencesController.
 */
package com.torrira.melon.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.talsara.drm.xsync.DRMServer;
import com.talsara.drm.xsync.DRMSession;
import com.talsara.drm.xsync.DRMSessionCallBack;
import com.talsara.drm.xsync.LicenseData;
import com.torrira.melon.TorriRaApp;
import com.torrira.melon.R;
import com.torrira.melon.activity.ExitProxyActivity;
import com.torrira.melon.activity.MainActivity;
import com.torrira.melon.audio.AudioFocusHelper;
import com.torrira.melon.audio.MusicFocusable;
import com.torrira.melon.db.TodoDbAdapter;
import com.torrira.melon.event.GainedAudioFocusEvent;
import com.torrira.melon.event.MediaPlayerEvent;
import com.torrira.melon.event.MediaPlayerPopupEvent;
import com.torrira.melon.fermyth.db.DatabaseFunction;
import com.torrira.melon.network.result.DataList;
import com.torrira.melon.omav1.DCFParser;
import com.torrira.melon.omav1.DcfHeader;
import com.torrira.melon.settings.PreferencesController;
import com.torrira.melon.task.InternetChecking;
import com.torrira.melon.util.FilenameFilterManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import timber.log.Timber;

/**
 * Player Service for handling all player functionalities.
 */
public class PlayerService extends Service
        implements StreamingTask.DataStreamingListener, InstallLicenseTask.InstallLicenseListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener, MusicFocusable {

    /**
     * Left and right volume that configAndStartMediaPlayer applies while focus is lost but ducking
     * is allowed; full volume 1.0 is restored once focus is regained.
     */
    public static final float DUCK_VOLUME = 0.1f;

    /**
     * Key of the boolean that newIntent puts into the start intent.
     */
    private static final String EXTRA_SONG_PLAY         = "extra.PlayerService.play";
    private static final String EXTRA_SONG_PATH         = "extra.PlayerService.song_path";
    private static final String EXTRA_SONG_TITLE        = "extra.PlayerService.song_title";
    private static final String EXTRA_ARTIST_NAME       = "extra.PlayerService.artist_name";
    private static final String EXTRA_ALBUM_NAME        = "extra.PlayerService.album_name";
    private static final String EXTRA_ALBUM_PATH        = "extra.PlayerService.album_path";

    /**
     * Name of the preferences file behind mPreferences. The keys below hold a snapshot of player
     * state for other screens to read, and restartSong and onDestroy wipe the whole file.
     */
    public static final String PREF_MEDIAPLAYER              = "pref.mediaplayer";
    public static final String PREF_MEDIAPLAYER_DURATION     = "pref.mediaplayer.duration";
    public static final String PREF_MEDIAPLAYER_FULLTRACK    = "pref.mediaplayer.fulltrack";
    public static final String PREF_MEDIAPLAYER_LYRIC_PATH   = "pref.mediaplayer.lyric_path";
    public static final String PREF_MEDIAPLAYER_STREAM       = "pref.mediaplayer.stream";
    public static final String PREF_MEDIAPLAYER_SELL_STREAM  = "pref.mediaplayer.sell_stream";
    public static final String PREF_MEDIAPLAYER_FOREGROUND   = "pref.mediaplayer.foreground";
    /**
     * Each of these three positions is written only when getCurrentPosition, getBufferPercentage
     * or pauseSong runs, so a reader sees the value from the last such call rather than a live
     * one.
     */
    public static final String PREF_MEDIAPLAYER_PLAYER_POSITION = "pref.mediaplayer.player_position";
    public static final String PREF_MEDIAPLAYER_BUFFER_POSITION = "pref.mediaplayer.buffer_position";
    public static final String PREF_MEDIAPLAYER_PAUSE_POSITION  = "pref.mediaplayer.pause_position";
    public static final String PREF_MEDIAPLAYER_SHUFFLE      = "pref.mediaplayer.shuffle";
    public static final String PREF_MEDIAPLAYER_PLAY_TYPE    = "pref.mediaplayer.play_type";
    public static final String PREF_MEDIAPLAYER_PLAYING      = "pref.mediaplayer.playing";

    /**
     * Names a second preferences file, mPrefPlayTime. In this class only PREF_TOTAL_PLAYTIME is
     * written there, and neither restartSong nor onDestroy clears it, so the running total
     * survives between songs and service restarts.
     */
    public static final String PREF_PLAYTIME                 = "pref.playtime";
    public static final String PREF_PREV_PLAYTIME            = "pref.prev_playtime";
    public static final String PREF_TOTAL_PLAYTIME           = "pref.total_playtime";

    /**
     * The same id goes to startForeground, notify and cancel, so all three act on a single
     * notification.
     */
    public static final int ID_NOTIFICATION_PLAYER = 3374;

    /**
     * Actions carried by the notification buttons' PendingIntents and handled by
     * PlayerBroadcastReceiver, which onCreate registers once for each action.
     */
    public static final String ACTION_MEDIAPLAYER_CLEAR    = "com.torrira.melon.v2.service.PlayerService.ACTION_MEDIAPLAYER_CLEAR";
    public static final String ACTION_MEDIAPLAYER_PAUSE    = "com.torrira.melon.v2.service.PlayerService.ACTION_MEDIAPLAYER_PAUSE";
    public static final String ACTION_MEDIAPLAYER_NEXT     = "com.torrira.melon.v2.service.PlayerService.ACTION_MEDIAPLAYER_NEXT";
    public static final String ACTION_MEDIAPLAYER_PREVIOUS = "com.torrira.melon.v2.service.PlayerService.ACTION_MEDIAPLAYER_PREVIOUS";

    /**
     * Base folders on external storage. checkSong builds local song and lyric paths from these,
     * and getBitmapCover reads covers as "<albumId>.png" under PATH_ALBUM.
     */
    private final String PATH_LYRICS = Environment.getExternalStorageDirectory() + "/download/torrira/lyrics/";
    private final String PATH_ALBUM  = Environment.getExternalStorageDirectory() + "/download/torrira/album/";
    private final String PATH        = Environment.getExternalStorageDirectory() + "/download/torrira/";

    private TodoDbAdapter dbHelper;
    private SharedPreferences mPreferences;
    private SharedPreferences mPrefPlayTime;
    private PreferencesController preferencesController;
    private NotificationManager mNotificationManager;
    private DisplayImageOptions options;

    /**
     * Nothing in this class sets it to false, so runServer reapplies the device key, user id, time
     * server and MIME type every time it runs.
     */
    private boolean userInfoChanged = true;
    private boolean isServerRun = false;
    /**
     * runServer hands this to the DRM server; setPlaylist and the setSong overloads that take a
     * device key overwrite it.
     */
    private String mDeviceKey = "MADEV12345";
    private String mDRMStatus;
    private String mNonDRMStatus;
    private String mStreamStatus;
    /**
     * Data source given to the MediaPlayer. It holds a local file path, a stream location from
     * StreamingTask, or the DRM session URL, and it is empty after a streaming failure.
     */
    private String mFilename;
    /**
     * Streaming session that sendNotify reports. It is "0" after a failed stream and "" once a
     * local or DRM file has been resolved.
     */
    private String mSessionId;
    private String mLyricPath;
    private int mSongId;
    private int mPlaytime;
    private String mSongName;
    private int mArtistId;
    private String mArtistName;
    private int mAlbumId;
    private String mAlbumName;
    private String mAlbumPath;
    /**
     * Last buffering percentage (0 to 100) from onBufferingUpdate; getBufferPercentage returns it.
     */
    private int mBufferPosition;
    private int mPlayCount;
    private int mUserId;
    private int mDRMUserId;
    private String mSellStreamYN;
    private String mSellDrmYN;
    private int mLimitedType;
    private Bitmap mBitmapCover;

    /**
     * For streams, the milliseconds from checkSong's startStopwatch to onPrepared. sendNotify
     * includes it in the streaming report.
     */
    private long millisTaken = 0;

    /**
     * Playback queue, filled by setPlaylist; position indexes into it. lastPosition is set by
     * setSong so that shufflePosition can avoid repeating the song just played.
     */
    private List<DataList> listSong = new ArrayList<DataList>();
    private int position = 0;
    private int lastPosition = position;

    private boolean isStream = false;
    private boolean isFulltrackStreaming = false;
    private boolean fromForeground = false;
    /**
     * stopStreamingNotification sets this together with mLimitedType, and clearNotification resets
     * it.
     */
    private boolean stopPreview = false;

    /**
     * Set in onCreate and cleared in onDestroy. getInstance exposes it, and
     * configAndStartMediaPlayer does nothing while it is null.
     */
    private static PlayerService mInstance = null;
    private DRMServer drmServer = null;
    private DRMSession drmSession = null;
    private LicenseData licenseData = null;
    private RemoteViews remoteViews;
    private RemoteViews bigRemoteViews;
    private Notification mNotification = null;
    private PlayerBroadcastReceiver playerBroadcast = new PlayerBroadcastReceiver();
    /**
     * Position in ms captured by pauseSong. pauseSong returns it, and getCurrentPosition reports
     * it while the state is PAUSE.
     */
    private int mPausePosition = 0;
    /**
     * Static, so a single player is shared by every instance of the service. onDestroy releases it
     * and sets it to null, and initMediaPlayer creates a new one when it is null.
     */
    private static MediaPlayer mMediaPlayer = null;

    private boolean isShuffle = false;
    /**
     * Per the log text in onCompletion, 1 is no repeat, 2 repeats one song and 3 repeats all. The
     * value is re-read from PreferencesController before each queue move.
     */
    private int repeat = 1;

    /**
     * Builds an explicit intent for this service carrying the play flag. onStartCommand here reads
     * no extras and only returns START_STICKY.
     */
    public static Intent newIntent(Context context, boolean play){
        Bundle extra = new Bundle();
        extra.putBoolean(EXTRA_SONG_PLAY, play);

        Intent intent = new Intent(context, PlayerService.class);
        intent.putExtras(extra);

        return intent;
    }

    /**
     * Tracks the player lifecycle alongside MediaPlayer: RETRIEVE after creation or reset, PREPARE
     * after prepareAsync, PLAY after start, PAUSE after pause, STOP after stop. startSong acts
     * only from PREPARE or PAUSE.
     */
    public enum State {
        RETRIEVE,
        STOP,
        PREPARE,
        PLAY,
        PAUSE
    };

    static {
        // Runs once, when the class is initialised and before any DRMServer is created here. If
        // the library is missing, System.loadLibrary throws UnsatisfiedLinkError and the class
        // cannot be loaded.
        System.loadLibrary("maoma_server");
        Timber.d("Loaded Xsync Native Lib - PlayerService");
    }

    private State mState = State.RETRIEVE;

    public State getState() {
        return mState;
    }

    /**
     * StreamingTask success callback. It stores the stream details and, for streams, replaces the
     * single now-playing row so that setSong(int, …) can restore it. It then calls initSong to
     * prepare the stream.
     */
    @Override
    public void onDataStreamingSuccessfull(String fileName, String sessionId, String fullTrackStreaming, String lyricPath) {
        Timber.d("onDataStreamingSuccessfull");
        mFilename = fileName;
        mSessionId = sessionId;
        // Only "Y" in any case gives true. The argument must not be null, because equalsIgnoreCase
        // is called on it.
        isFulltrackStreaming = fullTrackStreaming.equalsIgnoreCase("Y") ? true : false;
        mLyricPath = lyricPath;

        Timber.d("Filename : %s", mFilename);
        Timber.d("SessionId : %s", mSessionId);
        Timber.d("FullTrackStreaming : %b", isFulltrackStreaming);
        Timber.d("LyricPath : %s", mLyricPath);

        if (isStream){
            dbHelper.open();
            dbHelper.deleteNowPlaying();
            // The lyric path and full-track flag are stored joined by ':', for example "x.SLF" and
            // "Y" become "x.SLF:Y". The stream flag is stored as 1 and the file name as "".
            dbHelper.addNowPLaying(mSongId, mSongName, mArtistId, mArtistName, 0, "", mAlbumId, mAlbumName, mPlaytime, 0, lyricPath + ":" + fullTrackStreaming, mUserId, 1, mSellStreamYN, mSellDrmYN);
            dbHelper.close();
        }

        initSong();
    }

    /**
     * StreamingTask failure callback. It still records the now-playing row so the song shows as
     * current, but it prepares nothing: it shows a toast and posts a stopped MediaPlayerEvent with
     * an empty file name and session "0".
     */
    @Override
    public void onDataStreamingFailed(String fullTrackStreaming, String lyricPath) {
        Timber.e("onDataStreamingFailed");
        mFilename = "";
        mSessionId = "0";
        isFulltrackStreaming = fullTrackStreaming.equalsIgnoreCase("Y") ? true : false;
        mLyricPath = lyricPath;

        Timber.d("Filename : %s", mFilename);
        Timber.d("SessionId : %s", mSessionId);
        Timber.d("FullTrackStreaming : %b", isFulltrackStreaming);
        Timber.d("LyricPath : %s", mLyricPath);

        if (isStream){
            dbHelper.open();
            dbHelper.deleteNowPlaying();
            dbHelper.addNowPLaying(mSongId, mSongName, mArtistId, mArtistName, 0, "", mAlbumId, mAlbumName, mPlaytime, 0, lyricPath + ":" + fullTrackStreaming, mUserId, 1, mSellStreamYN, mSellDrmYN);
            dbHelper.close();
        }

        Toast.makeText(this, getString(R.string.msg_streaming_error_server_problem), Toast.LENGTH_SHORT).show();
        EventBus.getDefault().post(new MediaPlayerEvent(false, true, mFilename, mSessionId, isFulltrackStreaming, mLyricPath, mSellStreamYN));
    }

    /**
     * Reached from InstallLicenseTask, and also directly from checkSong for .mp3 files and from
     * checkDRMContent when the licence is valid. The session id is cleared and the song is treated
     * as full track.
     */
    @Override
    public void onInstallLicenseSuccessfull(String fileName, String lyricPath) {
        Timber.d("onInstallLicenseSuccessfull");
        mFilename = fileName;
        mSessionId = "";
        isFulltrackStreaming = true;
        mLyricPath = lyricPath;

        Timber.d("Filename : %s", mFilename);
        Timber.d("SessionId : %s", mSessionId);
        Timber.d("FullTrackStreaming : %b", isFulltrackStreaming);
        Timber.d("LyricPath : %s", mLyricPath);

        // Local plays only: the stored play count goes up by one, and the now-playing row gets the
        // file path and stream flag 0. Streams have already recorded their row in the streaming
        // callbacks.
        if (!isStream){
            dbHelper.open();
            dbHelper.updatePlayCount(mSongId, mPlayCount + 1);
            dbHelper.deleteNowPlaying();
            dbHelper.addNowPLaying(mSongId, mSongName, mArtistId, mArtistName, 0, fileName, mAlbumId, mAlbumName, mPlaytime, 1, lyricPath, mUserId, 0, mSellStreamYN, mSellDrmYN);
            dbHelper.close();
        }

        // The popup goes out before initSong; onPrepared later posts the MediaPlayerEvent once
        // preparation has finished.
        EventBus.getDefault().post(new MediaPlayerPopupEvent(true, getApplicationContext().getString(R.string.please_wait)));
        initSong();
    }

    /**
     * Licence installation failed, so nothing is prepared. The toast shows the task's message, and
     * the event carries no file or session details.
     */
    @Override
    public void onInstallLicenseError(String message) {
        Timber.e("onInstallLicenseError");
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        EventBus.getDefault().post(new MediaPlayerEvent(false, false, null, null, false, null, mSellStreamYN));
    }

    /**
     * cleanUp is declared to throw Exception; the exception is printed here so the listener
     * callback does not propagate it.
     */
    @Override
    public void onInstallLicenseCleanUp() {
        try {
            cleanUp();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On natural end the final position is added to the total play time, streams are reported, and
     * listeners get a stopped event. The next song is then chosen from the repeat and shuffle
     * settings.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        Timber.d("onCompletion");
        setTotalPlayTime(mp.getCurrentPosition());

        if (isStream) {
            sendNotify(mp.getDuration(), mp.getCurrentPosition());
        }
        EventBus.getDefault().post(new MediaPlayerEvent(false, isStream, mFilename, mSessionId, isFulltrackStreaming, mLyricPath, mSellStreamYN));

        isShuffle = preferencesController.getPlayerShuffle();
        repeat = preferencesController.getPlayerRepeat();
        // Repeat all: advance, or pick a random index, and wrap past the end. Example: with 5
        // songs, position 4 becomes 5 and then 0.
        if (position < listSong.size() && repeat == 3){
			Timber.d("onCompletion - Next or Repeat All");
			position = isShuffle ? shufflePosition() : position + 1;
			
			if (position >= listSong.size()){
				position = 0;
			}
			
			if (isPlaying()){
				stopSong();
				restartSong();
			}
			
			// The player has completed rather than been reset, so when initSong later calls
			// setDataSource it relies on its IllegalStateException catch to reset and retry.
			setSong();
        } else if (repeat == 2){
			Timber.d("onCompletion - Repeat One");
        } else if (position < listSong.size() && repeat == 1){
			Timber.d("onCompletion - None");
            position = isShuffle ? shufflePosition() : position + 1;
			if (position >= listSong.size()){
                stopSong();
			} else {
				if (isPlaying()) {
		            stopSong();
					restartSong();
				}
		            
				setSong();
			}
        }
    }

    /**
     * The player is reset first, which also sets the state to RETRIEVE and wipes the snapshot
     * preferences. Returning true tells MediaPlayer the error was handled, so OnCompletionListener
     * is not called afterwards.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Timber.d("onError");
        restartSong();
        switch(what){
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                break;
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                // Only this extra code under MEDIA_ERROR_UNKNOWN gets a user-visible toast; the
                // other errors just stop playback silently.
                if (extra == -1004){
                    Toast.makeText(this, getString(R.string.error_player_media_io), Toast.LENGTH_LONG).show();
                }
                break;
        }
        EventBus.getDefault().post(new MediaPlayerEvent(false, isStream, mFilename, mSessionId, isFulltrackStreaming, mLyricPath, mSellStreamYN));
        giveUpAudioFocus();
        return true;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        setBufferPosition(percent);
    }

    /**
     * Arrives asynchronously after prepareAsync in initSong. The state is PREPARE at that point,
     * so startSong starts playback, and the event reports whether the player actually began.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        Timber.d("onPrepared");
        if (isStream){
            millisTaken = TorriRaApp.stopStopwatch();
        }
        startSong();
        EventBus.getDefault().post(new MediaPlayerEvent(mp.isPlaying(), isStream, mFilename, mSessionId, isFulltrackStreaming, mLyricPath, mSellStreamYN));
    }

    /**
     * Creates the player only when none exists, so listeners are attached once per player.
     * restartSong calls this after a reset and after onDestroy has released the player.
     */
    private void initMediaPlayer(){
        if (mMediaPlayer == null){
            Timber.d("MediaPlayer null");
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setOnPreparedListener(this);
            mMediaPlayer.setOnErrorListener(this);
            mMediaPlayer.setOnBufferingUpdateListener(this);
            mMediaPlayer.setOnCompletionListener(this);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        }
    }

    /**
     * Expects the player to be idle, that is freshly created or reset. If setDataSource throws
     * IllegalStateException because the player still holds a song, it resets and retries once.
     * Focus is requested before loading, looping follows repeat mode 2, and preparation completes
     * in onPrepared.
     */
    private void initSong() {
        Timber.d("initSong");
        try {
            tryToGetAudioFocus();
            mMediaPlayer.setDataSource(mFilename);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            restartSong();
            try {
                mMediaPlayer.setDataSource(mFilename);
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            mMediaPlayer.setLooping(repeat == 2 ? true : false);
            mMediaPlayer.prepareAsync();
            Timber.d("isLooping : %b", mMediaPlayer.isLooping());
        } catch (IllegalStateException e){
            restartSong();
            try {
                mMediaPlayer.setDataSource(mFilename);
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            mMediaPlayer.prepareAsync();
        }

        mState = State.PREPARE;
    }

    /**
     * Clients bind in-process and call the service directly through LocalBinder. Returning true
     * from onUnbind asks the system to call onRebind when a client binds again.
     */
    @Override
    public IBinder onBind(Intent intent) {
        Timber.d("onBind");
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Timber.d("onUnbind");
        return true;
    }

    /**
     * Creates the database adapter, the preferences, the image options and the player before any
     * other method can use them. The shuffle and repeat settings are loaded once here and re-read
     * before each queue move.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Timber.d("onCreate");

        mInstance = this;

        dbHelper = new TodoDbAdapter(this);

        mPreferences = getSharedPreferences(PREF_MEDIAPLAYER, MODE_PRIVATE);
        mPrefPlayTime = getSharedPreferences(PREF_PLAYTIME, MODE_PRIVATE);
        preferencesController = TorriRaApp.getPreferencesController();
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.ic_stub)
                .showImageForEmptyUri(R.drawable.ic_stub)
                .showImageOnFail(R.drawable.ic_stub)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();

        isShuffle = preferencesController.getPlayerShuffle();
        repeat = preferencesController.getPlayerRepeat();

        initMediaPlayer();
        initAudioFocus();

        // One receiver is registered with four filters, one per notification action. The single
        // unregisterReceiver in onDestroy removes all four registrations.
        registerReceiver(playerBroadcast, new IntentFilter(ACTION_MEDIAPLAYER_CLEAR));
        registerReceiver(playerBroadcast, new IntentFilter(ACTION_MEDIAPLAYER_PAUSE));
        registerReceiver(playerBroadcast, new IntentFilter(ACTION_MEDIAPLAYER_NEXT));
        registerReceiver(playerBroadcast, new IntentFilter(ACTION_MEDIAPLAYER_PREVIOUS));
    }

    /**
     * START_STICKY lets the system recreate the service after it is killed. The intent may then be
     * null, which is harmless because nothing here reads it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Timber.d("onStartCommand");
        return START_STICKY;
    }

    /**
     * Releases the shared static player and sets it to null so the next onCreate builds a new one.
     * The state is reset and the snapshot preferences are wiped; the total play time file is left
     * alone.
     */
    @Override
    public void onDestroy() {
        Timber.d("onDestroy");
        mInstance = null;
        if (mMediaPlayer != null) {
            Timber.d("Release media player");
            mMediaPlayer.release();
            mMediaPlayer = null;
        }

        mState = State.RETRIEVE;

        SharedPreferences.Editor edit = mPreferences.edit();
        edit.clear();
        edit.commit();

        super.onDestroy();

        unregisterReceiver(playerBroadcast);
        giveUpAudioFocus();
    }

    /**
     * Returns null before onCreate and after onDestroy, so callers must check the result.
     */
    public static PlayerService getInstance(){
        return mInstance;
    }

    public class LocalBinder extends Binder {
        public PlayerService getService() {
            return PlayerService.this;
        }
    }

    private IBinder mBinder = new LocalBinder();

    public MediaPlayer getMediaPlayer(){
        return mMediaPlayer;
    }

    /**
     * Does nothing unless actually playing, but returns the last pause position either way. It
     * records the reason so that configAndStartMediaPlayer resumes only pauses caused by focus
     * loss, saves the position to the snapshot, refreshes the notification when it is shown, and
     * releases focus.
     */
    public int pauseSong(PauseReason pauseReason){
        if (isPlaying()) {
            mPausePosition = mMediaPlayer.getCurrentPosition();
            mMediaPlayer.pause();
            mState = State.PAUSE;
            mPauseReason = pauseReason;

            SharedPreferences.Editor edit = mPreferences.edit();
            edit.putInt(PREF_MEDIAPLAYER_PAUSE_POSITION, mPausePosition);
            edit.putBoolean(PREF_MEDIAPLAYER_PLAYING, false);
            edit.commit();

            if (fromForeground){
                Timber.d("Pause from Foreground");
                setUpAsForeground(true);
            }

            giveUpAudioFocus();
        }
        return mPausePosition;
    }

    /**
     * Starts playback only from PREPARE (first start) or PAUSE (resume). After stop or reset the
     * call is ignored until initSong prepares a song again.
     */
    public void startSong(){
        switch (mState) {
            case PREPARE:
            case PAUSE:
                tryToGetAudioFocus();
                mMediaPlayer.start();
                mState = State.PLAY;

                SharedPreferences.Editor edit = mPreferences.edit();
                edit.putInt(PREF_MEDIAPLAYER_PAUSE_POSITION, 0);
                edit.putBoolean(PREF_MEDIAPLAYER_PLAYING, true);
                edit.commit();

                if (fromForeground){
                    Timber.d("Start from Foreground");
                    setUpAsForeground(true);
                }

                break;
            default:
                break;
        }
    }

    /**
     * Returns the player to idle so a new data source can be set, marks the state RETRIEVE, and
     * wipes every snapshot key, including pause position and duration. It then makes sure a player
     * exists.
     */
    public void restartSong() {
        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
            mState = State.RETRIEVE;
        }

        SharedPreferences.Editor edit = mPreferences.edit();
        edit.clear();
        edit.commit();

        initMediaPlayer();
    }

    /**
     * Pausing first records the position and sets PAUSE, so getCurrentPosition then returns that
     * pause position for the play-time total and the stream report. Example: stopped at 42000 ms,
     * the total grows by 42000. If nothing was playing, the added position is the stored pause
     * position when paused and 0 otherwise.
     */
    public void stopSong(){
        pauseSong(PauseReason.UserRequest);
        setTotalPlayTime(getCurrentPosition());
        if (isStream) {
            sendNotify(getDuration(), getCurrentPosition());
        }
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            // STOP is not a state startSong resumes from, so another song has to be prepared
            // before playback can begin again.
            mState = State.STOP;
        }

        if (fromForeground){
            Timber.d("Stop from Foreground");
            setUpAsForeground(true);
        }

        giveUpAudioFocus();
    }

    public enum PauseReason {
        UserRequest,
        FocusLoss,
    }

    /**
     * Reason for the last pause. Only FocusLoss lets a later focus gain resume playback
     * automatically.
     */
    PauseReason mPauseReason = PauseReason.UserRequest;

    /**
     * Focus state as this class tracks it: none, none but allowed to play quietly, or held.
     */
    private enum AudioFocus {
        NoFocusNoDuck,
        NoFocusCanDuck,
        Focused
    }

    private AudioFocus mAudioFocus = AudioFocus.NoFocusNoDuck;
    private AudioFocusHelper mAudioFocusHelper;

    /**
     * On API 8 and above an AudioFocusHelper handles requests. Below that, focus is treated as
     * always held and the helper stays null, so tryToGetAudioFocus and giveUpAudioFocus do
     * nothing.
     */
    private void initAudioFocus(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO){
            mAudioFocusHelper = new AudioFocusHelper(getApplicationContext(), this);
        } else {
            mAudioFocus = AudioFocus.Focused;
        }
    }

    /**
     * Requests focus only when it is not already held, and marks it as held only if the request is
     * granted.
     */
    private void tryToGetAudioFocus() {
        if (mAudioFocus != AudioFocus.Focused && mAudioFocusHelper != null
                && mAudioFocusHelper.requestFocus()){
            mAudioFocus = AudioFocus.Focused;
        }
    }

    /**
     * Releases focus only while it is marked as held. After a loss callback the state is already
     * something other than Focused, so calling pauseSong then leaves it unchanged.
     */
    private void giveUpAudioFocus() {
        if (mAudioFocus == AudioFocus.Focused && mAudioFocusHelper != null
                && mAudioFocusHelper.abandonFocus()){
            mAudioFocus = AudioFocus.NoFocusNoDuck;
        }
    }

    @Override
    public void onGainedAudioFocus() {
        // get audio focus
        Timber.d("onGainedAudioFocus");
        mAudioFocus = AudioFocus.Focused;
        configAndStartMediaPlayer();
        // post event for the UI
        EventBus.getDefault().post(new GainedAudioFocusEvent(true));
    }

    @Override
    public void onLostAudioFocus(boolean canDuck) {
        // lost audio focus
        Timber.d("lost audio focus. %s", canDuck ? "can duck" : "no duck");
        // canDuck keeps playback going at DUCK_VOLUME; otherwise configAndStartMediaPlayer pauses
        // with reason FocusLoss.
        mAudioFocus = canDuck ? AudioFocus.NoFocusCanDuck : AudioFocus.NoFocusNoDuck;
        configAndStartMediaPlayer();
    }

    /**
     * Applies the current focus state to the player. Example: a loss with ducking sets volume 0.1
     * and keeps playing; a loss without ducking pauses with FocusLoss; a later gain sets volume
     * 1.0 and resumes from PAUSE. A pause by the user is not resumed, because its reason is
     * UserRequest.
     */
    void configAndStartMediaPlayer() {
        // configure media player's volume according to audio focus:
        if (mInstance == null || mMediaPlayer == null) return; // nothing to do
        if (mAudioFocus == AudioFocus.NoFocusNoDuck) {
            // pause if necessary - without audio focus, we can't play!
            if (isPlaying()) pauseSong(PauseReason.FocusLoss);
        } else {

            // we have audio focus:
            if (mAudioFocus == AudioFocus.NoFocusCanDuck) {
                // we're permitted to play, but only if we 'duck', ie: play softly
                mMediaPlayer.setVolume(DUCK_VOLUME, DUCK_VOLUME);

            } else {
                mMediaPlayer.setVolume(1.0f, 1.0f); // we can be loud
            }

            // if we were playing when we lost focus, we need to resume playing.
            if (!isPlaying() && (mPauseReason == PauseReason.FocusLoss)) {
                startSong();
            }
        }
    }

    /**
     * Adds the current position to the stored total without stopping: the live position while
     * playing, the pause position while paused, otherwise 0.
     */
    public void setPlayTime(){
        setTotalPlayTime(getCurrentPosition());
    }

    /**
     * Works only with more than one song in the queue. With no repeat, stepping back from index 0
     * gives -1, which is clamped to 0, and nothing is restarted. With repeat 2 or 3 it wraps to
     * the last index; for example, 4 songs at index 0 go to 3. With shuffle on, a random other
     * index is used.
     */
    public void backwardSong(){
        Timber.d("backwardSong");

        if (listSong.size() > 1 && position >= 0){
            isShuffle = preferencesController.getPlayerShuffle();
            repeat = preferencesController.getPlayerRepeat();
            position = isShuffle ? shufflePosition() : position - 1;
            if (repeat == 1){
				Timber.d("backwardSong - Previous");
				if (position < 0){
					position = 0;
				} else {
					if (isPlaying()){
						stopSong();
						restartSong();
					}
					setSong();
				}
            } else if (repeat == 2 || repeat == 3){
				Timber.d("backwardSong - Repeat All");
				if (position < 0){
					position = listSong.size() - 1;
				}
				if (isPlaying()){
					stopSong();
					restartSong();
				}
				setSong();
            }
            if (fromForeground){
                Timber.d("Backward from Foreground");
                setUpAsForeground(true);
            }
        }
    }

    /**
     * With no repeat, stepping past the end clamps to the last index and nothing is restarted.
     * With repeat 2 or 3 it wraps to 0; for example, 4 songs at index 3 go to 0. Unlike
     * onCompletion, repeat-one mode also moves to another song here.
     */
    public void forwardSong(){
        Timber.d("forwardSong");
        if (position < listSong.size()){
            isShuffle = preferencesController.getPlayerShuffle();
            repeat = preferencesController.getPlayerRepeat();
            position = isShuffle ? shufflePosition() : position + 1;
            if (repeat == 1){
				Timber.d("forwardSong - Next");
				if (position >= listSong.size()){
					position = listSong.size() - 1;
				} else {
					if (isPlaying()){
						stopSong();
						restartSong();
					}
					setSong();
				}
            } else if (repeat == 2 || repeat == 3){
				Timber.d("forwardSong - Repeat All");
				if (position >= listSong.size()){
					position = 0;
				}
				if (isPlaying()){
					stopSong();
					restartSong();
				}
				setSong();
            }
            if (fromForeground){
                Timber.d("Forward from Foreground");
                setUpAsForeground(true);
            }
        }
    }

    public void shuffleSong(int shuffle){
        Timber.d("shuffle : %d", shuffle);
        // A value of 1 turns shuffle off, and any other value turns it on.
        preferencesController.setPlayerShuffle(shuffle == 1 ? false : true);
    }

    /**
     * Looping is applied to the current player at once, so switching to repeat-one takes effect on
     * the song already playing; the mode is then saved for later queue moves.
     */
    public void repeatSong(int repeat){
        Timber.d("repeat : %d", repeat);
        if (mMediaPlayer != null){
			mMediaPlayer.setLooping(repeat == 2 ? true : false);
			Timber.d("isLooping : %b", mMediaPlayer.isLooping());
		}
        preferencesController.setPlayerRepeat(repeat);
    }


    /**
     * Both the tracked state and the player must agree. After natural completion the state stays
     * PLAY but the player reports false, so this returns false. It needs a non-null player and
     * throws NullPointerException after onDestroy.
     */
    public boolean isPlaying() {
        return mState.equals(State.PLAY) && mMediaPlayer.isPlaying();
    }

    public boolean isPause() {
        return mState == State.PAUSE && !mMediaPlayer.isPlaying();
    }

    /**
     * Each call also writes the duration to the snapshot preferences, so other readers see the
     * last value a caller fetched.
     */
    public int getDuration() {
        int duration = mMediaPlayer.getDuration();
        SharedPreferences.Editor edit = mPreferences.edit();
        edit.putInt(PREF_MEDIAPLAYER_DURATION, duration);
        edit.commit();
        return duration;
    }

    /**
     * While playing, this returns the live position and saves it to the snapshot; while paused it
     * returns the stored pause position; in every other state, and when there is no player, it
     * returns 0.
     */
    public int getCurrentPosition() {
        int seekPos = 0;
        if (mMediaPlayer != null) {
            if (isPlaying()){
                try {
                    seekPos = mMediaPlayer.getCurrentPosition();
                } catch (Exception e){
                    Timber.e(e, "Exception Occurred : %s", e.getMessage());
                    seekPos = 0;
                }

                SharedPreferences.Editor edit = mPreferences.edit();
                edit.putInt(PREF_MEDIAPLAYER_PLAYER_POSITION, seekPos);
                edit.commit();
            } else {
                seekPos = mState.equals(State.PAUSE) ? mPausePosition : 0;
            }
        }
        return seekPos;
    }

    protected void setBufferPosition(int progress) {
        mBufferPosition = progress;
    }

    /**
     * Besides returning the percentage, it saves it to the snapshot preferences.
     */
    public int getBufferPercentage(){
        SharedPreferences.Editor edit = mPreferences.edit();
        edit.putInt(PREF_MEDIAPLAYER_BUFFER_POSITION, mBufferPosition);
        edit.commit();
        return mBufferPosition;
    }

    /**
     * The position is in milliseconds and is passed through unchanged; the call is ignored when
     * there is no player.
     */
    public void seekTo(int position){
        if (mMediaPlayer != null) {
            mMediaPlayer.seekTo(position);
        }
    }

    /**
     * Rebuilds the queue from every row of the playing table and starts the song at the given
     * position. The list is cleared only when the cursor has rows, so an empty table keeps the old
     * queue; if that queue is also empty, setSong fails on the index lookup. Columns are read by
     * fixed index and must match fetchAllPlaying's query.
     */
    public void setPlaylist(int mUserId, String mDRMStatus, String mNonDRMStatus, String mStreamStatus, String mDeviceKey, int mDRMUserId, int position, boolean isStream, int playCount) {
        Timber.d("setPlaylist");

        this.mUserId       = mUserId;
        this.mDRMStatus    = mDRMStatus;
        this.mNonDRMStatus = mNonDRMStatus;
        this.mStreamStatus = mStreamStatus;
        this.mDeviceKey    = mDeviceKey;
        this.position      = position;
        this.isStream      = isStream;

        dbHelper.open();
        Cursor cursor = dbHelper.fetchAllPlaying();
        if (cursor.moveToFirst()) {
            listSong.clear();
            do {
                int mSongId = cursor.getInt(0);
                String mSongName = cursor.getString(1);
                int mArtistId = cursor.getInt(2);
                String mArtistName = cursor.getString(3);
                int mAlbumId = cursor.getInt(6);
                String mAlbumName = cursor.getString(7);
                int mPlaytime = cursor.getInt(8);
                String mSellStreamYN = cursor.getString(12);
                String mSellDrmYN = cursor.getString(13);

                // This local name hides the listSong field; the queue itself is reached as
                // this.listSong.
                DataList listSong = new DataList();

                listSong.setSongId(mSongId);
                listSong.setSongName(mSongName);
                listSong.setArtistId(mArtistId);
                listSong.setArtistName(mArtistName);
                listSong.setAlbumId(mAlbumId);
                listSong.setAlbumName(mAlbumName);
                listSong.setPlaytime(mPlaytime);
                listSong.setSellStreamYN(mSellStreamYN);
                listSong.setSellDrmYN(mSellDrmYN);
                this.listSong.add(listSong);
            } while (cursor.moveToNext());
        }
        cursor.close();
        dbHelper.close();

        setSong();
    }

    /**
     * With fewer than two songs there is no other index to choose from, so it returns position + 1
     * and callers treat it as a sequential step. Example: one song at index 0 gives 1, which ends
     * playback or wraps.
     */
    private int shufflePosition(){
        // a single song has no other position to pick, so move on like in order
        if (listSong.size() < 2) {
            return position + 1;
        }
        int randPosition;
        do {
            Random random = new Random();
            randPosition = random.nextInt(listSong.size());
        } while (position == randPosition || lastPosition == randPosition);
        Timber.d("Random position : %d", randPosition);
        return randPosition;
    }

    /**
     * Copies the queue entry at position into the current-song fields. A songId of -1 falls back
     * to parsing mainSongId, for example "42" becomes 42, and empty names fall back to the main
     * names. For local plays it also loads the play count and DRM user id from the song table. It
     * then resolves the source in checkSong.
     */
    private void setSong(){
        Timber.d("setSong - position : %d from %d", position, listSong.size());
        mSongId = listSong.get(position).songId != -1 ? listSong.get(position).songId : Integer.parseInt(listSong.get(position).mainSongId);
        mPlaytime = listSong.get(position).getPlaytime();
        mSongName = (!TextUtils.isEmpty(listSong.get(position).songName)) ? listSong.get(position).songName : listSong.get(position).mainSongName;
        mArtistId = listSong.get(position).getArtistId();
        mArtistName = (!TextUtils.isEmpty(listSong.get(position).artistName)) ? listSong.get(position).artistName : listSong.get(position).mainArtistName;
        mAlbumId = listSong.get(position).getAlbumId();
        mAlbumName = listSong.get(position).getAlbumName();
        mSellStreamYN = listSong.get(position).getSellStreamYN();
        mSellDrmYN    = listSong.get(position).getSellDrmYN();

        // shufflePosition excludes this index on the next random pick.
        lastPosition = position;

        if (!isStream) {
            dbHelper.open();
            Cursor cursorSong = dbHelper.fetchSong(mSongId);
            if (cursorSong.moveToFirst()){
                mPlayCount = cursorSong.getInt(11);
                mDRMUserId = cursorSong.getInt(13);
            }
            cursorSong.close();
            dbHelper.close();
        }

        checkSong();
    }

    /**
     * Restores the song recorded in the single now-playing row, including whether it was streamed.
     * If the row is missing, the earlier field values stay and checkSong runs on them.
     */
    public void setSong(int mUserId, String mDRMStatus, String mNonDRMStatus, String mStreamStatus, String mDeviceKey) {
        this.mUserId       = mUserId;
        this.mDRMStatus    = mDRMStatus;
        this.mNonDRMStatus = mNonDRMStatus;
        this.mStreamStatus = mStreamStatus;
        this.mDeviceKey    = mDeviceKey;

        dbHelper.open();
        Cursor cursorNowPlaying = dbHelper.fetchNowPlaying();
        if (cursorNowPlaying.moveToFirst()){
            mSongId   = cursorNowPlaying.getInt(0);
            mPlaytime = cursorNowPlaying.getInt(8);
            mSongName = cursorNowPlaying.getString(1);
            mArtistId = cursorNowPlaying.getInt(2);
            mArtistName = cursorNowPlaying.getString(3);
            mAlbumId = cursorNowPlaying.getInt(6);
            mAlbumName = cursorNowPlaying.getString(7);
            isStream = cursorNowPlaying.getInt(13) > 0 ? true : false;
            mSellStreamYN = cursorNowPlaying.getString(14);
            mSellDrmYN    = cursorNowPlaying.getString(15);
        }
        cursorNowPlaying.close();
        dbHelper.close();

        if (!isStream) {
            dbHelper.open();
            Cursor cursorSong = dbHelper.fetchSong(mSongId);
            if (cursorSong.moveToFirst()){
                mPlayCount = cursorSong.getInt(11);
                mDRMUserId = cursorSong.getInt(13);
            }
            cursorSong.close();
            dbHelper.close();
        }

        checkSong();
    }

    /**
     * Takes all song details from the caller, with no database lookup, and resolves the source
     * right away.
     */
    public void setSong(int mUserId, String mDRMStatus, String mNonDRMStatus, String mStreamStatus, String mDeviceKey, int mDRMUserId, DataList listSong, boolean isStream, int mPlayCount) {
        this.mUserId       = mUserId;
        this.mDRMStatus    = mDRMStatus;
        this.mNonDRMStatus = mNonDRMStatus;
        this.mStreamStatus = mStreamStatus;
        this.mDeviceKey    = mDeviceKey;
        this.mDRMUserId    = mDRMUserId;
        this.isStream      = isStream;
        this.mPlayCount    = mPlayCount;

        this.mSongId   = listSong.getSongId();
        this.mPlaytime = listSong.getPlaytime();
        this.mSongName = listSong.getSongName();
        this.mArtistId = listSong.getArtistId();
        this.mArtistName = listSong.getArtistName();
        this.mAlbumId = listSong.getAlbumId();
        this.mAlbumName = listSong.getAlbumName();
        this.mSellStreamYN = listSong.getSellStreamYN();
        this.mSellDrmYN    = listSong.getSellDrmYN();

        checkSong();
    }

    /**
     * Streams start the stopwatch and an asynchronous StreamingTask, whose callbacks continue
     * playback. For local songs it tries "<songId>-<clean name><extension>" first, for example
     * "42-Title.mp3", and then "<clean name><extension>", with the extension coming from
     * getContentType. An .mp3 plays directly and any other file goes through the DRM check. When
     * neither file exists, only a toast is shown and nothing is prepared.
     */
    private void checkSong() {
        if (isStream) {
            Timber.d("checkSong Streaming");
            TorriRaApp.startStopwatch();
            StreamingTask streamingTask = new StreamingTask();
            streamingTask.setDataStreamingListener(this);
            streamingTask.execute(mUserId, mSongId);
            EventBus.getDefault().post(new MediaPlayerPopupEvent(true, getApplicationContext().getString(R.string.please_wait)));
        } else {
            String pathMp3 = mSongId + "-" + FilenameFilterManager.getCleanFileName(mSongName, false);
            String fileName = PATH + pathMp3 + new DatabaseFunction(this).getContentType(Integer.toString(mSongId));
            String lyricPath = PATH_LYRICS + pathMp3 + ".SLF";
            File file = new File(fileName);

            if (file.exists()) {
				//file already exist read from file
				Timber.d("checkSong1 filepath = %s", fileName);
				//check if content MP3 or DRM
				if (fileName.toLowerCase(Locale.US).endsWith(".mp3")) {
				   onInstallLicenseSuccessfull(fileName, lyricPath);
				} else {

				   //DRM content
				   checkDRMContent(mUserId, fileName, lyricPath);
				}
			} else {
				pathMp3 = FilenameFilterManager.getCleanFileName(mSongName, false);
				fileName = PATH + pathMp3 + new DatabaseFunction(this).getContentType(Integer.toString(mSongId));
				lyricPath = PATH_LYRICS + pathMp3 + ".SLF";
				file = new File(fileName);
			    if (file.exists()) {
			       //file already exist read from file
			    	Timber.d("checksong2 filepath = %s", fileName);

					//check if content MP3 or DRM
					if (fileName.toLowerCase(Locale.US).endsWith(".mp3")) {
					   onInstallLicenseSuccessfull(fileName, lyricPath);
					} else {

					   //DRM content
					   checkDRMContent(mUserId, fileName, lyricPath);
					}
			    } else {
			       //file not found
			       Toast.makeText(this, getString(R.string.error_player_file_not_found), Toast.LENGTH_SHORT).show();
			    }
			}
        }
    }
    
    /**
     * Makes sure the DRM server is running, opens a session on the file and reads its licence.
     * Valid licences play at once through the session URL, others need a signed-in, matching user
     * and an asynchronous InstallLicenseTask. Any exception is logged and swallowed, so a failure
     * here leaves nothing prepared.
     */
    private void checkDRMContent(int mUserId, String filepath, String lyricpath) {
        try {
            Timber.d("DRM -- XSync Mode Enabled --");

            isServerRun = startServerByState();
            Timber.d("DrmServer instance : %s", drmServer);

            if(!isServerRun) {
                Timber.e("DRM Server Start failed");
            } else {
                drmServer.SetUserID(String.valueOf(mDRMUserId));

                // Only one session is kept at a time: the previous one is closed on the server and
                // its native object deleted before a new one opens.
                if (drmSession != null) {
                    drmServer.CloseSession(drmSession);
                    drmSession.delete();
                    drmSession = null;
                }

                DcfHeader dcfHeader = DCFParser.getHeader(filepath);
                if (dcfHeader != null) {
                    if (dcfHeader.getContentType() != null) {
                        Timber.d("DCF Cont Type : %s", dcfHeader.getContentType());
                        // The default MIME mapping set in runServer is replaced for AAC containers
                        // so that the server delivers them as MP4 audio.
                        if (dcfHeader.getContentType().equalsIgnoreCase("audio/aac")) {
                            drmServer.SetMimeType(".dcf", "audio/mp4");
                        }
                    }
                }
                //when path is full path
                drmSession = drmServer.OpenSession("Default", "file://" + filepath);

                Timber.d("Content real path: file://%s", filepath);

                if (drmSession == null) {
                    Timber.e("DRMSession Creation Failed : %s", drmServer.GetLastErrorString());
                } else {
                    if (drmSession.GetCallBack() == null) {
                        Timber.d("DrmSession GetCallBack is null set new CallBack");
                        drmSession.SetCallBack(new OnSessionEventHandler());
                    }

                    if (licenseData == null) {
                        licenseData = new LicenseData();
                    }

                    Timber.d("DRM -- Check license --");
                    if (drmSession.IsDRMFile()) {

                        int dataSize = drmSession.GetCustomDataLength();
                        if (dataSize > 0) {

                            byte[] buffer = new byte[dataSize];
                            drmSession.GetCustomData(buffer);
                        }

                        int license = drmSession.GetLicense(licenseData);
                        Timber.d("DRM GetLicense Result : %d", license);
                        Timber.d("User ID : %d", mUserId);

                        //LAURL CheckLicense: the user id sits between "userId=" and the first '&'
                        int dcfUID = -1;
                        String roUrl = licenseData.getLAURL();
                        try {
                            int startIdx = roUrl.indexOf("userId=");
                            int endIdx = roUrl.indexOf("&");

                            // Example: "…?userId=123&x=1" gives "123", because +7 skips the 7
                            // characters of "userId=". If either marker is missing, dcfUID stays
                            // -1 and a signed-in user does not match. An '&' before "userId="
                            // makes substring throw, and the outer catch handles it.
                            if (startIdx != -1 && endIdx != -1) {
                                dcfUID = Integer.parseInt(roUrl.substring(startIdx + 7, endIdx));
                                Timber.d("DCF User ID :: [%d]", dcfUID);
                            }
                        } catch (NumberFormatException e) {
                            Timber.e(e, "NumberFormatException Occurred : %s", e.getMessage());
                        }

                        // A user id above 0 counts as signed in. The match requires the signed-in
                        // id to equal the id taken from the licence URL.
                        boolean userLoggedIn = mUserId > 0 ? true : false;
                        boolean userMatchId = mUserId == dcfUID ? true : false;
                        Timber.d("User Logged In : %b", userLoggedIn);
                        Timber.d("Match User ID : %b", userMatchId);

                        InstallLicenseTask installLicenseTask;

                        // Unlimited and term licences play at once. No-licence, expired,
                        // invalid-uid, invalid-device-key, invalid-term and rollback all require a
                        // signed-in, matching user before installing a licence. Invalid version or
                        // domain shows a toast and cleans up; not-a-DRM-file and unmatched types
                        // show only a toast.
                        switch (licenseData.getLicenseType()) {
                            case LICENSE_UNLIMITED:
                                Timber.d("DRM - LICENSE_UNLIMITED");
                                onInstallLicenseSuccessfull(drmSession.GetUrl(), lyricpath);
                                break;
                            case LICENSE_TERM:
                                Timber.d("DRM - LICENSE_TERM");
                                Timber.d("DRM - Start Date : %s", licenseData.getStartDate());
                                Timber.d("DRM - End Date : %s", licenseData.getEndDate());
                                onInstallLicenseSuccessfull(drmSession.GetUrl(), lyricpath);
                                break;
                            case LICENSE_NO:
                                Timber.d("DRM - LICENSE_NO");
                                if (!userLoggedIn) {
                                    Toast.makeText(this, getString(R.string.license_error_login_required), Toast.LENGTH_LONG).show();
                                    onInstallLicenseCleanUp();
                                } else {
                                    if (!userMatchId) {
                                        Toast.makeText(this, getString(R.string.license_error_content_not_allowed), Toast.LENGTH_LONG).show();
                                        onInstallLicenseCleanUp();
                                    } else {
                                        // Installation runs asynchronously; the task reports back
                                        // through onInstallLicenseSuccessfull,
                                        // onInstallLicenseError or onInstallLicenseCleanUp.
                                        installLicenseTask = new InstallLicenseTask(drmServer, drmSession, licenseData, lyricpath);
                                        installLicenseTask.setInstallLicenseListener(this);
                                        installLicenseTask.execute();
                                    }
                                }
                                break;
                            case LICENSE_EXPIRED:
                                Timber.d("DRM - LICENSE_EXPIRED");
                                if (!userLoggedIn) {
                                    Toast.makeText(this, getString(R.string.license_error_login_required), Toast.LENGTH_LONG).show();
                                    onInstallLicenseCleanUp();
                                } else {
                                    if (!userMatchId) {
                                        Toast.makeText(this, getString(R.string.license_error_content_not_allowed), Toast.LENGTH_LONG).show();
                                        onInstallLicenseCleanUp();
                                    } else {
                                        installLicenseTask = new InstallLicenseTask(drmServer, drmSession, licenseData, lyricpath);
                                        installLicenseTask.setInstallLicenseListener(this);
                                        installLicenseTask.execute();
                                    }
                                }
                                break;
                            case LICENSE_IS_NOT_DRM_FILE:
                                Timber.d("DRM - LICENSE_IS_NOT_DRM_FILE");
                                Toast.makeText(this, getString(R.string.license_error_not_drm_file), Toast.LENGTH_LONG).show();
                                break;
                            case LICENSE_INVALID_VERSION:
                                Timber.d("DRM - LICENSE_INVALID_VERSION");
                                Toast.makeText(this, getString(R.string.license_error_invalid_version), Toast.LENGTH_LONG).show();
                                onInstallLicenseCleanUp();
                                break;
                            case LICENSE_INVALID_DOMAIN:
                                Timber.d("DRM - LICENSE_INVALID_DOMAIN");
                                Toast.makeText(this, getString(R.string.license_error_invalid_domain), Toast.LENGTH_LONG).show();
                                onInstallLicenseCleanUp();
                                break;
                            case LICENSE_INVALID_UID:
                                Timber.d("DRM - LICENSE_INVALID_UID");
                                if (!userLoggedIn) {
                                    Toast.makeText(this, getString(R.string.license_error_login_required), Toast.LENGTH_LONG).show();
                                    onInstallLicenseCleanUp();
                                } else {
                                    if (!userMatchId) {
                                        Toast.makeText(this, getString(R.string.license_error_content_not_allowed), Toast.LENGTH_LONG).show();
                                        onInstallLicenseCleanUp();
                                    } else {
                                        installLicenseTask = new InstallLicenseTask(drmServer, drmSession, licenseData, lyricpath);
                                        installLicenseTask.setInstallLicenseListener(this);
                                        installLicenseTask.execute();
                                    }
                                }
                                break;
                            case LICENSE_INVALID_DEVICE_KEY:
                                Timber.d("DRM - LICENSE_INVALID_DEVICE_KEY");
                                if (!userLoggedIn) {
                                    Toast.makeText(this, getString(R.string.license_error_login_required), Toast.LENGTH_LONG).show();
                                    onInstallLicenseCleanUp();
                                } else {
                                    if (!userMatchId) {
                                        Toast.makeText(this, getString(R.string.license_error_content_not_allowed), Toast.LENGTH_LONG).show();
                                        onInstallLicenseCleanUp();
                                    } else {
                                        installLicenseTask = new InstallLicenseTask(drmServer, drmSession, licenseData, lyricpath);
                                        installLicenseTask.setInstallLicenseListener(this);
                                        installLicenseTask.execute();
                                    }
                                }
                                break;
                            case LICENSE_INVALID_TERM:
                                Timber.d("DRM - LICENSE_INVALID_TERM");
                                if (!userLoggedIn) {
                                    Toast.makeText(this, getString(R.string.license_error_login_required), Toast.LENGTH_LONG).show();
                                    onInstallLicenseCleanUp();
                                } else {
                                    if (!userMatchId) {
                                        Toast.makeText(this, getString(R.string.license_error_content_not_allowed), Toast.LENGTH_LONG).show();
                                        onInstallLicenseCleanUp();
                                    } else {
                                        installLicenseTask = new InstallLicenseTask(drmServer, drmSession, licenseData, lyricpath);
                                        installLicenseTask.setInstallLicenseListener(this);
                                        installLicenseTask.execute();
                                    }
                                }
                                break;
                            case LICENSE_ROLLBACK:
                                Timber.d("DRM - Start Date : %s", licenseData.getStartDate());
                                Timber.d("DRM End Date : %s", licenseData.getEndDate());
                                if (!userLoggedIn) {
                                    Toast.makeText(this, getString(R.string.license_error_login_required), Toast.LENGTH_LONG).show();
                                    onInstallLicenseCleanUp();
                                } else {
                                    if (!userMatchId) {
                                        Toast.makeText(this, getString(R.string.license_error_content_not_allowed), Toast.LENGTH_LONG).show();
                                        onInstallLicenseCleanUp();
                                    } else {
                                        installLicenseTask = new InstallLicenseTask(drmServer, drmSession, licenseData, lyricpath);
                                        installLicenseTask.setInstallLicenseListener(this);
                                        installLicenseTask.execute();
                                    }
                                }
                                break;
                            default:
                                Timber.d("DRM - LICENSE_NONE_MATCHED");
                                Toast.makeText(this, getString(R.string.license_error_doesnt_match), Toast.LENGTH_LONG).show();
                                break;
                        }

                    } else {
                        // The session does not treat the file as DRM content, so the method only
                        // logs and prepares nothing.
                        Timber.d("DRM - Session said Content is not a XSync2.5 DRM File");
                    }
                }
            }
        } catch (Exception e) {
            Timber.e(e, "Exception Occurred : %s", e.getMessage());
        }
    }

    /**
     * Local songs load "<albumId>.png" from PATH_ALBUM; streams, and any song with album id 0 or
     * below, load the remote cover by song id. Loading is asynchronous. Only a successful load
     * re-posts the notification; failure or cancellation puts the default icon into the views,
     * which shows up the next time the notification is built.
     */
    private void getBitmapCover(){

        String imageCoverURL = !isStream ? "file://" + PATH_ALBUM + mAlbumId + ".png" :
                    "http://images.example/imageSong.do?songId=" + mSongId;

        if (mAlbumId <= 0){
            imageCoverURL = "http://images.example/imageSong.do?songId=" + mSongId;
        }

        ImageLoader imageLoader = ImageLoader.getInstance();

        imageLoader.loadImage(imageCoverURL, options, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }
                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        remoteViews.setImageViewResource(R.id.image_notif_cover, R.drawable.ic_notif_melon);
                        bigRemoteViews.setImageViewResource(R.id.image_notif_cover, R.drawable.ic_notif_melon);
                    }
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        remoteViews.setImageViewBitmap(R.id.image_notif_cover, loadedImage);
                        bigRemoteViews.setImageViewBitmap(R.id.image_notif_cover, loadedImage);
                        mNotificationManager.notify(ID_NOTIFICATION_PLAYER, mNotification);
                    }
                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        remoteViews.setImageViewResource(R.id.image_notif_cover, R.drawable.ic_notif_melon);
                        bigRemoteViews.setImageViewResource(R.id.image_notif_cover, R.drawable.ic_notif_melon);
                    }
                }
        );
    }

    public boolean isStopPreview(){
        return stopPreview;
    }

    public int getLimitedType(){
        return mLimitedType;
    }

    /**
     * Marks the preview as stopped, keeps the limit type for getLimitedType, and rebuilds the
     * notification.
     */
    public void stopStreamingNotification(int mLimitedType){
        this.stopPreview = true;
        this.mLimitedType = mLimitedType;
        setUpAsForeground(true);
    }

    /**
     * Once this is called, every later start, pause, stop or skip rebuilds the notification until
     * clearNotification. Both views are created fresh on each call, and the play button shows
     * pause or play depending on isPlaying at that moment. All four broadcasts use request code 0,
     * and their different actions keep the PendingIntents distinct.
     */
    public void setUpAsForeground(boolean update){
        fromForeground = true;

        remoteViews = new RemoteViews(getPackageName(), R.layout.layout_notification_player);
        remoteViews.setTextViewText(R.id.text_notif_song_name, mSongName);
        remoteViews.setTextViewText(R.id.text_notif_artist_name, mArtistName);
        remoteViews.setImageViewResource(R.id.button_notif_clear, R.drawable.ic_stat_content_clear);
        remoteViews.setImageViewResource(R.id.button_notif_backward_player, android.R.drawable.ic_media_rew);
        remoteViews.setImageViewResource(R.id.button_notif_play_player, isPlaying() ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        remoteViews.setImageViewResource(R.id.button_notif_forward_player, android.R.drawable.ic_media_ff);

        bigRemoteViews = new RemoteViews(getPackageName(), R.layout.layout_notification_big_player);
        bigRemoteViews.setTextViewText(R.id.text_notif_song_name, mSongName);
        bigRemoteViews.setTextViewText(R.id.text_notif_artist_name, mArtistName);
        bigRemoteViews.setTextViewText(R.id.text_notif_album_name, mAlbumName);
        bigRemoteViews.setImageViewResource(R.id.button_notif_clear, R.drawable.ic_stat_content_clear);
        bigRemoteViews.setImageViewResource(R.id.button_notif_backward_player, android.R.drawable.ic_media_rew);
        bigRemoteViews.setImageViewResource(R.id.button_notif_play_player, isPlaying() ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        bigRemoteViews.setImageViewResource(R.id.button_notif_forward_player, android.R.drawable.ic_media_ff);

        Intent clearIntent = new Intent(ACTION_MEDIAPLAYER_CLEAR);
        PendingIntent pendingClear = PendingIntent.getBroadcast(this, 0, clearIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.button_notif_clear, pendingClear);
        bigRemoteViews.setOnClickPendingIntent(R.id.button_notif_clear, pendingClear);

        Intent playIntent = new Intent(ACTION_MEDIAPLAYER_PAUSE);
        PendingIntent pendingPlay = PendingIntent.getBroadcast(this, 0, playIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.button_notif_play_player, pendingPlay);
        bigRemoteViews.setOnClickPendingIntent(R.id.button_notif_play_player, pendingPlay);

        Intent nextIntent = new Intent(ACTION_MEDIAPLAYER_NEXT);
        PendingIntent pendingNext = PendingIntent.getBroadcast(this, 0, nextIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.button_notif_forward_player, pendingNext);
        bigRemoteViews.setOnClickPendingIntent(R.id.button_notif_forward_player, pendingNext);

        Intent previousIntent = new Intent(ACTION_MEDIAPLAYER_PREVIOUS);
        PendingIntent pendingPrevious = PendingIntent.getBroadcast(this, 0, previousIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.button_notif_backward_player, pendingPrevious);
        bigRemoteViews.setOnClickPendingIntent(R.id.button_notif_backward_player, pendingPrevious);

        buildNotification(update);

        // After the build: a cover already in memory arrives at once and re-posts mNotification.
        getBitmapCover();
    }

    /**
     * clearNotification leaves mNotification set, so after the first build this returns true even
     * when fromForeground is false.
     */
    public boolean isForegroundActive(){
        return mNotification != null || fromForeground;
    }

    /**
     * Saves the stream and lyric details to the snapshot before building, so a screen opened from
     * the notification can read them. The content intent goes through TaskStackBuilder so that
     * MainActivity's parent stack is recreated. startForeground posts the notification and keeps
     * the service in the foreground.
     */
    private void buildNotification(boolean update){
        SharedPreferences.Editor edit = mPreferences.edit();
        edit.putBoolean(PREF_MEDIAPLAYER_STREAM, isStream);
        edit.putString(PREF_MEDIAPLAYER_SELL_STREAM, mSellStreamYN);
        edit.putBoolean(PREF_MEDIAPLAYER_FULLTRACK, isFulltrackStreaming);
        edit.putString(PREF_MEDIAPLAYER_LYRIC_PATH, mLyricPath);
        edit.putBoolean(PREF_MEDIAPLAYER_FOREGROUND, fromForeground);
        edit.commit();

        Intent intent = MainActivity.newIntent(getApplicationContext(), mSongId, isPlaying(), isStream, mSellStreamYN, isFulltrackStreaming, mLyricPath);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(MainActivity.class);
        stackBuilder.addNextIntent(intent);
        PendingIntent resultPi = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        mNotification = new NotificationCompat.Builder(this)
                .setContentIntent(resultPi)
                .setContent(remoteViews)
                .setTicker(mArtistName + " - " + mSongName)
                .setSmallIcon(R.drawable.ic_notif_melon)
                .setPriority(Notification.PRIORITY_HIGH)
                .setOngoing(true)
                .build();

        // Expanded notification layouts exist only from API 16, so the big view is attached only
        // there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
            mNotification.bigContentView = bigRemoteViews;
        }

        startForeground(ID_NOTIFICATION_PLAYER, mNotification);
    }

    /**
     * Resets the flags so later state changes no longer rebuild the notification, then removes it
     * and leaves foreground state.
     */
    public void clearNotification(){
        fromForeground = false;
        stopPreview = false;
        mNotificationManager.cancel(ID_NOTIFICATION_PLAYER);
        stopForeground(true);
    }

    /**
     * Stops playback first so the play time and the stream report are recorded; stopSelf then
     * leads to onDestroy.
     */
    public void stopPlayerService(){
        if (isPlaying()) stopSong();
        stopSelf();
    }

    /**
     * Every action except clear sets fromForeground, so the called method refreshes the
     * notification. Pause toggles between pause and resume, but resuming works only from PAUSE or
     * PREPARE. Clear opens ExitProxyActivity in a new, cleared task.
     */
    public class PlayerBroadcastReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ACTION_MEDIAPLAYER_CLEAR)){
                Intent closeIntent = new Intent(getApplicationContext(), ExitProxyActivity.class);
                closeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(closeIntent);
            } else if (intent.getAction().equals(ACTION_MEDIAPLAYER_PAUSE)){
                fromForeground = true;
                if (isPlaying()){
                    pauseSong(PauseReason.UserRequest);
                } else {
                    startSong();
                }
            } else if (intent.getAction().equals(ACTION_MEDIAPLAYER_NEXT)){
                fromForeground = true;
                forwardSong();
            } else if (intent.getAction().equals(ACTION_MEDIAPLAYER_PREVIOUS)){
                fromForeground = true;
                backwardSong();
            }
        }
    }

    /**
     * Reports the session id, the position and duration in ms, the startup time and "<connection
     * type>|<versionName>". The version stays empty if the package lookup fails.
     */
    private void sendNotify(int duration, int currentPosition) {
        Timber.d("Get Duration : %d", duration);
        Timber.d("Get Current Position : %d", currentPosition);

        String versionName = "";
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Timber.e(e, "NameNotFoundException occurred : %s", e.getMessage());
        }

        TorriRaApp.getStreamNotify().SendStreamingNotify(getApplicationContext(),
                mSessionId,
                currentPosition,
                duration,
                millisTaken,
                InternetChecking.checkNetConnectionType() + "|" + versionName);
    }

    /**
     * Running returns true; Stopped starts the server again; any other state returns false. When
     * drmServer is null, GetState throws NullPointerException, and the catch then creates and
     * starts a server through runServer.
     */
    private boolean startServerByState() throws Exception {
    	boolean state = true;
    	
    	try {
    		switch (drmServer.GetState()) {
    		case Running:
    			Timber.d("-- DRM Server is Running --");
    			break;
    		case Stopped:
    			Timber.d("-- DRM Server Stopped --");
    			state = runServer(); 
    			break;
    		default:
    			state = false;
    			break;
    		}
    	} catch(NullPointerException e) {
            Timber.e(e, "Exception Occurred : %s", e.getMessage());
    		Timber.d("-- There is no DRM Server --");
    		state = runServer();    		
    	}

    	return state;
    }

    /**
     * Creates the server when needed, configures it and starts it. The result of Start is
     * returned, and it is false when there is no server.
     */
    private boolean runServer() throws Exception {
    	boolean state = false;
    	Timber.d("DRM - \n___ RUN SERVER ___\n");

    	// DRM Server needs device key and user id first after Start() 
    	// when user information changed device key and user id must reset.
    	if(userInfoChanged) {
    		if (drmServer == null){
    			drmServer = new DRMServer("/", Environment.getExternalStorageDirectory().getPath());
    		}

            Timber.d("DRM - DRM Server Last Error String : %s", drmServer.GetLastErrorString());

	    	drmServer.SetDeviceKey(mDeviceKey);
	    	drmServer.SetUserID(String.valueOf(mDRMUserId));
            drmServer.SetTimeServer("http://www.csafer.net/XSync/RTCTimer/RTCTimer.asp");
            drmServer.SetMimeType("dcf", "audio/mpeg");

            Timber.d("DRM - Set time server information for DRM Server\n" +
                             "Time Server URL: http://www.csafer.net/XSync/RTCTimer/RTCTimer.asp");
	    	Timber.d("DRM - Set user information for DRM Server\n" +
	    			"Device Key : %s \n" +
	    			"UserID: %d", mDeviceKey, mDRMUserId);
    	}

    	if (drmServer != null) {
    		state = drmServer.Start(30000, 31000);
    	}

    	Timber.d("DRM --- RUN SERVER END --- state: %b \n", state);
    	return state;
    }
    
    /**
     * Stops and resets the player and releases focus, then frees the native licence, session and
     * server. The server is stopped before it is deleted. Once drmServer is null, the next DRM
     * play builds a new one through startServerByState.
     */
    public void cleanUp() throws Exception {
		Timber.d("DRM -- do clean up --");

        while (isPlaying()){
            mMediaPlayer.stop();
        }
        restartSong();

        giveUpAudioFocus();
        
		if (licenseData != null) {
			licenseData.delete();
			licenseData = null;
		}
		
		if (drmServer != null) {
			
			if (drmSession != null) {
				drmServer.CloseSession(drmSession);
				drmSession.delete();
				drmSession = null;
			}
			
			// NOTE Always stop server before delete it.
			drmServer.Stop();
			drmServer.delete();
			drmServer = null;
		}
	}
    
    /**
     * Session callback attached by checkDRMContent when the session has none. Errors are logged
     * and then passed to the base class's result, and every new connection gets true.
     */
    public class OnSessionEventHandler extends DRMSessionCallBack {
    	
    	private final String TAG = "OnSessionEventHandler";

		@Override
		public boolean OnError(int errCode, String errStr) {
			Timber.e("OnSessionEventHandler OnError " + 
								"errCode: %d - errStr: %s", errCode, errStr);
			return super.OnError(errCode, errStr);
		}

		@Override
		public boolean OnNewConnection(DRMSession session) {
			return true;
		}
    }

    /**
     * Adds the given position in ms to the stored total; both branches of the conditional give the
     * same sum. Example: a total of 60000 plus 30000 stores 90000.
     */
    public void setTotalPlayTime(long currentPosition){
        SharedPreferences.Editor edit = mPrefPlayTime.edit();
        edit.putLong(PREF_TOTAL_PLAYTIME, (getTotalPlayTime() == 0 ? currentPosition + 0 : currentPosition + getTotalPlayTime()));
        edit.commit();
    }

    /**
     * Returns 0 until something has been recorded.
     */
    public long getTotalPlayTime(){
        return mPrefPlayTime.getLong(PREF_TOTAL_PLAYTIME, 0);
    }
}
