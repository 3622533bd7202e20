package com.torrira.melon.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.Calendar;

import timber.log.Timber;

/**
 * Each method runs its statements one by one with no transaction, so the check-then-insert methods
 * issue a query and a separate insert.
 */
public class TodoDbAdapter {
	/**
	 * Null until open() runs; any query or write before that fails with a NullPointerException.
	 */
	private SQLiteDatabase database;
	/**
	 * Kept so close() can close the same helper that open() obtained.
	 */
	private TodoDatabaseHelper dbHelper;

	private Context context;

	public TodoDbAdapter(Context context) {
		this.context = context;
	}

	public TodoDbAdapter open() throws SQLException {
		dbHelper = TodoDatabaseHelper.getInstance(context);
		database = dbHelper.getWritableDatabase();
		return this;
	}

	/**
	 * Closes the helper rather than the database field; the adapter must be opened again before
	 * further use.
	 */
	public void close() {
		dbHelper.close();
	}

	/*
	 * Add a song, or update its user when it already exists
	 */
	public long addSong(int song_id, String song_name, int artist_id, String artist_name, int genre_id, String genre, int album_id, String album_name, int play_time, int download_status,
			String textlyric, int user_id) {
		// The 12-argument builder already sets user_id, so the same map serves both the insert and
		// the update branch.
		ContentValues initialValues = this.createContentValues(song_id, song_name, artist_id, artist_name, genre_id, genre, album_id, album_name, play_time, download_status, textlyric, user_id);

		long _identifier = 0;
		
		// Looks up an existing row by song_id with DISTINCT so at most one id comes back. For
		// song_id 42 the selection text is "song_id=42".
		Cursor mCursor = database.query(true, "tb_song", new String[] { "song_id" }, "song_id=" + song_id, null, null, null, null, null);

		if (mCursor != null) {
			if (mCursor.moveToFirst()) {
				// The cursor was filtered on the same id, so a first row means the song is already
				// stored.
				if (mCursor.getInt(0) == song_id) {
					Timber.d( "Duplicate song detected : %d", mCursor.getInt(0));
					initialValues.put("user_id", user_id);
					// Overwrites every column of the stored song, not just user_id, with the new
					// values. In this branch _identifier stays 0, so callers get 0 for an update
					// and a row id (or -1 on insert error) for a new song.
					database.update("tb_song", initialValues, "song_id = " + song_id, null);
					mCursor.close();
				} else {
					mCursor.close();
					// Only reached if the stored id differs from song_id, which the filtered query
					// above does not return.
					_identifier = database.insert("tb_song", null, initialValues);
				}
			} else {
				mCursor.close();
				_identifier = database.insert("tb_song", null, initialValues);
			}
		} else {
			// A null cursor is treated like an empty one and the song is inserted.
			_identifier = database.insert("tb_song", null, initialValues);
		}

		return _identifier;
	}

	/**
	 * Adds a song to the now-playing table unless one with that song_id already exists; an
	 * existing row is left unchanged and 0 is returned.
	 */
	public long addNowPLaying(int song_id, String song_name, int artist_id, String artist_name, int genre_id, String genre, int album_id, String album_name, int play_time, int download_status,
			String textlyric, int user_id, int is_stream, String sell_stream_yn, String sell_drm_yn) {
		// The 15-argument builder adds is_stream and the two sell flags to the base song columns.
		ContentValues initialValues = this.createContentValues(song_id, song_name, artist_id, artist_name, genre_id, genre, album_id, album_name, play_time, download_status, textlyric, user_id, is_stream, sell_stream_yn, sell_drm_yn);

		long _identifier = 0;

		Cursor mCursor = database.query(true, "tb_song_now_playing", new String[] { "song_id" }, "song_id=" + song_id, null, null, null, null, null);

		if (mCursor != null) {
			if (mCursor.moveToFirst()) {
				// The existing row blocks the insert only when its song_id is above 0. For song_id
				// 0, a stored row reads back 0, so a second row is inserted anyway.
				if (mCursor.getInt(0) > 0) {
					mCursor.close();
				} else {
					mCursor.close();
					_identifier = database.insert("tb_song_now_playing", null, initialValues);
				}
			} else {
				mCursor.close();
				_identifier = database.insert("tb_song_now_playing", null, initialValues);
			}
		} else {
			_identifier = database.insert("tb_song_now_playing", null, initialValues);
		}

		// 0 means an existing row blocked the insert, -1 means insert failed, and any other value
		// is the new row id.
		return _identifier;
	}

	/**
	 * Queues a song for download; like addNowPLaying, a stored row with a positive song_id blocks
	 * the insert and 0 is returned.
	 */
	public long addSongDownload(int song_id, String song_name, int artist_id, String artist_name, int genre_id, String genre, int album_id, String album_name, int play_time, int download_status,
			String textlyric, int user_id, String slf_path, String message) {
		// Builds the song columns plus slf_path and message, which only the download table
		// receives.
		ContentValues initialValues = this.createContentValuesDownload(song_id, song_name, artist_id, artist_name, genre_id, genre, album_id, album_name, play_time, download_status, textlyric, user_id, slf_path,
				message);

		long _identifier = 0;

		Cursor mCursor = database.query(true, "tb_song_download", new String[] { "song_id" }, "song_id=" + song_id, null, null, null, null, null);

		if (mCursor != null) {
			if (mCursor.moveToFirst()) {
				if (mCursor.getInt(0) > 0) {
					mCursor.close();
				} else {
					mCursor.close();
					_identifier = database.insert("tb_song_download", null, initialValues);
				}
			} else {
				mCursor.close();
				_identifier = database.insert("tb_song_download", null, initialValues);
			}
		} else {
			_identifier = database.insert("tb_song_download", null, initialValues);
		}

		return _identifier;
	}

