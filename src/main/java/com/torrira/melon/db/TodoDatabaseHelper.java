/*
 * Defines the SQLite schema of the melon_db database and how Android's SQLiteOpenHelper builds and
 * upgrades it. On a fresh database, onCreate runs each DDL constant and then the promo table
 * creation in TablePromo. onUpgrade runs when the stored version is below DATABASE_VERSION. It
 * either patches specific tables or drops every table and calls onCreate again. getInstance hands
 * out one shared helper built on the application context.
 */
package com.torrira.melon.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.torrira.melon.db.tables.TablePromo;

import timber.log.Timber;

public class TodoDatabaseHelper extends SQLiteOpenHelper {

	
	/**
	 * song_id is declared int primary key, not integer, so in SQLite it is not a rowid alias and
	 * every insert must supply it. SQLite also does not enforce the varchar lengths.
	 */
	private static final String DATABASE_TABLE_SONG =
			"create table tb_song (song_id int primary key, song_name varchar(100), artist_id int, " +
					"artist_name varchar(100), genre_id int, genre varchar(100), album_id int, album_name varchar(100), " +
					"play_time int, download_status int, textlyric varchar(10)," +
					"create_date DATETIME DEFAULT CURRENT_TIMESTAMP, play_count int DEFAULT 0, play_date DATETIME, user_id int);";
	
	/**
	 * Uses the same columns as tb_song, with slf_path and message added.
	 */
	private static final String DATABASE_TABLE_SONG_DOWNLOAD =
			"create table tb_song_download (song_id int primary key, song_name varchar(100), artist_id int, " +
					"artist_name varchar(100), genre_id int, genre varchar(100), album_id int, album_name varchar(100), " +
					"play_time int, download_status int, textlyric varchar(10)," +
					"create_date DATETIME DEFAULT CURRENT_TIMESTAMP, play_count int DEFAULT 0, play_date DATETIME, user_id int, " +
					"slf_path varchar(100), message varchar(50));";
	
	/**
	 * Drops textlyric and user_id from the tb_song layout and adds pos and the two sell flags. The
	 * version 6 upgrade step recreates this table from this constant, so any change here reaches
	 * existing installs only through that path or a new one.
	 */
	private static final String DATABASE_TABLE_SONG_PLAYING =
			"create table tb_song_playing (song_id int primary key, song_name varchar(100), artist_id int, " +
					"artist_name varchar(100), genre_id int, genre varchar(100), album_id int, album_name varchar(100), " +
					"play_time int, download_status int, " +
					"create_date DATETIME DEFAULT CURRENT_TIMESTAMP, play_count int DEFAULT 0, play_date DATETIME,pos int DEFAULT 0, sell_stream_yn varchar(5), sell_drm_yn varchar(5));";
	
	/**
	 * textlyric is varchar(50) here, against 10 in tb_song, and is_stream and the sell flags are
	 * added. The version 6 step also rebuilds this table from this constant.
	 */
	private static final String DATABASE_TABLE_SONG_NOW_PLAYING =
			"create table tb_song_now_playing (song_id int primary key, song_name varchar(100), artist_id int, " +
					"artist_name varchar(100), genre_id int, genre varchar(100), album_id int, album_name varchar(100), " +
					"play_time int, download_status int, textlyric varchar(50)," +
					"create_date DATETIME DEFAULT CURRENT_TIMESTAMP, play_count int DEFAULT 0, play_date DATETIME, user_id int, is_stream int, sell_stream_yn varchar(5), sell_drm_yn varchar(5));";
	
	private static final String DATABASE_TABLE_STREAMING = 
			"create table tb_song_streaming (song_id int primary key, song_name varchar(100), artist_id int, " +
					"artist_name varchar(100), genre_id int, genre varchar(100), album_id int, album_name varchar(100), " +
					"play_time int, text_lyric varchar(10), pos int DEFAULT 0, play_date DATETIME);";
	
	private static final String DATABASE_TABLE_USER =
			"create table tb_user (user_id int primary key, username varchar(100), password varchar(50), drm_status int, mp3_status int, stream_status int, log_status int, auto_login int);";
	
	/**
	 * integer primary key AUTOINCREMENT lets SQLite assign playlist ids, and tb_playlist_detail
	 * refers to those ids through playlist_id by value only, with no declared foreign key.
	 */
	private static final String DATABASE_TABLE_PLAYLIST = 
			"create table tb_playlist (playlist_id integer primary key AUTOINCREMENT, playlist_name varchar(100));";
	
	private static final String DATABASE_TABLE_PLAYLIST_DETAIL = 
			"create table tb_playlist_detail (playlist_detail_id integer primary key AUTOINCREMENT, playlist_id int, song_id int);";
	
	private static final String DATABASE_TABLE_SETTING =
			"create table tb_setting (setting_id int primary key, set_limit int, set_bit int);";
	
	private static final String DATABASE_TABLE_FAVORITE = 
			"create table tb_song_favorite (song_id int primary key, song_name varchar(100), artist_name varchar(100), album_name varchar(100), play_time int);";

	private static final String DATABASE_TABLE_TOP100 = 
			"create table tb_song_top100 (song_id int primary key, song_name varchar(100), artist_name varchar(100), album_name varchar(100), play_time int);";

	private static final String DATABASE_TABLE_GENRE_NEW = 
			"create table tb_song_genre_new (song_id int primary key, song_name varchar(100), artist_name varchar(100), album_name varchar(100), genre_id int, play_time int);";

	private static final String DATABASE_TABLE_GENRE = 
			"create table tb_song_genre (song_id int primary key, song_name varchar(100), artist_name varchar(100), album_name varchar(100), genre_id int, play_time int);";

