/*
 * Builds local song rows from files in the external download/torrira folder, and fills in files
 * named by a numeric server id from the server. startScan launches CheckSDTask, whose background
 * step calls checkSDCard. That pass inserts unnumbered .mp3 and .dcf files right away and returns
 * the numeric ids, leaving each file's extension at the same index in contentType. The task then
 * requests details for the ids one by one, blocking on a RequestFuture per id while the response
 * callback writes the song and its type. Every insert goes through insertSong, which drops rows
 * whose id or name already exists.
 */
package com.torrira.melon.menu;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.torrira.melon.TorriRaApp;
import com.torrira.melon.R;
import com.torrira.melon.db.TodoDbAdapter;
import com.torrira.melon.event.ScanSDCardEvent;
import com.torrira.melon.fermyth.db.DatabaseFunction;
import com.torrira.melon.network.MelonRequestManager;
import com.torrira.melon.network.result.DataList;
import com.torrira.melon.task.InternetChecking;
import com.torrira.melon.util.FilenameFilterManager;

import de.greenrobot.event.EventBus;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import timber.log.Timber;

/**
 * Scans download/torrira on external storage and adds the songs it finds to the local song
 * table. Files whose name starts with a numeric id and a '-' get their details from the server.
 * Other .mp3 and .dcf files are added from local data.
 */
public class ScanSDCard {
    private Context context;
    private Activity activity;

    /**
     * Ids returned by the latest checkSDCard run, or null when none were found; CheckSDTask walks
     * this array by index.
     */
    private int[] songIdDb;
    /**
     * Extension of each numbered file, index-aligned with songIdDb; written only when checkSDCard
     * finds at least one numbered file.
     */
    private String[] contentType;

    private InternetChecking checkInternet;

    /**
     * Opened and closed around each insertSong call rather than held open.
     */
    private TodoDbAdapter dbHelper;

    /**
     * The context serves the database, dialog, toasts and requests; the activity is only handed to
     * InternetChecking.
     */
    public ScanSDCard(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
        checkInternet = new InternetChecking(activity);
        dbHelper = new TodoDbAdapter(context);
    }

    /**
     * Returns at once; the scan, the lookups and the inserts run on an AsyncTask.
     */
    public void startScan() {
        getSongDetail();
    }

    /**
     * Reads <namaFile>.dcf from the folder and returns the user id found on its first line
     * containing "userId="; a missing file or any parse failure returns "0", which callers parse
     * as the user id.
     */
    private String getUserIdFromFile(String namaFile) {
        String s;
        FileInputStream instream = null;
        try {
            String PATH = Environment.getExternalStorageDirectory() + "/download/torrira/";
            File insd = new File(PATH + namaFile + ".dcf");
            instream = new FileInputStream(insd);
            s = "";
            if (instream != null) {
                InputStreamReader inputreader = new InputStreamReader(instream);
                BufferedReader buffreader = new BufferedReader(inputreader);
                String line = "";
                // If no line matches, readLine eventually returns null, and the resulting
                // exception ends in the "0" fallback.
                while (!line.contains("userId=")) {
                    line = buffreader.readLine();
                }
                // Example: "path?userId=42&k=v" gives the substring "?userId=42", which splits on
                // '=' into "?userId" and "42"; with no '&' after the '?', substring throws and the
                // method returns "0".
                int awal = line.indexOf("?");
                int akhir = line.indexOf("&", awal);
                String temp = line.substring(awal, akhir);
                String[] tempSplit = temp.split("=");
                s = tempSplit[1];
            }
            instream.close();
        } catch (Exception e) {
            Timber.e(e, "Exception Occurred : %s", e.getMessage());
            s = "0";
        } finally {
            // Also covers the exception path; closing again after the explicit close has no
            // effect, per the Closeable contract.
            closeQuietly(instream);
        }

        return s;
    }