	/**
	 * Inserts with no duplicate check, so each call adds another queue row even for a song already
	 * queued. The 13-argument call resolves to the builder whose eleventh parameter is int pos,
	 * not the textlyric overload.
	 */
	public long addPlaying(int song_id, String song_name, int artist_id, String artist_name, int genre_id, String genre, int album_id, String album_name, int play_time, int download_status, int pos, String sell_stream_yn, String sell_drm_yn) {
		ContentValues initialValues = this.createContentValues(song_id, song_name, artist_id, artist_name, genre_id, genre, album_id, album_name, play_time, download_status, pos, sell_stream_yn, sell_drm_yn);

		return database.insert("tb_song_playing", null, initialValues);

	}
	
	/**
	 * Runs the same insert into tb_song_playing as addPlaying, with the same arguments and
	 * builder.
	 */
	public long createPlaying(int song_id, String song_name, int artist_id, String artist_name, int genre_id, String genre, int album_id, String album_name, int play_time, int download_status, int pos, String sell_stream_yn, String sell_drm_yn) {
		ContentValues initialValues = this.createContentValues(song_id, song_name, artist_id, artist_name, genre_id, genre, album_id, album_name, play_time, download_status, pos, sell_stream_yn, sell_drm_yn);

		return database.insert("tb_song_playing", null, initialValues);

	}

	/**
	 * Inserts one streamed song with no duplicate check; play_date is only filled later by
	 * updatePlayStreaming.
	 */
	public long addStreaming(int song_id, String song_name, int artist_id, String artist_name, int genre_id, String genre, int album_id, String album_name, int play_time, String text_lyric, int pos) {
		ContentValues initialValues = this.createContentValuesStreaming(song_id, song_name, artist_id, artist_name, genre_id, genre, album_id, album_name, play_time, text_lyric, pos);

		return database.insert("tb_song_streaming", null, initialValues);

	}

	// Delete All Streaming
	public boolean deleteAllStreaming() {
		// Like every delete here, returns true only when at least one row was removed, so clearing
		// an empty table returns false.
		return database.delete("tb_song_streaming", null, null) > 0;
	}

	// Delete Now Playing
	public boolean deleteNowPlaying() {
		return database.delete("tb_song_now_playing", null, null) > 0;
	}

	/**
	 * Update the download.
	 */
	public boolean updateDownload(int rowId, int download_status) {
		// Also writes song_id back with its own value. Returns false when no download row has that
		// song_id.
		ContentValues updateValues = this.createContentValues(rowId, download_status);
		return database.update("tb_song_download", updateValues, "song_id=" + rowId, null) > 0;
	}

	/**
	 * Sets play_count to the value given, without adding to it, and stamps play_date with the
	 * current local time; fetchLatestPlay sorts on that stamp.
	 */
	public boolean updatePlayCount(int rowId, int play_count) {
		ContentValues updateValues = this.createContentValuesCount(rowId, play_count);
		return database.update("tb_song", updateValues, "song_id=" + rowId, null) > 0;
	}

	/**
	 * Only stamps play_date on the streamed row, which fetchLatestStreaming sorts on.
	 */
	public boolean updatePlayStreaming(int rowId) {
		ContentValues updateValues = this.createContentValuesUpdateStreaming(rowId);
		return database.update("tb_song_streaming", updateValues, "song_id=" + rowId, null) > 0;
	}

	/*
	 * Delete the song with the given id
	 */
	public boolean deleteSong(int rowId) {
		return database.delete("tb_song", "song_id=" + rowId, null) > 0;
	}

	/*
	 * Delete the download with the given song id
	 */
	public boolean deleteSongDownload(int rowId) {
		return database.delete("tb_song_download", "song_id=" + rowId, null) > 0;
	}

	/*
	 * Delete All Download
	 */
	public boolean deleteAllSongDownload() {
		return database.delete("tb_song_download", null, null) > 0;
	}

	// Delete Playing
	public boolean deleteAllPlaying() {
		return database.delete("tb_song_playing", null, null) > 0;
	}

	/**
	 * Removes every library song whatever its download_status or user.
	 */
	public boolean deleteAllSong() {
		return database.delete("tb_song", null, null) > 0;
	}

	/**
	 * Clears tbContentType, which the by-user queries join on SongID to find '.mp3' songs.
	 */
	public boolean deleteAllSongType() {
		return database.delete("tbContentType", null, null) > 0;
	}

	/**
	 * Only finished downloads (download_status=1), oldest create_date first. The cursor is not
	 * moved, so callers start from before the first row.
	 */
	public Cursor fetchAllSong() {
		return database.query("tb_song", new String[] { "song_id", "song_name", "artist_id", "artist_name",
				"genre_id", "genre", "album_id", "album_name", "play_time", "download_status",
				"create_date", "textlyric", "textlyric" }, "download_status=1", null, null, null, "create_date");
	}

	/**
	 * Same rows and columns as fetchAllSong, sorted by song_name instead of create_date.
	 */
	public Cursor fetchAllSongAsc() {
		return database.query("tb_song", new String[] { "song_id", "song_name", "artist_id", "artist_name",
				"genre_id", "genre", "album_id", "album_name", "play_time", "download_status",
				"create_date", "textlyric", "textlyric" }, "download_status=1", null, null, null, "song_name");
	}

	/**
	 * The playing queue in pos order, limited to rows whose download_status is 1.
	 */
	public Cursor fetchAllPlaying() {
		return database.query("tb_song_playing", new String[] { "song_id", "song_name", "artist_id", "artist_name",
				"genre_id", "genre", "album_id", "album_name", "play_time", "download_status",
				"create_date", "pos", "sell_stream_yn", "sell_drm_yn" }, "download_status=1", null, null, null, "pos");
	}
	
	/**
	 * Picks queue rows by position and ignores download_status, unlike fetchAllPlaying.
	 */
	public Cursor fetchPlaying(int pos) {
		return database.query("tb_song_playing", new String[] { "song_id", "song_name", "artist_id", "artist_name",
				"genre_id", "genre", "album_id", "album_name", "play_time", "download_status",
				"create_date", "pos", "sell_stream_yn" }, "pos = " + pos, null, null, null, "pos");
	}

