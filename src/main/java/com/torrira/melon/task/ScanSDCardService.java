/*
 * Scans the download directory for .mp3 and .dcf files and records each one as a song row in the
 * local database, posting a start event before the scan and a finish event after it on the
 * EventBus. It first loads artist, album and genre id-to-name maps from the database, and every
 * later step shares these maps and adds to them as new names appear. A file whose name starts with
 * a number above 999000 followed by a dash is resolved through a blocking network lookup, and only
 * when InternetChecking.isOnline() returns true. Every other file takes its details from mp3 tags
 * or from the text lines of a .dcf file, with new ids cut from the current time. insertSong skips
 * any song whose id or name is already stored.
 */
package com.torrira.melon.task;

import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.torrira.melon.TorriRaApp;
import com.torrira.melon.bean.SongScanModel;
import com.torrira.melon.db.TodoDbAdapter;
import com.torrira.melon.event.ScanSDCardServiceEvent;
import com.torrira.melon.fermyth.db.DatabaseFunction;
import com.torrira.melon.network.MelonRequestManager;
import com.torrira.melon.network.RequestErrorHelper;
import com.torrira.melon.network.result.DataList;
import com.torrira.melon.util.Defines;
import com.torrira.melon.util.FilenameFilterManager;
import com.torrira.melon.util.IOUtils;
import com.torrira.melon.util.MetadataUtil;

import de.greenrobot.event.EventBus;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import timber.log.Timber;

public class ScanSDCardService extends WakefulIntentService {

	private static final String TAG = "ScanSDCardService";

	/**
	 * Seconds that getSongDetailSync waits for one network reply before it gives up and returns
	 * null.
	 */
	private static int REQUEST_TIMEOUT = 10;

	/**
	 * Id-to-name caches. Lookups by name scan every entry without breaking, so when two ids share
	 * a name, the last one in HashMap iteration order wins.
	 */
	private HashMap<Integer, String> artistMap = new HashMap<Integer, String>();
	private HashMap<Integer, String> genreMap = new HashMap<Integer, String>();
	private HashMap<Integer, String> albumMap = new HashMap<Integer, String>();

	public ScanSDCardService() {
		super(TAG);
	}

	@Override
	protected void doWakefulWork(Intent intent) {
		Timber.d("onHandleIntent");
		// STATUS_START is posted here and STATUS_FINISH at the end of startScan on the same
		// thread, so listeners always see them in that order.
		ScanSDCardServiceEvent event = new ScanSDCardServiceEvent();
		event.status = ScanSDCardServiceEvent.STATUS_START;
		EventBus.getDefault().post(event);
		startScan();
	}

	/**
	 * Reads column 0 as the integer id and column 1 as the name from each table. moveToFirst
	 * returning false on an empty table leaves that map unchanged. The puts add to the maps and
	 * never clear them.
	 */
	private void setupData() {
		TodoDbAdapter mDbHelper = new TodoDbAdapter(getApplicationContext());
		mDbHelper.open();
		
		Cursor c = mDbHelper.getAllArtist();
		if (c.moveToFirst()) {
			do {
				int key = c.getInt(0);
				String value = c.getString(1);
				artistMap.put(key, value);
			}while (c.moveToNext());
		}
		// Each cursor is closed before c is reused for the next query, and the adapter is closed
		// only after all three.
		c.close();
		
		c = mDbHelper.getAllAlbum();
		if (c.moveToFirst()) {
			do {
				int key = c.getInt(0);
				String value = c.getString(1);
				albumMap.put(key, value);
			}while (c.moveToNext());
		}
		c.close();
		
		c = mDbHelper.getAllGenre();
		if (c.moveToFirst()) {
			do {
				int key = c.getInt(0);
				String value = c.getString(1);
				genreMap.put(key, value);
			}while (c.moveToNext());
		}
		c.close();
		mDbHelper.close();
		
		printMap(artistMap);
		printMap(albumMap);
		printMap(genreMap);
	}
	