    /**
     * Parses a local .dcf file's key lines into title, album, artist, playing time and user id,
     * then inserts the song under a time-based id and records its type as .dcf.
     */
    private void getDetailFromFile(String namaFile) {
        FileInputStream instream = null;
        try {
            String PATH = Environment.getExternalStorageDirectory() + "/download/torrira/";
            File insd = new File(PATH + namaFile);
            instream = new FileInputStream(insd);
            String userId = "";
            String songName = "";
            String albumName = "";
            String playingTime = "";
            String artistName = "";
            if (instream != null) {
                InputStreamReader inputreader = new InputStreamReader(instream);
                BufferedReader buffreader = new BufferedReader(inputreader);
                String line;
                // Reading stops right after the contentArtist: line, so the other keys are picked
                // up only if they come before it; reaching end of file first throws, and nothing
                // is inserted.
                do {
                    line = buffreader.readLine();
                    if (line.contains("userId=")) {
                        int awal = line.indexOf("?");
                        int akhir = line.indexOf("&", awal);
                        String temp = line.substring(awal, akhir);
                        String[] tempSplit;
                        tempSplit = temp.split("=");
                        userId = tempSplit[1];
                        Timber.d("Read from file userId = %s", userId);
                    } else if (line.contains("Content-Name:")) {
                        String temp = line.substring(0, line.length());
                        String[] tempSplit;
                        // Takes the text between the first and second ':', so "Content-Name:My
                        // Song" gives "My Song"; an empty value leaves a single element, the index
                        // throws, and the file is skipped.
                        tempSplit = temp.split(":");
                        songName = tempSplit[1];
                        Timber.d("Read from file songName = %s", songName);
                    } else if (line.contains("contentAlbum:")) {
                        String temp = line.substring(0, line.length());
                        String[] tempSplit;
                        tempSplit = temp.split(":");
                        albumName = tempSplit[1];
                        Timber.d("Read from file albumName = %s", albumName);
                    } else if (line.contains("contentPlayingTime:")) {
                        String temp = line.substring(0, line.length());
                        String[] tempSplit;
                        tempSplit = temp.split(":");
                        playingTime = tempSplit[1];
                        Timber.d("Read from file playingTime = %s", playingTime);
                    } else if (line.contains("contentArtist:")) {
                        String temp = line.substring(0, line.length());
                        String[] tempSplit;
                        tempSplit = temp.split(":");
                        artistName = tempSplit[1];
                        Timber.d("Read from file artistName = %s", artistName);
                    }
                } while (!line.contains("contentArtist:"));
            }

            // The cast keeps only the low 32 bits of the millisecond clock, so the id can be
            // negative.
            int songId = (int) System.currentTimeMillis();
            // playingTime and userId must be plain integers; an empty or absent field throws
            // NumberFormatException and the file is skipped. The file name goes in the genre
            // argument.
            insertSong(songId,
                    songName,
                    0,
                    artistName,
                    0,
                    namaFile,
                    0,
                    albumName,
                    Integer.parseInt(playingTime),
                    1,
                    "N",
                    Integer.parseInt(userId));
            // Runs even when insertSong skipped the row as a duplicate.
            new DatabaseFunction(context).insertType(String.valueOf(songId), ".dcf");
            instream.close();
        } catch (Exception e) {
            Timber.e(e, "Exception Occurred : %s", e.getMessage());
        } finally {
            closeQuietly(instream);
        }
    }