	/**
	 * All streamed songs by pos, including play_date for display or sorting.
	 */
	public Cursor fetchAllStreaming() {
		return database.query("tb_song_streaming", new String[] { "song_id", "song_name",
				"artist_id", "artist_name", "genre_id", "genre",
				"album_id", "album_name", "play_time", "text_lyric", "pos",
				"play_date" }, null, null, null, null, "pos");
	}

	/**
	 * The single oldest pending download (download_status=0), chosen by create_date with limit
	 * "1", is the next one to process; an empty cursor means nothing is pending.
	 */
	public Cursor fetchAllSongProgress() {
		return database.query("tb_song_download", new String[] { "song_id", "song_name",
				"artist_id", "artist_name", "genre_id", "genre", "album_id",
				"album_name", "play_time", "download_status", "create_date",
				"textlyric", "textlyric", "slf_path", "message" }, "download_status=0", null, null, null, "create_date", "1");
	}

	/**
	 * Every download row, pending or not, oldest first.
	 */
	public Cursor fetchAllSongProgressQue() {
		return database.query("tb_song_download", new String[] { "song_id", "song_name",
				"artist_id", "artist_name", "genre_id", "genre", "album_id",
				"album_name", "play_time", "download_status", "create_date",
				"textlyric", "textlyric", "slf_path", "message" }, null, null, null, null,
				"create_date");
	}

	/**
	 * Same columns as fetchAllSong for one song_id, with no download_status filter and the cursor
	 * left before the first row.
	 */
	public Cursor fetchAllSongBySong(int rowId) {
		return database.query("tb_song", new String[] { "song_id", "song_name", "artist_id", "artist_name",
				"genre_id", "genre", "album_id", "album_name", "play_time", "download_status",
				"create_date", "textlyric", "textlyric" },
				"song_id=" + rowId, null, null, null, null, null);
	}

	/**
	 * Runs the same delete as deleteSongDownload, with spaces around the equals sign.
	 */
	public boolean deleteSongProggress(int song_id) {
		return database.delete("tb_song_download", "song_id = " + song_id, null) > 0;
	}

	public Cursor fetchAllArtist() {
		// Each distinct artist id and name pair among downloaded songs, by name; one artist id
		// with two spellings gives two rows.
		return database.rawQuery("SELECT DISTINCT artist_id,artist_name FROM tb_song WHERE download_status=1 ORDER BY artist_name ASC", null);
	}

	public Cursor fetchAllArtistByUserId(String user_id) {
		// The inner UNION merges songs that have a '.mp3' row in tbContentType, whatever their
		// user or status, with this user's downloaded songs, and drops duplicate rows. The outer
		// DISTINCT then keeps one row per artist id and name.
		String selectQuery = "SELECT DISTINCT artist_id, artist_name FROM " + "  (     SELECT tb_song.[song_id], tb_song.[song_name], tb_song.[artist_id], tb_song.[artist_name], tb_song.[genre_id], tb_song.[genre], tb_song.[album_id], tb_song.[album_name], "
				+ "tb_song.[play_time], tb_song.[download_status], tb_song.[create_date], tb_song.[play_count], tb_song.[textlyric]" + "       FROM tb_song" + "       LEFT JOIN tbContentType ON tb_song.[song_id] = tbContentType.[SongID]"
				+ "      WHERE tbContentType.[ContentType] = '.mp3'" + "      UNION" + "     SELECT song_id, song_name, artist_id, artist_name, genre_id, genre, album_id, album_name, play_time, download_status, create_date, play_count, textlyric"
				+ "       FROM tb_song" + "      WHERE user_id = ?" + "        AND download_status = 1" + "  )" + "  ORDER BY artist_name ASC ";
		// user_id is bound to the single ? placeholder, so the text is passed as a value, not
		// spliced into the SQL.
		return database.rawQuery(selectQuery, new String[] { String.valueOf(user_id) });
	}

	/**
	 * Unlike fetchAllArtist, includes songs of every download_status and applies no order.
	 */
	public Cursor getAllArtist() {
		return database.rawQuery("SELECT DISTINCT artist_id, artist_name FROM tb_song", null);
	}

	public Cursor fetchAllAlbum() {
		return database.rawQuery("SELECT DISTINCT album_id,album_name FROM tb_song WHERE download_status=1 ORDER BY album_name ASC", null);
	}

	public Cursor fetchAllAlbumByUserId(String user_id) {
		// Same union of '.mp3' songs and the user's downloaded songs as fetchAllArtistByUserId,
		// reduced to album pairs and sorted by album_name.
		String selectQuery = "SELECT DISTINCT album_id, album_name FROM " + "  (     SELECT tb_song.[song_id], tb_song.[song_name], tb_song.[artist_id], tb_song.[artist_name], tb_song.[genre_id], tb_song.[genre], tb_song.[album_id], tb_song.[album_name], "
				+ "tb_song.[play_time], tb_song.[download_status], tb_song.[create_date], tb_song.[play_count], tb_song.[textlyric]" + "       FROM tb_song" + "       LEFT JOIN tbContentType ON tb_song.[song_id] = tbContentType.[SongID]"
				+ "      WHERE tbContentType.[ContentType] = '.mp3'" + "      UNION" + "     SELECT song_id, song_name, artist_id, artist_name, genre_id, genre, album_id, album_name, play_time, download_status, create_date, play_count, textlyric"
				+ "       FROM tb_song" + "      WHERE user_id = ?" + "        AND download_status = 1" + "  )" + "  ORDER BY album_name ASC ";
		return database.rawQuery(selectQuery, new String[] { String.valueOf(user_id) });
	}

	public Cursor getAllAlbum() {
		return database.rawQuery("SELECT DISTINCT album_id, album_name FROM tb_song", null);
	}