	/**
	 * Logs one line per entry, so the output grows with the size of each table.
	 */
	private void printMap(HashMap<Integer,String> map){
		Timber.d("======================================================");
		for (Map.Entry<Integer, String> entry : map.entrySet()) {
			int key = entry.getKey();
			String value = entry.getValue();
			Timber.d("Key : %d ,Value : %s",key,value);
		}
		Timber.d("======================================================");
	}
	
	public void startScan() {

		// Must run before any name lookup so that files reuse stored ids instead of minting new
		// ones.
		setupData();

		File melonDownloadPath = new File(Defines.MELON_DOWNLOAD_PATH);
		// scan for melon mp3 and dcf files
		ArrayList<SongScanModel> melonAndroidFiles = new ArrayList<SongScanModel>();
		// Network-resolved files go to melonAndroidFiles; everything else goes here and is
		// resolved from the file itself.
		ArrayList<SongScanModel> melonPCFiles = new ArrayList<SongScanModel>();

		if (melonDownloadPath.exists()) {
			FilenameFilter filter = new MelonSongFilenameFilter();
			// listFiles returns null when the path is not a directory or cannot be read. Both that
			// case and an empty array fall to the "empty" log.
			File[] files = melonDownloadPath.listFiles(filter);
			if (files != null && files.length > 0) {
				for (File file : files) {
					// Subdirectories are logged and not descended into; only top-level files are
					// scanned.
					if (file.isFile()) {
						String fileName = file.getName();
						// Example: "1234567-Title.mp3" has prefix 1234567 > 999000 and goes to the
						// network list; "12-Title.mp3" and "Title.mp3" go to the local list.
						if (isMelonFile(fileName)) {
							// this is melon android file
							Timber.d("%s is Melon Android File", fileName);
							String fileExtension = getExtension(fileName);
							if (!TextUtils.isEmpty(fileExtension)) {
								int songId = getSongIdFromFileName(fileName);
								if (songId != -1) {
									SongScanModel model = new SongScanModel();
									model.filePath = file.getAbsolutePath();
									model.songType = SongScanModel.SongScanModelType.MELON_ANDROID_FILE;
									model.fileExtension = fileExtension;
									model.songId = songId;
									melonAndroidFiles.add(model);
								}
							}
						} else {
							Timber.d("%s is not Melon Android File", fileName);

							// collect this non melon file for insertion into the database
							SongScanModel model = new SongScanModel();
							String fileExtension = getExtension(fileName);
							model.filePath = file.getAbsolutePath();
							model.songType = SongScanModel.SongScanModelType.NON_ANDROID_FILE;
							model.fileExtension = fileExtension;
							melonPCFiles.add(model);
						}
					} else {
						Timber.d("%s is a Directory", file.getName());
					}
				}
			} else {
				Timber.d("Directory : %s is empty", melonDownloadPath.getPath());
				// No file to scan
			}

		} else {
			Timber.d("Directory : %s is not exist", melonDownloadPath.getPath());
			// No Melon directory found
		}

		// When offline, network-resolved files are not recorded in this run, but the local list
		// below is still processed.
		if (InternetChecking.isOnline()) {

			Iterator<SongScanModel> iterator = melonAndroidFiles.iterator();
			while (iterator.hasNext()) {
				final SongScanModel scanModel = iterator.next();
				// Blocks for up to REQUEST_TIMEOUT seconds per file. On failure the listener logs
				// the error, null comes back and the file is skipped.
				DataList dataList = getSongDetailSync(new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						String errMsg = RequestErrorHelper.getMessage(error,
								TorriRaApp.getInstance());
						Timber.e("Song (%d) detail error: %s", scanModel.songId, errMsg);

					}
				}, scanModel.songId);

				if (dataList != null) {
					// success
					Timber.i("Song detail Song Name : %s",dataList.songName);
					Timber.i("Song detail Artist Name : %s",dataList.artistName);

					// for a DCF file, read the "userId" from the file
					if (scanModel.fileExtension.toLowerCase().equalsIgnoreCase(".dcf")) {
						int userId = getUserIdFromDcfFile(Integer.toString(dataList.getSongId())
								+ "-"+ FilenameFilterManager.getCleanFileName(dataList.getSongName(),false));
						scanModel.userId = userId;
					}
					
					// Adding the server ids to the caches lets later local files with the same
					// artist, album or genre name reuse them.
					artistMap.put(dataList.artistId, dataList.artistName);
					
					albumMap.put(dataList.albumId, dataList.albumName);
					// genreId arrives as a string. A non-numeric value throws
					// NumberFormatException out of startScan.
					genreMap.put(Integer.parseInt(dataList.genreId), dataList.genreName);
					
					// Keyed by the server id, so scanning the same file again matches the existing
					// row and returns -1.
					long songID = insertSong(dataList.getSongId(), dataList.getSongName(),
							dataList.getArtistId(), dataList.getArtistName(),
							Integer.parseInt(dataList.getGenreId()), dataList.getGenreName(),
							dataList.getAlbumId(), dataList.getAlbumName(), dataList.getPlaytime(), 1,
							dataList.getSlfLyricYN(),scanModel.userId);

					// The type row is written only for a newly added song, so a duplicate never
					// gets a second one.
					if(songID!=-1){
						//insert into DB
						DatabaseFunction db = new DatabaseFunction(getApplicationContext());
						db.insertType(Integer.toString(dataList.getSongId()), scanModel.fileExtension);
					}
					Timber.d("Song %s%s added",dataList.getSongName(),scanModel.fileExtension);
					Timber.i("Success song detail: %d",dataList.getSongId());
				}
			}
		}

		// MetadataUtil is initialized before the tag reads below and released after the loop,
		// bracketing every getSong* call.
		MetadataUtil.initialize();
		Iterator<SongScanModel> iterator = melonPCFiles.iterator();
		while (iterator.hasNext()) {
			SongScanModel scanModel = iterator.next();
			File file = new File(scanModel.filePath);
			if (scanModel.fileExtension.toLowerCase().equalsIgnoreCase(".mp3")) {
				final int duration = MetadataUtil.getSongDuration(file);
				// A positive duration is divided by 1000 (215300 becomes 215). Zero or negative
				// values are stored unchanged.
				if (duration > 0) {
					scanModel.playTime = duration / 1000;
				} else {
					scanModel.playTime = duration;
				}
				
				// "Unknown" is passed as the fallback value, so untagged files all share one
				// artist entry.
				String sArtist = MetadataUtil
						.getSongArtist(file, "Unknown");
				scanModel.artistName = sArtist;
				boolean artistFound = false;
				int artistId = 0;
				// Exact, case-sensitive match: "Adele" and "adele" get separate ids.
				for (Map.Entry<Integer, String> entry : artistMap.entrySet())
				{
					int key = entry.getKey();
					String value = entry.getValue();
					
					if(scanModel.artistName.equals(value)){
						Timber.d("Found Artist Id : %d ,Artist Name: %s",key,value);
						artistFound = true;
						artistId = key;
					}
				}
				
				if(artistFound){
					scanModel.artistId = artistId;
				}else{
					//create artist ID
					scanModel.artistId = (int)System.currentTimeMillis();
					///insert new Artist
					artistMap.put(scanModel.artistId, scanModel.artistName);
				}
				
				scanModel.albumName = MetadataUtil
				.getSongAlbum(file, "Unknown");
				boolean albumFound = false;
				int albumId = 0;
				for (Map.Entry<Integer, String> entry : albumMap.entrySet())
				{
					int key = entry.getKey();
					String value = entry.getValue();
					if(scanModel.albumName.equals(value)){
						Timber.d("Found Album Id : %d ,Album Name: %s",key,value);
						albumFound = true;
						albumId = key;
					}
				}
				
				if(albumFound){
					scanModel.albumId = albumId;
				}else{
					//create Album ID
					scanModel.albumId = (int)System.currentTimeMillis();
					///insert new Album
					albumMap.put(scanModel.albumId, scanModel.albumName);
				}
				
				scanModel.genreName = MetadataUtil
				.getSongGenre(file, "Unknown");
				
				boolean genreFound = false;
				int genreId = 0;
				// Same lookup-or-mint pattern as the artist and album steps above.
				for (Map.Entry<Integer, String> entry : genreMap.entrySet())
				{
					int key = entry.getKey();
					String value = entry.getValue();
					if(scanModel.genreName.equals(value)){
						Timber.d("Found Genre Id : %d , Genre Name: %s",key,value);
						genreFound = true;
						genreId = key;
					}
				}
				
				if(genreFound){
					scanModel.genreId = genreId;
				}else{
					//create GenreID
					scanModel.genreId = (int)System.currentTimeMillis();
					///insert new GENRE
					genreMap.put(scanModel.genreId, scanModel.genreName);
				}
				
				
				
				// song name comes from the title tag, falling back to the file name
				String fileName = getNameWithoutExtension(file);
				// The title tag is read, with the file name minus extension as the fallback.
				String songName = MetadataUtil.getSongTitle(file,fileName);
				// rename file name
				scanModel.songName = FilenameFilterManager.getCleanFileName(songName, false);
				// The file is renamed to the cleaned title only if that name is free. Otherwise, or
				// on a failed rename, the original name is kept so the stored name matches the disk.
				if(!fileName.equals(scanModel.songName)){
					// The directory constant and the name are joined with no separator added.
					File fileWithNewName = new File(Defines.MELON_DOWNLOAD_PATH+scanModel.songName+scanModel.fileExtension);
					if(!fileWithNewName.exists()){
						boolean renamed = file.renameTo(fileWithNewName);
						if(!renamed){
							scanModel.songName = fileName;
						}
					} else {
						scanModel.songName = fileName;
					}
				}
				
				// The song id comes from the same clock as the ids above. The sleep at the end of
				// each iteration keeps successive files' ids at least 100 ms apart.
				scanModel.songId = (int) System.currentTimeMillis();
				
				// Tag-based files are stored with lyric flag "N" and userId 0.
				long songID = insertSong(scanModel.songId, scanModel.songName, scanModel.artistId,
						scanModel.artistName,scanModel.genreId,
						scanModel.genreName, scanModel.albumId,
						scanModel.albumName, scanModel.playTime, 1, "N",0);
				
				if(songID!=-1){
					//insert into DB
					DatabaseFunction db = new DatabaseFunction(getApplicationContext());
					db.insertType(Integer.toString(scanModel.songId), ".mp3");
				}
			} else if (scanModel.fileExtension.toLowerCase().equalsIgnoreCase(".dcf")) {
				// .dcf files parse their own details and do their own insert.
				getDcfDetail(file);
			}
			SystemClock.sleep(100);
		}
		MetadataUtil.release();
		
		// Posted even when the directory was missing, empty or the device was offline.
		ScanSDCardServiceEvent sdCardServiceEvent = new ScanSDCardServiceEvent();
		sdCardServiceEvent.status = ScanSDCardServiceEvent.STATUS_FINISH;
		EventBus.getDefault().post(sdCardServiceEvent);
	}

	/**
	 * Turns the asynchronous Volley request into a blocking call through RequestFuture, so it must
	 * run off the main thread, where Volley delivers responses. A network failure reaches the
	 * future as ExecutionException.
	 */
	public DataList getSongDetailSync(Response.ErrorListener errorListener,
			int songID) {
		
		RequestFuture<DataList> future = RequestFuture.newFuture();
		MelonRequestManager.getInstance(getApplicationContext())
				.getDetailSong2(future, errorListener,songID,null);
		
		try {
			DataList response = future.get(REQUEST_TIMEOUT, TimeUnit.SECONDS);
			return response;
		} catch (InterruptedException e) {
			Timber.e(e,"Retrieve getSongDetailSync (%d) api call interrupted: %s",songID,e.getMessage());
			// Each failure path wraps the exception in a VolleyError for the caller's listener,
			// then falls through to return null.
			errorListener.onErrorResponse(new VolleyError(e));
		} catch (ExecutionException e) {
			Timber.e(e,"Retrieve getSongDetailSync (%d) api call failed: %s",songID,e.getMessage());
			errorListener.onErrorResponse(new VolleyError(e));
		} catch (TimeoutException e) {
			Timber.e(e,"Retrieve getSongDetailSync api (%d) call timed out: %s",songID,e.getMessage());
			errorListener.onErrorResponse(new VolleyError(e));
		}

		return null;
	}
	
	/**
	 * Reads lines until the first one containing "contentArtist:"; fields on later lines are never
	 * read. If end of file comes first, readLine returns null and contains throws
	 * NullPointerException, which the generic handler logs, so nothing is inserted.
	 */
	private void getDcfDetail(File file) {
		BufferedReader myReader = null;
		// scan the DCF file and get the following details
		// userId, songName,albumName,artistName,playingTime
		// If songName not equal to the filename then change it
		try {
			String userId = "";
			String sSongName = "";
			String sAlbumName = "";
			String sPlayingTime = "";
			String sArtistName = "";

			FileInputStream fis = new FileInputStream(file);
			myReader = new BufferedReader(new InputStreamReader(fis));
			String aDataRow;

			// read lines until the artist line has been reached
			do {
				aDataRow = myReader.readLine();
				if (aDataRow.contains("userId=")) {
					// Takes the value of the first query parameter after '?', whatever its name.
					// Example: "x?userId=42&k=1" gives "?userId=42", split on "=" to "42".
					int iStart = aDataRow.indexOf("?");
					int iEnd = aDataRow.indexOf("&", iStart);
					String s = aDataRow.substring(iStart, iEnd);
					s = s.split("=")[1];
					userId = s;
					Timber.d("Read from file userId = %s",userId);
				} else if (aDataRow.contains("Content-Name:")) {
					// substring(0, length) is the whole line, and split(":")[1] keeps the text
					// between the first and second colon. "Content-Name:My:Song" gives "My".
					String temp = aDataRow.substring(0, aDataRow.length());
					temp = temp.split(":")[1];
					temp = FilenameFilterManager.getCleanFileName(temp,false);
					sSongName = temp;
					Timber.d("Read from file songName = %s",sSongName);
				} else if (aDataRow.contains("contentAlbum:")) {
					String temp = aDataRow.substring(0, aDataRow.length());
					temp = temp.split(":")[1];
					sAlbumName = temp;
					Timber.d("Read from file albumName = %s",sAlbumName);
				} else if (aDataRow.contains("contentPlayingTime:")) {
					String temp = aDataRow.substring(0, aDataRow.length());
					temp = temp.split(":")[1];
					sPlayingTime = temp;
					Timber.d("Read from file playingTime = %s",sPlayingTime);
				} else if (aDataRow.contains("contentArtist:")) {
					String temp = aDataRow.substring(0, aDataRow.length());
					temp = temp.split(":")[1];
					sArtistName = temp;
					Timber.d("Read from file artistName = %s",sArtistName);
				}
			} while (!aDataRow.contains("contentArtist:"));
			
			// insert into database with userId
			int songID = (int) System.currentTimeMillis();

			boolean artistFound = false;
			int artistId = 0;
			for (Map.Entry<Integer, String> entry : artistMap.entrySet())
			{
				int key = entry.getKey();
				String value = entry.getValue();
				
				if(sArtistName.equals(value)){
					Timber.d("Found Artist Id : %d, Artist Name: %s",key,value);
					artistFound = true;
					artistId = key;
				}
			}
			
			// Genre is not read from the .dcf file; it is stored below as id 0 with the name
			// "Unknown".
			if(!artistFound){
				//create artist ID
				artistId = (int) System.currentTimeMillis();
				///insert new Artist
				artistMap.put(artistId, sArtistName);
			}
			
			boolean albumFound = false;
			int albumId = 0;
			for (Map.Entry<Integer, String> entry : albumMap.entrySet())
			{
				int key = entry.getKey();
				String value = entry.getValue();
				if(sAlbumName.equals(value)){
					Timber.d("Found Album Id : %d, Album Name: %s",key,value);
					albumFound = true;
					albumId = key;
				}
			}
			
			
			if(!albumFound){
				//create Album ID
				albumId = (int) System.currentTimeMillis();
				///insert new Album
				albumMap.put(albumId, sAlbumName);
			}
			
			
			String fileName = getNameWithoutExtension(file);
			// Compared case-insensitively. When the target name already exists, the file keeps its
			// name but the cleaned name is still stored.
			if(!fileName.equalsIgnoreCase(sSongName)){
				File fileWithNewName = new File(Defines.MELON_DOWNLOAD_PATH+sSongName+".dcf");
				if(!fileWithNewName.exists()){
					boolean renamed = file.renameTo(fileWithNewName);
					if(!renamed){
						sSongName = fileName;
					}
				}
				
			}
			
			// An empty or non-numeric playing time or userId (for example, no "userId=" line
			// before the artist line) throws NumberFormatException. That is caught below, so the
			// song is not inserted even if the file was already renamed.
			long dbSongID = insertSong(songID, sSongName, artistId, sArtistName, 0,"Unknown", albumId,
					sAlbumName, Integer.parseInt(sPlayingTime),1, "N",Integer.parseInt(userId));
			
			if(dbSongID!=-1){
				//insert into DB
				DatabaseFunction db = new DatabaseFunction(getApplicationContext());
				db.insertType(Integer.toString(songID), ".dcf");
			}
			
		} catch (FileNotFoundException fe) {
			Timber.e(fe,"FileNotFoundException Occurred at getDcfDetail: %s", fe.getMessage());
		} catch (IOException ieo) {
			Timber.e(ieo,"IOException Occurred at getDcfDetail: %s", ieo.getMessage());
		} catch (Exception ex) {
			Timber.e(ex,"Exception Occurred at getDcfDetail: %s", ex.getMessage());
		} finally {
			IOUtils.closeSilently(myReader);
		}
	}

	/**
	 * Returns 0 when the file is absent or any read or parse step fails. Reaching end of file
	 * before a "userId=" line makes readLine return null, which throws and is caught.
	 */
	private int getUserIdFromDcfFile(String gettedSongId) {
		int userId = 0;
		BufferedReader myReader = null;
		try {
			File file = new File(Defines.MELON_DOWNLOAD_PATH + gettedSongId
					+ ".dcf");
			if (file.exists()) {
				// read lines until the one holding "userId=" is found
				FileInputStream fis = new FileInputStream(file);
				myReader = new BufferedReader(new InputStreamReader(fis));
				String aDataRow = "";
				while (!aDataRow.contains("userId=")) {
					aDataRow = myReader.readLine();
				}
				// Same first-parameter extraction as in getDcfDetail, then parsed to int.
				int iStart = aDataRow.indexOf("?");
				int iEnd = aDataRow.indexOf("&", iStart);
				String s = aDataRow.substring(iStart, iEnd);
				s = s.split("=")[1];
				userId = Integer.parseInt(s);
			}
		} catch (FileNotFoundException fe) {
			Timber.e(fe,"FileNotFoundException Occurred : %s", fe.getMessage());
		} catch (IOException ieo) {
			Timber.e(ieo,"IOException Occurred : %s", ieo.getMessage());
		} catch (Exception ex) {
			Timber.e(ex,"Exception Occurred : %s", ex.getMessage());
		} finally {
			IOUtils.closeSilently(myReader);
		}
		return userId;
	}

	/**
	 * Case-insensitive suffix check, so "Song.MP3" and "song.Dcf" are both accepted.
	 */
	public class MelonSongFilenameFilter implements FilenameFilter {
		@Override
		public boolean accept(File dir, String name) {
			String lowercaseName = name.toLowerCase();
			if (lowercaseName
					.endsWith(".mp3")
					|| lowercaseName.endsWith(".dcf")) {
				return true;
			} else {
				return false;
			}
		}
	}



	/**
	 * Returns the text from the last dot, dot included, with case kept: "a.b.MP3" gives ".MP3".
	 * Returns "" when there is no dot, which is why callers lowercase the result.
	 */
	public static String getExtension(String uri) {
		int dot = uri.lastIndexOf(".");
		if (uri.lastIndexOf(".") == -1) {
			dot = -1;
		} else {
			dot = uri.lastIndexOf(".");
		}
		return dot >= 0 ? uri.substring(dot, uri.length()) : "";
	}

	/**
	 * Strips only the last extension: "Song.v2.mp3" gives "Song.v2". A name without a dot comes
	 * back whole, and null gives null.
	 */
	public static String getNameWithoutExtension(File file) {
		if (file == null)
			return null;
		String name = file.getName();
		int dotIndex = name.lastIndexOf('.');
		return (dotIndex == -1) ? name : name.substring(0, dotIndex);
	}

	/**
	 * True only when the text before the first dash parses as an int above 999000. "999001-x" is
	 * true, "999000-x" is false, and "abc-x" logs the parse error and returns false.
	 */
	private boolean isMelonFile(String input) {
		if (containDash(input)) {
			try {
				int tempInt = Integer.parseInt(input.split("-")[0]);
				if (tempInt > 999000) {
					// melon file
					return true;
				}
			} catch (Exception e) {
				Timber.e(e,"Exception Occurred at isMelonFile: %s", e.getMessage());
			}
		}

		return false;
	}

	/**
	 * Returns -1 when there is no dash or the prefix before the first dash is not an int.
	 */
	private int getSongIdFromFileName(String fileName) {
		int songId = -1;
		if (containDash(fileName)) {
			try {
				songId = Integer
						.parseInt(fileName.split("-")[0]);
			} catch (Exception e) {
				Timber.e(e,"Exception Occurred at isMelonFile: %s", e.getMessage());
			}
		}
		return songId;
	}

	private boolean containDash(String input) {
		if (input.contains("-"))
			return true;
		else
			return false;
	}

	/**
	 * Matches "-3" and "3.5", but not "3." or ".5".
	 */
	public boolean isNumeric(String str) {
		return str.matches("-?\\d+(\\.\\d+)?"); // match a number with optional
												// '-' and decimal.

	}

	/**
	 * Adds the song unless a song with the same id or name is already stored.
	 *
	 * @return the id of the new row, or -1 if nothing was added
	 */
	private long insertSong(int songId, String songName, int artistId,
			String artistName, int genreId,
			String genre, int albumId, String albumName, int playTime,
			int downloadStatus, String textLyric,int userId) {
		long id = -1;
		// A fresh adapter is opened and closed on every call.
		TodoDbAdapter mDbHelper = new TodoDbAdapter(getApplicationContext());

		boolean dataExist = false;
		mDbHelper.open();
		// Reads every stored row, comparing column 0 to the id and column 1 to the name exactly,
		// so each insert costs time in proportion to the table size.
		Cursor cursor = mDbHelper.fetchAllSong();
		if (cursor.moveToFirst()) {
			do {
				// check if already exist
				if (songId == cursor.getInt(0)
						|| songName.equals(cursor.getString(1))) {
					dataExist = true;
					Timber.d("Song %s is exist",songName);
				}
			} while (cursor.moveToNext());
		}
		cursor.close();
		// When any row matched, addSong is skipped and -1 is returned.
		if (!dataExist) {
			id = mDbHelper.addSong(songId, songName, artistId, artistName,
					genreId, genre, albumId, albumName, playTime,
					downloadStatus, textLyric,userId);
		}
		mDbHelper.close();
		return id;
	}
	
}