	private static final String DATABASE_TABLE_CATEGORY = 
			"create table tb_song_cat (genre_id int primary key, genre_name varchar(100));";

	/**
	 * idgen is generated by SQLite, and genre_id_cat matches a tb_song_cat genre_id by value only.
	 */
	private static final String DATABASE_TABLE_CATEGORY_DETAIL = 
			"create table tb_song_cat_detail (idgen integer primary key AUTOINCREMENT, genre_id_cat int, genre_id int, genre_name varchar(100));";

	private static final String DATABASE_TABLE_HISTORY_SEARCH = 
			"create table tb_history_search (search_id INTEGER PRIMARY KEY AUTOINCREMENT, search_query VARCHAR(100));";
	
	private static final String DATABASE_NAME = "melon_db";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on existing installs, with the stored
	 * version as oldVersion; fresh installs go straight to onCreate at this version.
	 */
	private static final int DATABASE_VERSION = 8;
	private static TodoDatabaseHelper mInstance = null;
	
	
	/**
	 * Creates the helper lazily on the first call and returns that same object afterwards. Using
	 * the application context keeps the helper from holding on to a caller's Activity.
	 */
	public static TodoDatabaseHelper getInstance(Context ctx) {

		if (mInstance == null) {
			mInstance = new TodoDatabaseHelper(ctx.getApplicationContext());
		}
		return mInstance;
	}
	
	public TodoDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Runs once, on a database that has no schema yet. It must create every table the default
	 * upgrade branch drops, because that branch rebuilds the schema by calling this method.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		Timber.i("onCreate SQLiteDatabase: %s", db);
		db.execSQL(DATABASE_TABLE_SONG);
		db.execSQL(DATABASE_TABLE_SONG_DOWNLOAD);
		db.execSQL(DATABASE_TABLE_SONG_PLAYING);
		db.execSQL(DATABASE_TABLE_SONG_NOW_PLAYING);
		db.execSQL(DATABASE_TABLE_USER);
		db.execSQL(DATABASE_TABLE_PLAYLIST);
		db.execSQL(DATABASE_TABLE_PLAYLIST_DETAIL);
		db.execSQL(DATABASE_TABLE_SETTING);
		db.execSQL(DATABASE_TABLE_FAVORITE);
		db.execSQL(DATABASE_TABLE_TOP100);
		db.execSQL(DATABASE_TABLE_STREAMING);
		db.execSQL(DATABASE_TABLE_GENRE_NEW);
		db.execSQL(DATABASE_TABLE_GENRE);
		db.execSQL(DATABASE_TABLE_CATEGORY);
		db.execSQL(DATABASE_TABLE_CATEGORY_DETAIL);
		db.execSQL(DATABASE_TABLE_HISTORY_SEARCH);
		// The promo schema lives in TablePromo, which the version 5 upgrade step also calls.
		TablePromo.onCreate(db);
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Timber.i("Upgrading database from version %d to %d", oldVersion, newVersion);
        if (newVersion > oldVersion) {
			// Case 5 falls through into case 6; the other cases end with break. Coming from
			// 5 creates promo and then runs the step for 6. Coming from 6 rebuilds the two playing
			// tables and loses their rows. Every other stored version, 7 included, drops the tables
			// and rebuilds everything.
			switch (oldVersion) {
			case 5:
		        TablePromo.onCreate(db);
		        // falls through
			case 6:
				db.execSQL("DROP TABLE IF EXISTS tb_song_playing");
				db.execSQL("DROP TABLE IF EXISTS tb_song_now_playing");
				db.execSQL(DATABASE_TABLE_SONG_PLAYING);
				db.execSQL(DATABASE_TABLE_SONG_NOW_PLAYING);
				// The version 5 and 6 paths end here, so every table other than promo and the two
				// playing tables keeps its rows.
				break;
			default:
				Timber.i("Unknown version %d Creating new database." , oldVersion);
				// Every table that onCreate builds is dropped first, because its plain create
				// table statements would fail on a table that already exists. For example, coming
				// from version 3 loses all data, and the schema is rebuilt at the current version.
				db.execSQL("DROP TABLE IF EXISTS tb_song");
				db.execSQL("DROP TABLE IF EXISTS tb_song_download");
				db.execSQL("DROP TABLE IF EXISTS tb_song_playing");
				db.execSQL("DROP TABLE IF EXISTS tb_song_now_playing");
				db.execSQL("DROP TABLE IF EXISTS tb_user");
				db.execSQL("DROP TABLE IF EXISTS tb_playlist");
				db.execSQL("DROP TABLE IF EXISTS tb_playlist_detail");
				db.execSQL("DROP TABLE IF EXISTS tb_setting");
				db.execSQL("DROP TABLE IF EXISTS tb_song_favorite");
				db.execSQL("DROP TABLE IF EXISTS tb_song_top100");
				db.execSQL("DROP TABLE IF EXISTS tb_song_streaming");
				db.execSQL("DROP TABLE IF EXISTS tb_song_genre_new");
				db.execSQL("DROP TABLE IF EXISTS tb_song_genre");
				db.execSQL("DROP TABLE IF EXISTS tb_song_cat");
				db.execSQL("DROP TABLE IF EXISTS tb_song_cat_detail");
				db.execSQL("DROP TABLE IF EXISTS tb_history_search");
				db.execSQL("DROP TABLE IF EXISTS promo");
				onCreate(db);
				break;
			}
        } else {
        	// When newVersion is not above oldVersion, the schema is left unchanged and this log
        	// line is the only effect.
        	Timber.i("Don't know how to downgrade. Will not touch database and hope they are compatible.");
        }
	}

}