	public Cursor fetchAllGenre() {
		// Returns genre ids only; getAllGenre also returns names but without the download_status
		// filter.
		return database.rawQuery("SELECT DISTINCT genre_id FROM tb_song WHERE download_status=1", null);
	}

	public Cursor getAllGenre() {
		return database.rawQuery("SELECT DISTINCT genre_id, genre FROM tb_song", null);
	}

	/*
	 * Return a Cursor positioned at the song that matches the given id
	 */
	public Cursor fetchSong(int rowId) throws SQLException {
		// The cursor is moved to its first row; if no song matches, moveToFirst returns false and
		// the cursor stays empty, so callers should check getCount before reading. The same holds
		// for each reader below that calls moveToFirst.
		Cursor mCursor = database.query("tb_song", new String[] { "song_id", "song_name", "artist_id", "artist_name",
				"genre_id", "genre", "album_id", "album_name", "play_time", "download_status",
				"create_date", "play_count", "textlyric", "user_id" }, "song_id=" + rowId, null, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	/**
	 * Reads the streaming copy of a song, whose lyric column is text_lyric rather than textlyric.
	 */
	public Cursor fetchSongStreaming(int rowId) throws SQLException {
		Cursor mCursor = database.query("tb_song_streaming", new String[] { "song_id", "song_name",
				"artist_id", "artist_name", "genre_id", "genre",
				"album_id", "album_name", "play_time", "text_lyric",
				"pos" }, "song_id=" + rowId, null, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	public Cursor fetchSongByArtist(int rowId) throws SQLException {
		// Selection for artist 7 becomes "artist_id=7 and download_status=1", oldest songs first.
		Cursor mCursor = database.query("tb_song", new String[] { "song_id", "song_name", "artist_id", "artist_name",
				"genre_id", "genre", "album_id", "album_name", "play_time", "download_status",
				"create_date", "play_count", "textlyric" }, "artist_id=" + rowId + " and "
				+ "download_status=1", null, null, null, "create_date");
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	public Cursor fetchAlbumByArtist(int artist_id) throws SQLException {
		// The single column string lists three names, and the grouping by album_name returns one
		// row per album title for this artist, sorted by that title; any download_status is
		// included.
		Cursor mCursor = database.query("tb_song", new String[] { "album_id, album_name, artist_id" }, "artist_id=" + artist_id, null, "album_name", null, "album_name");
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	public Cursor fetchSongByGenre(int rowId) throws SQLException {
		Cursor mCursor = database.query("tb_song", new String[] { "song_id", "song_name", "artist_id", "artist_name",
				"genre_id", "genre", "album_id", "album_name", "play_time", "download_status",
				"create_date", "play_count", "textlyric" }, "genre_id=" + rowId + " and "
				+ "download_status=1", null, null, null, "create_date");
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	public Cursor fetchLatest() throws SQLException {
		// The 20 most recently added downloaded songs, newest first.
		Cursor mCursor = database.query("tb_song", new String[] { "song_id", "song_name", "artist_id", "artist_name",
				"genre_id", "genre", "album_id", "album_name", "play_time", "download_status",
				"create_date", "play_count", "textlyric" }, "download_status=1", null, null, null,
				"create_date desc", "20");
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	public Cursor fetchTop() throws SQLException {
		// The 20 most played downloaded songs; songs never played (play_count 0) are left out.
		Cursor mCursor = database.query("tb_song", new String[] { "song_id", "song_name", "artist_id", "artist_name",
				"genre_id", "genre", "album_id", "album_name", "play_time", "download_status",
				"create_date", "play_count", "textlyric" }, "download_status=1 AND play_count>0", null, null, null, "play_count desc", "20");
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	public Cursor fetchLatestPlay() throws SQLException {
		// Same filter as fetchTop, but ordered by play_date, the stamp updatePlayCount writes, so
		// the 20 songs played most recently come first.
		Cursor mCursor = database.query("tb_song", new String[] { "song_id", "song_name", "artist_id", "artist_name",
				"genre_id", "genre", "album_id", "album_name", "play_time", "download_status",
				"create_date", "play_count", "textlyric" }, "download_status=1 AND play_count>0", null, null, null, "play_date desc", "20");
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	public Cursor fetchNowPlaying() throws SQLException {
		// Returns every now-playing row with no order; addNowPLaying keeps song_ids unique when
		// they are positive.
		Cursor mCursor = database.query("tb_song_now_playing", new String[] { "song_id", "song_name", "artist_id",
				"artist_name", "genre_id", "genre", "album_id", "album_name", "play_time",
				"download_status", "create_date", "play_count", "textlyric", "is_stream",
				"sell_stream_yn", "sell_drm_yn" }, null, null, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	public Cursor fetchLatestStreaming() throws SQLException {
		// The 20 streamed songs with the latest play_date, as set by updatePlayStreaming.
		Cursor mCursor = database.query("tb_song_streaming", new String[] { "song_id", "song_name",
				"artist_id", "artist_name", "genre_id", "genre",
				"album_id", "album_name", "play_time", "text_lyric" }, null, null, null, null,
				"play_date desc", "20");
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	public Cursor fetchSongByAlbum(int rowId) throws SQLException {
		Cursor mCursor = database.query("tb_song", new String[] { "song_id", "song_name", "artist_id", "artist_name",
				"genre_id", "genre", "album_id", "album_name", "play_time", "download_status",
				"create_date", "play_count", "textlyric" }, "album_id=" + rowId + " and "
				+ "download_status=1", null, null, null, "create_date");
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	public Cursor fetchSongByArtistAlbum(int album_id, int artist_id) throws SQLException {
		// The three values are bound as arguments, so download_status is compared with the bound
		// string "1".
		final String MY_QUERY = "album_id = ? AND artist_id = ? AND download_status = ?";
		String[] args = { String.valueOf(album_id), String.valueOf(artist_id), String.valueOf(1) };

		Cursor mCursor = database.query("tb_song", new String[] { "song_id", "song_name", "artist_id", "artist_name",
				"genre_id", "genre", "album_id", "album_name", "play_time", "download_status",
				"create_date", "play_count", "textlyric" }, MY_QUERY, args, null, null, "create_date");
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	/**
	 * Downloaded songs of one user only, oldest first; unlike fetchSongByUserIdAsc, this does not
	 * add '.mp3' songs.
	 */
	public Cursor fetchSongByUserId(int rowId) throws SQLException {
		Cursor mCursor = database.query("tb_song", new String[] { "song_id", "song_name", "artist_id", "artist_name",
				"genre_id", "genre", "album_id", "album_name", "play_time", "download_status",
				"create_date", "play_count", "textlyric" }, "user_id=" + rowId + " and "
				+ "download_status=1", null, null, null, "create_date");
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	public Cursor fetchSongByUserIdAsc(int user_id) throws SQLException {
		// Builds the same union as fetchAllArtistByUserId, returns every column of it and sorts by
		// song_name. Here user_id is placed in quotes inside the SQL text rather than bound.
		String selectQuery = "SELECT * FROM " + "  (     SELECT tb_song.[song_id], tb_song.[song_name], tb_song.[artist_id], tb_song.[artist_name], tb_song.[genre_id], tb_song.[genre], tb_song.[album_id], tb_song.[album_name], "
				+ "tb_song.[play_time], tb_song.[download_status], tb_song.[create_date], tb_song.[play_count], tb_song.[textlyric]" + "       FROM tb_song" + "       LEFT JOIN tbContentType ON tb_song.[song_id] = tbContentType.[SongID]"
				+ "      WHERE tbContentType.[ContentType] = '.mp3'" + "      UNION" + "     SELECT song_id, song_name, artist_id, artist_name, genre_id, genre, album_id, album_name, play_time, download_status, create_date, play_count, textlyric"
				+ "       FROM tb_song" + "      WHERE user_id = '" + user_id + "'" + "        AND download_status = 1" + "  )" + "  ORDER BY song_name ASC ";
		Cursor mCursor = database.rawQuery(selectQuery, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	/*
	 * user
	 */
	public long insertUser(int user_id, String user, String pass, int drm, int mp3, int streaming, int log, int autologin) {
		// Stores the password column exactly as passed.
		ContentValues values = new ContentValues();
		values.put("user_id", user_id);
		values.put("username", user);
		values.put("password", pass);
		values.put("drm_status", drm);
		values.put("mp3_status", mp3);
		values.put("stream_status", streaming);
		values.put("log_status", log);
		values.put("auto_login", autologin);
		return database.insert("tb_user", null, values);
	}

	/**
	 * Returns every stored user row; callers read the first row it is moved to.
	 */
	public Cursor getUser() throws SQLException {
		Cursor mCursor = database.query("tb_user", new String[] { "user_id", "username", "password",
				"drm_status", "mp3_status", "stream_status", "log_status", "auto_login" }, null, null, null, null,
				null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	public boolean deleteUser() {
		return database.delete("tb_user", null, null) > 0;
	}

	/**
	 * user_id_old selects the row and user_id is written over it, so this can change a user's key.
	 */
	public boolean updateUser(int user_id_old, int user_id, String user_name, String user_password, int drm, int mp3, int streaming, int log, int autologin) {
		ContentValues values = new ContentValues();
		values.put("user_id", user_id);
		values.put("username", user_name);
		values.put("password", user_password);
		values.put("drm_status", drm);
		values.put("mp3_status", mp3);
		values.put("stream_status", streaming);
		values.put("log_status", log);
		values.put("auto_login", autologin);
		return database.update("tb_user", values, "user_id = " + user_id_old, null) > 0;
	}

	// Update user_log
	public boolean updateUserLog(int user_id, int log) {
		// Changes only log_status and leaves the other user columns as they are.
		ContentValues values = new ContentValues();
		values.put("log_status", log);
		return database.update("tb_user", values, "user_id = " + user_id, null) > 0;
	}

	/*
	 * Playlist
	 */
	public Cursor checkPlaylistNameExist(String playlist_name) throws SQLException {
		// A name already taken yields a non-empty cursor, so callers can test getCount; matches
		// come lowest playlist_id first.
		Cursor mCursor = database.query("tb_playlist", new String[] { "playlist_name", "playlist_id" }, "playlist_name= ?",
				new String[] { String.valueOf(playlist_name) }, null, null, "playlist_id");

		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	public long createPlaylist(String field1) {
		ContentValues values = new ContentValues();
		values.put("playlist_name", field1);
		// Inserts with no uniqueness check, so callers use checkPlaylistNameExist first to avoid
		// two playlists with one name.
		return database.insert("tb_playlist", null, values);
	}

	public long addToPlaylist(int id, int song_id) {
		ContentValues values = new ContentValues();
		values.put("playlist_id", id);
		values.put("song_id", song_id);
		// Links a song to a playlist by ids; the same song can be added to one playlist more than
		// once.
		return database.insert("tb_playlist_detail", null, values);
	}

	public Cursor getAllPlaylist() throws SQLException {
		Cursor mCursor = database.query("tb_playlist", new String[] { "playlist_id", "playlist_name" }, null, null, null, null, null);

		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	public Cursor getAllPlaylistDetail(int id_playlist) throws SQLException {
		// Returns the playlist's detail rows, whose song_id values the caller can pass to getSong
		// for full details.
		Cursor mCursor = database.query("tb_playlist_detail", new String[] { "playlist_detail_id",
				"playlist_id", "song_id" }, "playlist_id=" + id_playlist, null, null, null, null,
				null);

		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	public Cursor getSong(int id_song) throws SQLException {
		// Looks up any stored song by id regardless of download_status, with the lyric column read
		// once.
		Cursor mCursor = database.query("tb_song", new String[] { "song_id", "song_name", "artist_id", "artist_name",
				"genre_id", "genre", "album_id", "album_name", "play_time", "download_status",
				"create_date", "textlyric" },
				"song_id=" + id_song, null, null, null, null, null);

		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	/*
	 * Update the playlist.
	 */
	public boolean updatePlaylist(int id, String name) {
		ContentValues values = new ContentValues();
		// Writes playlist_id back with its own value, so only the name changes.
		values.put("playlist_id", id);
		values.put("playlist_name", name);
		return database.update("tb_playlist", values, "playlist_id = " + id, null) > 0;
	}

	/*
	 * Delete Data
	 */
	public boolean deletePlaylist(int id) {
		// Removes only the tb_playlist row; its rows in tb_playlist_detail stay.
		return database.delete("tb_playlist", "playlist_id = " + id, null) > 0;
	}

	public boolean deletePlaylistSong(int id, int id_sub) {
		// Both ids must match, so a detail id that belongs to another playlist removes nothing and
		// returns false.
		return database.delete("tb_playlist_detail", "playlist_id = " + id + " AND " + "playlist_detail_id = " + id_sub, null) > 0;
	}

	// ////////////////////////
	// Favorite
	// ////////////////////////
	public long createFavorite(int songId, String songName, String artistName, String albumName, int playTime) {
		// Cached favorite rows hold only display fields; each call inserts a new row with no
		// duplicate check.
		ContentValues values = new ContentValues();
		values.put("song_id", songId);
		values.put("song_name", songName);
		values.put("artist_name", artistName);
		values.put("album_name", albumName);
		values.put("play_time", playTime);
		return database.insert("tb_song_favorite", null, values);
	}

	// Get All favorite
	public Cursor getFavorite() throws SQLException {
		Cursor mCursor = database.query("tb_song_favorite", new String[] { "song_id", "song_name",
				"artist_name", "album_name", "play_time" }, null, null, null, null, null, null);

		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	// Delete All favorite
	public boolean deleteFavorite() {
		return database.delete("tb_song_favorite", null, null) > 0;
	}

	// ///////////////////////////
	// Top 100
	// ///////////////////////////
	public long createTop100(int songId, String songName, String artistName, String albumName, int playTime) {
		ContentValues values = new ContentValues();
		values.put("song_id", songId);
		values.put("song_name", songName);
		values.put("artist_name", artistName);
		values.put("album_name", albumName);
		values.put("play_time", playTime);
		return database.insert("tb_song_top100", null, values);
	}

	// Get All Top100
	public Cursor getTop100() throws SQLException {
		Cursor mCursor = database.query("tb_song_top100", new String[] { "song_id", "song_name",
				"artist_name", "album_name", "play_time" }, null, null, null, null, null, null);

		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	// Delete All Top100
	public boolean deleteTop100() {
		return database.delete("tb_song_top100", null, null) > 0;
	}

	// //////////////////////////
	// Genre New
	// /////////////////////////
	public long createGenreNew(int songId, String songName, String artistName, String albumName, int genreId, int playTime) {
		// Rows carry genre_id so getGenreNew and deleteGenreNew can act on one genre at a time.
		ContentValues values = new ContentValues();
		values.put("song_id", songId);
		values.put("song_name", songName);
		values.put("artist_name", artistName);
		values.put("album_name", albumName);
		values.put("genre_id", genreId);
		values.put("play_time", playTime);
		return database.insert("tb_song_genre_new", null, values);
	}

	// Get new songs of a genre
	public Cursor getGenreNew(int genreId) throws SQLException {
		Cursor mCursor = database.query("tb_song_genre_new", new String[] { "song_id", "song_name",
				"artist_name", "album_name", "genre_id", "play_time" },
				"genre_id=" + genreId, null, null, null, null, null);

		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	// Delete new songs of a genre
	public boolean deleteGenreNew(int genreId) {
		// Clears only the given genre's rows, so other genres' cached lists remain.
		return database.delete("tb_song_genre_new", "genre_id=" + genreId, null) > 0;
	}

	// //////////////////////////
	// Genre
	// /////////////////////////
	public long createGenre(int songId, String songName, String artistName, String albumName, int genreId, int playTime) {
		// Same shape as createGenreNew, for the genre song table.
		ContentValues values = new ContentValues();
		values.put("song_id", songId);
		values.put("song_name", songName);
		values.put("artist_name", artistName);
		values.put("album_name", albumName);
		values.put("genre_id", genreId);
		values.put("play_time", playTime);
		return database.insert("tb_song_genre", null, values);
	}

	// Get songs of a genre
	public Cursor getGenre(int genreId) throws SQLException {
		Cursor mCursor = database.query("tb_song_genre", new String[] { "song_id", "song_name",
				"artist_name", "album_name", "genre_id", "play_time" },
				"genre_id=" + genreId, null, null, null, null, null);

		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	// Delete songs of a genre
	public boolean deleteGenre(int genreId) {
		return database.delete("tb_song_genre", "genre_id=" + genreId, null) > 0;
	}

	// /////////////////////////
	// Category
	// ////////////////////////
	public long createCategory(int genre_id, String genre_name) {
		// Stores one category as an id and name pair; getCategory returns them with no order.
		ContentValues values = new ContentValues();
		values.put("genre_id", genre_id);
		values.put("genre_name", genre_name);
		return database.insert("tb_song_cat", null, values);
	}

	// Get All category
	public Cursor getCategory() throws SQLException {
		Cursor mCursor = database.query("tb_song_cat", new String[] { "genre_id", "genre_name" }, null, null, null, null, null, null);

		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	// Delete All Category
	public boolean deleteCategory() {
		return database.delete("tb_song_cat", null, null) > 0;
	}

	// ///////////////////////////////
	// Category Detail
	// //////////////////////////////
	public long createCategoryDetail(int genre_id, int genre_id_cat, String genre_name) {
		// genre_id_cat ties each sub-genre to its parent category, and getCategoryDetail and
		// deleteCategoryDetail filter on it.
		ContentValues values = new ContentValues();
		values.put("genre_id_cat", genre_id_cat);
		values.put("genre_id", genre_id);
		values.put("genre_name", genre_name);
		return database.insert("tb_song_cat_detail", null, values);
	}

	// Get Category Detail of a category
	public Cursor getCategoryDetail(int genre_id_cat) throws SQLException {
		Cursor mCursor = database.query("tb_song_cat_detail", new String[] { "genre_id_cat", "genre_id", "genre_name" },
				"genre_id_cat=" + genre_id_cat, null, null, null, null, null);

		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	// Delete Category Detail of a category
	public boolean deleteCategoryDetail(int genre_id_cat) {
		return database.delete("tb_song_cat_detail", "genre_id_cat=" + genre_id_cat, null) > 0;
	}

	// ////////////////////////
	// Setting
	// ////////////////////////
	public long createSetting(int setting_id, int field1, int field2) {
		// setting_id is stored as given, but getSetting only reads the row whose setting_id is 1.
		ContentValues values = new ContentValues();
		values.put("setting_id", setting_id);
		values.put("set_limit", field1);
		values.put("set_bit", field2);
		return database.insert("tb_setting", null, values);
	}

	// Get Setting
	public Cursor getSetting() throws SQLException {
		// Returns set_limit and set_bit of setting 1; an empty cursor means createSetting has not
		// yet stored that row.
		Cursor mCursor = database.query("tb_setting", new String[] { "set_limit",
				"set_bit" }, "setting_id = 1", null, null, null, null, null);

		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	// ///////////////////////////////////
	// Update the Setting
	// //////////////////////////////////
	public boolean updateSetting(int setting_id, int field1, int field2) {
		// Returns false when no row has that setting_id; it does not create one.
		ContentValues values = new ContentValues();
		values.put("set_limit", field1);
		values.put("set_bit", field2);
		return database.update("tb_setting", values, "setting_id = " + setting_id, null) > 0;
	}

	// Update Just Limit Play
	public boolean updateLimitSetting(int setting_id, int field1) {
		// Changes only set_limit, leaving set_bit as stored.
		ContentValues values = new ContentValues();
		values.put("set_limit", field1);
		return database.update("tb_setting", values, "setting_id = " + setting_id, null) > 0;
	}

	// Update Bit Rate
	public boolean updateBitSetting(int setting_id, int field1) {
		// Changes only set_bit, leaving set_limit as stored.
		ContentValues values = new ContentValues();
		values.put("set_bit", field1);
		return database.update("tb_setting", values, "setting_id = " + setting_id, null) > 0;
	}
	
	// /////////////////////////
	// Search History
	// ////////////////////////
	
	// Delete All History
	public boolean deleteSearchHistory() {
		return database.delete("tb_history_search", null, null) > 0;
	}
	
	/**
	 * Each search adds a new row, so repeated queries are stored again.
	 */
	public long addSearchHistory(String track) {
		ContentValues values = new ContentValues();
		values.put("search_query", track);

		return database.insert("tb_history_search", null, values);
	}
	
	public Cursor fetchSearchHistory() throws SQLException {
		// Returns every stored query with no order clause.
		Cursor mCursor = database.query("tb_history_search", new String[] {"search_query"}, null, null, null, null, null, null);

		if (mCursor != null) {
			mCursor.moveToFirst();

		}
		return mCursor;
	}

	/*
	 * Needed a helper method to take all of the params and put them in a
	 * ContentValues so they might be added to the database.
	 */
	private ContentValues createContentValues(int song_id, String song_name, int artist_id, String artist_name, int genre_id, String genre, int album_id, String album_name, int play_time, int download_status,
			String textlyric, int user_id) {

		// Base song map of twelve columns; the 15-argument overload and addSong both build on it.
		ContentValues values = new ContentValues();
		values.put("song_id", song_id);
		values.put("song_name", song_name);
		values.put("artist_id", artist_id);
		values.put("artist_name", artist_name);
		values.put("genre_id", genre_id);
		values.put("genre", genre);
		values.put("album_id", album_id);
		values.put("album_name", album_name);
		values.put("play_time", play_time);
		values.put("download_status", download_status);
		values.put("textlyric", textlyric);
		values.put("user_id", user_id);
		return values;
	}

	/*
	 * Needed a helper method to take all of the params and put them in a
	 * ContentValues so they might be added to the database.
	 */
	private ContentValues createContentValues(int song_id, String song_name, int artist_id, String artist_name, int genre_id, String genre, int album_id, String album_name, int play_time, int download_status,
			String textlyric, int user_id, int is_stream, String sell_stream_yn, String sell_drm_yn) {

		// Starts from the base map, so a change to the base song columns reaches both tb_song and
		// tb_song_now_playing.
		ContentValues values = createContentValues(song_id, song_name, artist_id, artist_name, genre_id, genre, album_id, album_name, play_time, download_status, textlyric, user_id);
		values.put("is_stream", is_stream);
		values.put("sell_stream_yn", sell_stream_yn);
		values.put("sell_drm_yn", sell_drm_yn);

		return values;
	}

	/*
	 * Download
	 */
	private ContentValues createContentValuesDownload(int song_id, String song_name, int artist_id, String artist_name, int genre_id, String genre, int album_id, String album_name, int play_time, int download_status,
			String textlyric, int user_id, String slf_path, String message) {

		// Builds the same twelve song columns as the base builder on its own, then adds slf_path
		// and message.
		ContentValues values = new ContentValues();
		values.put("song_id", song_id);
		values.put("song_name", song_name);
		values.put("artist_id", artist_id);
		values.put("artist_name", artist_name);
		values.put("genre_id", genre_id);
		values.put("genre", genre);
		values.put("album_id", album_id);
		values.put("album_name", album_name);
		values.put("play_time", play_time);
		values.put("download_status", download_status);
		values.put("textlyric", textlyric);
		values.put("user_id", user_id);
		values.put("slf_path", slf_path);
		values.put("message", message);
		return values;
	}

	/*
	 * Streaming
	 */
	private ContentValues createContentValuesStreaming(int song_id, String song_name, int artist_id, String artist_name, int genre_id, String genre, int album_id, String album_name, int play_time, String text_lyric,
			int pos) {

		// The streaming table has no download_status or user_id; the lyric goes to text_lyric and
		// the queue position to pos.
		ContentValues values = new ContentValues();
		values.put("song_id", song_id);
		values.put("song_name", song_name);
		values.put("artist_id", artist_id);
		values.put("artist_name", artist_name);
		values.put("genre_id", genre_id);
		values.put("genre", genre);
		values.put("album_id", album_id);
		values.put("album_name", album_name);
		values.put("play_time", play_time);
		values.put("pos", pos);
		values.put("text_lyric", text_lyric);
		return values;
	}

	/**
	 * Create ContentValues
	 */
	private ContentValues createContentValues(int song_id, String song_name, int artist_id, String artist_name, int genre_id, String genre, int album_id, String album_name, int play_time, int download_status, int pos) {

		// Queue map: the base song fields without lyric or user, plus pos.
		ContentValues values = new ContentValues();
		values.put("song_id", song_id);
		values.put("song_name", song_name);
		values.put("artist_id", artist_id);
		values.put("artist_name", artist_name);
		values.put("genre_id", genre_id);
		values.put("genre", genre);
		values.put("album_id", album_id);
		values.put("album_name", album_name);
		values.put("play_time", play_time);
		values.put("download_status", download_status);
		values.put("pos", pos);
		return values;
	}

	/*
	 * Create Content Values for the playing queue
	 */
	private ContentValues createContentValues(int song_id, String song_name, int artist_id, String artist_name, int genre_id, String genre, int album_id, String album_name, int play_time, int download_status, int pos,
			String sell_stream_yn, String sell_drm_yn) {

		// Adds the two sell flags to the pos map; addPlaying and createPlaying use this overload.
		ContentValues values = createContentValues(song_id, song_name, artist_id, artist_name, genre_id, genre, album_id, album_name, play_time, download_status, pos);
		values.put("sell_stream_yn", sell_stream_yn);
		values.put("sell_drm_yn", sell_drm_yn);
		return values;
	}

	/**
	 * Update Progress
	 */
	private ContentValues createContentValues(int song_id, int download_status) {
		// Used by updateDownload; writes song_id back with the same value alongside the new
		// status.
		ContentValues values = new ContentValues();
		values.put("song_id", song_id);
		values.put("download_status", download_status);
		return values;
	}

	private ContentValues createContentValuesCount(int song_id, int play_count) {
		// Calendar.getInstance gives the current time in the device's default time zone, so
		// play_date is local time.
		Calendar c = Calendar.getInstance();

		int hour = c.get(Calendar.HOUR_OF_DAY);
		int min = c.get(Calendar.MINUTE);

		// Calendar.MONTH counts from 0, so 1 is added; March gives 2 + 1 = 3, padded to "03".
		String month = "" + (c.get(Calendar.MONTH) + 1);
		if (c.get(Calendar.MONTH) + 1 < 10) {
			month = "0" + (c.get(Calendar.MONTH) + 1);
		}
		// Month, day, hour, minute and second are each padded to two digits, so 9:05:07 becomes
		// "09:05:07".
		String date = "" + c.get((Calendar.DATE));
		if (c.get(Calendar.DATE) < 10) {
			date = "0" + c.get((Calendar.DATE));
		}
		String hour2 = "" + hour;
		if (hour < 10) {
			hour2 = "0" + hour;
		}
		String min2 = "" + min;

		if (min < 10) {
			min2 = "0" + min;
		}
		String sec2 = "" + c.get(Calendar.SECOND);

		if (c.get(Calendar.SECOND) < 10) {
			sec2 = "0" + c.get(Calendar.SECOND);
		}

		ContentValues values = new ContentValues();
		values.put("song_id", song_id);
		values.put("play_count", play_count);
		// The stamp is year-month-day hour:minute:second.millis, as in "2000-03-04 09:05:07.250".
		// Only month through second are padded; the year and milliseconds are appended as Calendar
		// returns them.
		values.put("play_date", c.get(Calendar.YEAR) + "-" + month + "-" + date + " " + hour2 + ":" + min2 + ":" + sec2 + "." + c.get((Calendar.MILLISECOND)));
		return values;
	}

	/**
	 * Builds the same local-time stamp as createContentValuesCount, without a play count, for the
	 * streaming table.
	 */
	private ContentValues createContentValuesUpdateStreaming(int song_id) {
		Calendar c = Calendar.getInstance();

		int hour = c.get(Calendar.HOUR_OF_DAY);
		int min = c.get(Calendar.MINUTE);

		String month = "" + (c.get(Calendar.MONTH) + 1);
		// Adds 1 to the zero-based month and pads below 10, as in the play-count stamp.
		if (c.get(Calendar.MONTH) + 1 < 10) {
			month = "0" + (c.get(Calendar.MONTH) + 1);
		}
		String date = "" + c.get((Calendar.DATE));
		if (c.get(Calendar.DATE) < 10) {
			date = "0" + c.get((Calendar.DATE));
		}
		String hour2 = "" + hour;
		if (hour < 10) {
			hour2 = "0" + hour;
		}
		String min2 = "" + min;

		if (min < 10) {
			min2 = "0" + min;
		}
		String sec2 = "" + c.get(Calendar.SECOND);

		if (c.get(Calendar.SECOND) < 10) {
			sec2 = "0" + c.get(Calendar.SECOND);
		}

		ContentValues values = new ContentValues();
		values.put("song_id", song_id);
		// Same pattern as the play-count stamp: padded month to second, with the millisecond value
		// appended as Calendar returns it.
		values.put("play_date", c.get(Calendar.YEAR) + "-" + month + "-" + date + " " + hour2 + ":" + min2 + ":"
				+ sec2 + "." + c.get((Calendar.MILLISECOND)));
		return values;
	}
}