    /**
     * Lists the folder once. Numbered files such as "12345-Title.mp3" are collected as id 12345
     * with extension ".mp3" for the server lookup, while other .mp3 and .dcf files are inserted
     * here. Returns null when the folder is missing or unreadable, when no numbered file is found,
     * or on an outer exception; local inserts already made stay in place.
     */
    public int[] checkSDCard() {
        int[] songList = null;
        try {
            File path = new File(Environment.getExternalStorageDirectory() + "/download/torrira");
            if (path.exists()) {
                File[] file = path.listFiles();
                if (file != null) {
                    List<Integer> songIds = new ArrayList<>();
                    List<String> contentTypes = new ArrayList<>();
                    String fileName;
                    String[] temp;

                    for (int i = 0; i < file.length; i++) {
                        // Skips directories and any file named lyrics, in any letter case.
                        if (file[i].isFile() && !file[i].getName().equalsIgnoreCase("lyrics")) {
                            fileName = file[i].getName();
                            if (fileName.contains("-")) {
                                try {
                                    temp = fileName.split("-");
                                    // Only the text before the first '-' is tested, so
                                    // "77-live.mp3" counts as numbered.
                                    if (isNumeric(temp[0])) {  // From Melon Server
                                        Timber.d("File from melon download/melon/%s", fileName);
                                        // A name with no '.' makes lastIndexOf return -1,
                                        // substring throws, and the catch below skips that file.
                                        String extension = fileName.substring(fileName.lastIndexOf("."), fileName.length());
                                        // A prefix that isNumeric accepts but parseInt rejects,
                                        // such as one with a decimal part or beyond int range,
                                        // throws here. Both adds happen only after the parse
                                        // succeeds, keeping the two lists aligned.
                                        songIds.add(Integer.parseInt(temp[0]));
                                        contentTypes.add(extension);
                                    } else { // From Outer Melon Server
                                        Timber.d("File from outer download/melon/%s", fileName);
                                        if (fileName.toLowerCase().endsWith(".mp3")) {
                                            int songId = (int) System.currentTimeMillis();
                                            int duration = getDurationOfSong(context, file[i]);
                                            // Duration arrives in milliseconds and is 0 on
                                            // failure; for example 245000 becomes 245 seconds.
                                            if (duration > 0) {
                                                duration = duration / 1000;
                                            }
                                            // Title is the file name without its extension;
                                            // artist, genre and album are "Unknown" and the user
                                            // id is 0.
                                            insertSong(songId,
                                                    fileName.substring(0, fileName.lastIndexOf(".")),
                                                    0,
                                                    "Unknown",
                                                    0,
                                                    "Unknown",
                                                    0,
                                                    "Unknown",
                                                    duration,
                                                    1,
                                                    "N",
                                                    0);
                                            new DatabaseFunction(context).insertType(String.valueOf(songId), ".mp3");
                                        } else if (fileName.toLowerCase().endsWith(".dcf")) {
                                            getDetailFromFile(fileName);
                                        }
                                    }
                                } catch (ArrayIndexOutOfBoundsException e) {
                                    Timber.e(e, "ArrayIndexOutOfBoundsException Occurred : %s", e.getMessage());
                                    songList = null;
                                } catch (NumberFormatException e) {
                                    Timber.e(e, "NumberFormatException Occurred : %s", e.getMessage());
                                    songList = null;
                                } catch (StringIndexOutOfBoundsException e) {
                                    Timber.e(e, "StringIndexOutOfBoundsException Occurred : %s", e.getMessage());
                                    songList = null;
                                }
                            } else {
                                // Names without '-' take the same local insert path as names with
                                // a non-numeric prefix.
                                Timber.d("File from outer download/melon/%s", fileName);
                                if (fileName.toLowerCase().endsWith(".mp3")) {
                                    int songId = (int) System.currentTimeMillis();
                                    int duration = getDurationOfSong(context, file[i]);
                                    if (duration > 0) {
                                        duration = duration / 1000;
                                    }
                                    insertSong(songId,
                                            fileName.substring(0, fileName.lastIndexOf(".")),
                                            0,
                                            "Unknown",
                                            0,
                                            "Unknown",
                                            0,
                                            "Unknown",
                                            duration,
                                            1,
                                            "N",
                                            0);
                                    new DatabaseFunction(context).insertType(String.valueOf(songId), ".mp3");
                                } else if (fileName.toLowerCase().endsWith(".dcf")) {
                                    getDetailFromFile(fileName);
                                }
                            }
                        }
                    }

                    // With no numbered files the method returns before writing contentType.
                    if (songIds.size() <= 0 || contentTypes.size() <= 0) {
                        return null;
                    }

                    songList = new int[songIds.size()];
                    for (int i = 0; i < songIds.size(); i++) {
                        songList[i] = songIds.get(i);
                        Timber.d("Song ID on SD Card : %d", songIds.get(i));
                    }
                    // Written as a side effect, in the same order as songList.
                    this.contentType = contentTypes.toArray(new String[]{});
                }
            }
        } catch (Exception e) {
            Timber.e(e, "Exception Occurred : %s", e.getMessage());
            songList = null;
        }

        return songList;
    }

    /**
     * Creates a new task on each call, since an AsyncTask instance can run only once.
     */
    public void getSongDetail() {
        CheckSDTask task = new CheckSDTask();
        task.execute();
    }

    /**
     * Accepts an optional minus and digits, with an optional second digit group after one
     * separator character; "123" and "-5" match, "abc" does not.
     */
    public boolean isNumeric(String string) {
        return string.matches("-?\\d+(.\\d+)?");
    }

    /**
     * Inserts the row unless an existing row matches by id or by name, so a different song with
     * the same title is also skipped. Each call opens the database, scans every song row and
     * closes it again, so the cost grows with the table size.
     */
    public void insertSong(int songId, String songName, int artistId, String artistName, int genreId,
                           String genre, int albumId, String albumName, int playTime, int downloadStatus,
                           String textLyric, int userId) {
        boolean insertSong = true;
        dbHelper.open();
        Cursor ceksongID = dbHelper.fetchAllSong();
        // An empty table skips the loop and inserts; otherwise every row is checked, comparing the
        // id with column 0 and the name with column 1.
        if (ceksongID.moveToFirst()) {
            do {
                // Berdasarkan id dan nama lagu
                if (songId == ceksongID.getInt(0) || songName.equals(ceksongID.getString(1))) {
                    insertSong = false;
                    Timber.d("Song %s is exist", songName);
                }
            } while (ceksongID.moveToNext());
        }

        if (insertSong) {
            dbHelper.addSong(songId,
                    songName,
                    artistId,
                    artistName,
                    genreId,
                    genre,
                    albumId,
                    albumName,
                    playTime,
                    downloadStatus,
                    textLyric,
                    userId);
        }
        // The cursor is closed before the database it reads from.
        ceksongID.close();
        dbHelper.close();
    }

    /**
     * Returns the track length in milliseconds from a synchronously prepared MediaPlayer, or 0 if
     * the file cannot be opened or parsed.
     */
    public static int getDurationOfSong(Context context, File soundFile) {
        int millis = 0;
        MediaPlayer mp = new MediaPlayer();
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(soundFile);
            FileDescriptor fd = fis.getFD();
            mp.setDataSource(fd);
            mp.prepare();
            millis = mp.getDuration();
        } catch (Exception e) {
            // The finally block still releases the player and closes the stream on this early
            // return.
            return millis;
        } finally {
            mp.release();
            closeQuietly(fis);
        }
        return millis;
    }

    /**
     * Closes a possibly null stream and logs an IOException instead of throwing it.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                Timber.e(e, "Exception Occurred : %s", e.getMessage());
            }
        }
    }

    /**
     * Shows a progress dialog, scans and looks up details off the UI thread, then reports the
     * outcome by toast and ScanSDCardEvent.
     */
    private class CheckSDTask extends AsyncTask<String, Void, String> {
        private final String TAG = CheckSDTask.class.getName();
        private final ProgressDialog dialog = new ProgressDialog(context);
        /**
         * Replaced on every loop pass. The callbacks read this field, and because the loop waits
         * on each future before making the next, they complete the one for their own request.
         */
        private RequestFuture<DataList> mFutureSongDetail;

        @Override
        protected void onPreExecute() {
            this.dialog.setMessage(TorriRaApp.getInstance().getString(R.string.checking_sdcard));
            // Not cancelable, so the dialog stays until onPostExecute dismisses it.
            this.dialog.setCancelable(false);
            this.dialog.show();
        }

        @Override
        protected String doInBackground(String... args) {
            // A one-element array so the anonymous callbacks can change the result.
            final String[] result = new String[1];
            result[0] = "false";
            // Must run first: it fills songIdDb and contentType, which the loop indexes together.
            songIdDb = checkSDCard();

            if (songIdDb != null) {
                if (checkInternet.isInternetOn()) {
                    for (int i = 0; i < songIdDb.length; i++) {
                        final int position = i;
                        final int songId = songIdDb[position];
                        final String type = contentType[position];
                        try {
                            // One future per id, so requests run one at a time in list order.
                            mFutureSongDetail = RequestFuture.newFuture();
                            if (!mFutureSongDetail.isDone()) {
                                Timber.d("Song detail not done - %d", position);
                                MelonRequestManager.getInstance(context).getDetailSong2(new Response.Listener<DataList>() {
                                    @Override
                                    public void onResponse(DataList response) {
                                        String idUser = "0";
                                        // For .dcf files the user id is read from a local file
                                        // named "<songId>-<cleaned song name>.dcf"; if the file on
                                        // disk has another name, the id becomes "0".
                                        if (type.equalsIgnoreCase(".dcf")) {
                                            idUser = getUserIdFromFile(Integer.toString(response.getSongId()) +
                                                    "-" + FilenameFilterManager.getCleanFileName(response.getSongName(), false));
                                            Timber.d("ID User dcf : %s", idUser);
                                        }

                                        // The genre name is left empty, and the genre id is parsed
                                        // from the response's string.
                                        insertSong(response.getSongId(),
                                                response.getSongName(),
                                                response.getArtistId(),
                                                response.getArtistName(),
                                                Integer.parseInt(response.getGenreId()),
                                                "",
                                                response.getAlbumId(),
                                                response.getAlbumName(),
                                                response.getPlaytime(),
                                                1,
                                                response.getSlfLyricYN(),
                                                Integer.parseInt(idUser));

                                        new DatabaseFunction(context).insertType(String.valueOf(response.getSongId()), type);
                                        Timber.d("Song %s%s added", response.getSongName(), type);

                                        Timber.i("Success song detail: %d", response.getSongId());

                                        // Only the last id's response sets "true" and any error
                                        // sets "false", so the result follows the last request:
                                        // with ids [5, 9], 5 failing and 9 succeeding still gives
                                        // "true".
                                        if (position == (songIdDb.length - 1)) {
                                            Timber.d("return from last response");
                                            result[0] = "true";
                                        }
                                        // Completed only after the database writes, so the next
                                        // request starts after this song is stored.
                                        mFutureSongDetail.onResponse(response);
                                    }
                                }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        Timber.i("Song detail error %d", songId);
                                        mFutureSongDetail.cancel(true);
                                        // Completing the future with the error makes get() throw
                                        // ExecutionException, which the loop catches before moving
                                        // on to the next id.
                                        mFutureSongDetail.onErrorResponse(error);
                                        result[0] = "false";
                                        Toast.makeText(context, R.string.err_retrieving_song_detail, Toast.LENGTH_SHORT).show();
                                    }
                                }, songId, "DETAIL_SONG");
                            }

                            Timber.d("Block with requestFutureSongDetail - %d", position);
                            // Blocks this background thread, with no timeout, until one of the two
                            // callbacks completes the future.
                            mFutureSongDetail.get();
                        } catch (InterruptedException | ExecutionException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // When offline no lookups run, though checkSDCard has already inserted the
                    // unnumbered files.
                    result[0] = "false";
                }
            } else {
                result[0] = "false";
            }
            return result[0];
        }

        @Override
        protected void onPostExecute(String result) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }

            // Both "true" and "false" post ScanSDCardEvent(false); they differ only in the toast
            // shown.
            if (result.equals("true")) {
                Toast.makeText(context, R.string.scan_complete, Toast.LENGTH_LONG).show();
                EventBus.getDefault().post(new ScanSDCardEvent(false));
            } else if (result.equals("Finish scanning data not found")) {
                Toast.makeText(context, R.string.scan_complete_song_not_found, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, R.string.finish_scanning, Toast.LENGTH_LONG).show();
                EventBus.getDefault().post(new ScanSDCardEvent(false));
            }
        }
    }
}
