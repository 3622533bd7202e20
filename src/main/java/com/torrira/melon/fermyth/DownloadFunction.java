/*
 * Downloads queued songs one at a time and reports progress through a notification and the
 * "download" SharedPreferences file. download() copies the first row of the song-progress queue
 * into instance fields, looks up the song's content type and starts a DownloadTask. The task
 * writes the song (and, when a second URL is given, a lyric file) to external storage on a
 * background thread. onPostExecute records the result in the database and, if the queue still has
 * rows, calls download() again after one second, so songs are handled in sequence. Preference
 * "status" is 1 while a download runs and 0 afterwards; "percent" goes from "0" to "100", then
 * ends as "OK" on success or "RTO" on failure.
 */
package com.torrira.melon.fermyth;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.Toast;

import com.torrira.melon.R;
import com.torrira.melon.activity.DownloadQue;
import com.torrira.melon.db.TodoDbAdapter;
import com.torrira.melon.fermyth.db.DatabaseFunction;
import com.torrira.melon.util.FilenameFilterManager;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

import timber.log.Timber;

public class DownloadFunction {
    private NotificationManager mNotificationManager;
    private NotificationCompat.Builder mNotificationBuilder;

    /**
     * Root folder for downloaded songs; lyric files go into its "lyrics/" subfolder.
     */
    private String PATH = Environment.getExternalStorageDirectory() + "/download/torrira/";
    private Context context;
    private Activity activity;
    private int userId;

    private TodoDbAdapter db;
    private Cursor cursor;
    private String contentType;

    /**
     * These fields and the ones on the next line hold the queue row being downloaded. download()
     * overwrites them, and DownloadTask and onPostExecute read them, so calling download() again
     * while a task runs would change what that task records.
     */
    private int songId, artistId, genreId, albumId, playTime;
    private String songName, artistName, albumName, textLyric, slfPath, message;

    /**
     * Only stores references; the database is opened and closed around each use rather than held
     * open.
     */
    public DownloadFunction(Context mContext, Activity mActivity, int mUserId) {
        context = mContext;
        activity = mActivity;
        userId = mUserId;
        db = new TodoDbAdapter(context);
        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Takes the first queued song and starts its download; callers learn the outcome only through
     * the notification and the "download" preferences.
     */
    public void download() {
        SharedPreferences.Editor editor = context.getSharedPreferences("download", Context.MODE_PRIVATE).edit();

        // tandai download sedang berjalan
        editor.putInt("status", 1).commit();

        db.open();
        // Only the first row is read, by fixed column index.
        cursor = db.fetchAllSongProgress();

        // Before Honeycomb the activity manages the cursor's lifecycle, so the cursor is closed by
        // hand below only on Honeycomb and later.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            activity.startManagingCursor(cursor);
        }
        if (cursor.moveToFirst()) {
            songId = cursor.getInt(0);
            songName = cursor.getString(1);
            artistId = cursor.getInt(2);
            artistName = cursor.getString(3);
            genreId = cursor.getInt(4);
            albumId = cursor.getInt(6);
            albumName = cursor.getString(7);
            playTime = cursor.getInt(8);
            textLyric = cursor.getString(11);
            slfPath = cursor.getString(13);
            message = cursor.getString(14);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            cursor.close();
        }
        db.close();

        DatabaseFunction databaseFunction = new DatabaseFunction(context);
        // The stored content type is appended directly to the song file name; an unknown song
        // gives "" and so no suffix.
        contentType = databaseFunction.getContentType(Integer.toString(songId));
        Timber.d("download Content Type = %s", contentType);

        showDownloadNotification(context.getResources().getString(R.string.torrira_download), String.format(context.getResources().getString(R.string.msg_notification_download_waiting_song_request), songName));

        // Reset before the task starts so a reader of "percent" does not see the previous song's
        // final value.
        editor.putString("percent", "0").commit();
        DownloadFunction.DownloadTask downloadTask = new DownloadFunction.DownloadTask();

        Timber.d("Message : %s", message);
        // Without an SLF path only the song is fetched: the empty lyric URL makes the task skip
        // the lyric request.
        if (slfPath == null || slfPath.equalsIgnoreCase("")) {
            try {
                // Task arguments in order: song URL, song file name (id, "-", name, content type),
                // lyric URL, lyric file name.
                downloadTask.execute("http://ri.tunestore.example:8200/drm/ri/downloadProc.jsp?downId=" + message + "&userId=" + userId + "&songId=" + songId,
                        songId + "-" + songName + contentType, "", "");
            } catch (Exception e) {
                Timber.e(e, "Exception Occurred : %s", e.getMessage());
                clearDownloadNotification();
                editor.putInt("status", 0).commit();
                editor.putString("percent", "RTO").commit();
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }
        } else {
            try {
                // With an SLF path the row's message must be a numeric download id; an empty one
                // ends this attempt as a failure without starting the task.
                if (TextUtils.isEmpty(message)) {
                    Toast.makeText(context, R.string.download_failed, Toast.LENGTH_LONG).show();
                    clearDownloadNotification();
                    editor.putInt("status", 0).commit();
                    editor.putString("percent", "RTO").commit();
                    Timber.w("User Expired");
                } else {
                    // parseInt throws NumberFormatException for non-numeric text, which the catch
                    // below turns into the same "RTO" failure state; "123" becomes downId=123.
                    int test = Integer.parseInt(message);
                    downloadTask.execute("http://ri.tunestore.example:8200/drm/ri/downloadProc.jsp?downId=" + test + "&userId=" + userId + "&songId=" + songId,
                            songId + "-" + songName + contentType,
                            "http://tunestore.example/file.do?fileuid=" + slfPath,
                            songId + "-" + songName + ".SLF");
                }
            } catch (Exception e) {
                Timber.e(e, "Exception Occurred : %s", e.getMessage());
                clearDownloadNotification();
                editor.putInt("status", 0).commit();
                editor.putString("percent", "RTO").commit();
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Uses the shared download notification id, so it replaces a progress notification; it is not
     * ongoing and tapping it opens DownloadQue.
     */
    private void showDownloadNotification(String text_title, String text_download) {
        Intent notificationIntent = DownloadQue.newIntent(context, false);
        PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mNotificationBuilder = new NotificationCompat.Builder(context)
                .setContentIntent(intent)
                .setTicker(context.getResources().getString(R.string.torrira_download))
                .setContentTitle(text_title)
                .setContentText(text_download)
                .setSmallIcon(R.drawable.ic_notif_melon)
                .setPriority(1)
                .setOngoing(false);
        mNotificationManager.notify(R.id.download_notification_id, mNotificationBuilder.build());
    }

    /**
     * Same notification id as the plain one; marked ongoing while bytes arrive, with the bar
     * scaled from 0 to mMax.
     */
    private void showProgressNotification(String text_title, int mMax, int mProgress) {
        Intent notificationIntent = DownloadQue.newIntent(context, false);
        PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mNotificationBuilder = new NotificationCompat.Builder(context)
                .setContentIntent(intent)
                .setTicker(context.getResources().getString(R.string.torrira_download))
                .setSmallIcon(R.drawable.download_icon)
                .setContentTitle(text_title)
                .setContentText(context.getString(R.string.msg_notification_download_in_progress))
                .setProgress(mMax, mProgress, false)
                .setPriority(1)
                .setOngoing(true);

        mNotificationManager.notify(R.id.download_notification_id, mNotificationBuilder.build());
    }

    /**
     * Removes whichever download notification is showing, whether waiting, progress or failure.
     */
    private void clearDownloadNotification() {
        mNotificationManager.cancel(R.id.download_notification_id);
    }


    /**
     * Runs one download: doInBackground returns whether the song file was written, and
     * onPostExecute then updates the database and starts the next queued song.
     */
    private class DownloadTask extends AsyncTask<String, Void, Boolean> {
        /**
         * A separate editor on the same "download" preferences file; each commit writes
         * synchronously.
         */
        private SharedPreferences.Editor editor = context.getSharedPreferences("download", Context.MODE_PRIVATE).edit();

        /**
         * @param downloadService The download parameters:
         *                        downloadService[0]: Song download URL
         *                        downloadService[1]: Song file name
         *                        downloadService[2]: Lyric download URL, empty when there is none
         *                        downloadService[3]: Lyric file name
         */

        @Override
        protected Boolean doInBackground(String... downloadService) {
            boolean result;
            String downloadSongUrl = downloadService[0];
            // This local shadows the outer songName and holds the file name, which is why
            // notifications use DownloadFunction.this.songName.
            String songName = downloadService[1];
            String downloadLyricUrl = downloadService[2];
            String lyricName = downloadService[3];
            final File lyricFile;
            long length = 0;

            final File saveDir = new File(PATH);
            if (!saveDir.exists()) {
                saveDir.mkdirs();
            }

            // An earlier file with the same cleaned name is deleted first so the stream writes a
            // fresh file.
            File songFile = new File(saveDir + File.separator + FilenameFilterManager.getCleanFileName(songName, false));
            if (songFile.exists()) {
                songFile.delete();
            }

            // The lyric is fetched only when a lyric URL was passed.
            if (!TextUtils.isEmpty(downloadLyricUrl)) {
                final File saveDirLyric = new File(PATH + "lyrics/");
                if (!saveDirLyric.exists()) {
                    saveDirLyric.mkdirs();
                }

                lyricFile = new File(PATH + "lyrics/" + FilenameFilterManager.getCleanFileName(lyricName, false));
                if (lyricFile.exists()) {
                    lyricFile.delete();
                }

                OkHttpClient client = new OkHttpClient();
                Request requestLyric = new Request.Builder().url(downloadLyricUrl).build();

                // The lyric request is enqueued on OkHttp's own thread and not awaited; its
                // failure is only logged, never changes the task result, and it may finish after
                // the song.
                client.newCall(requestLyric).enqueue(new Callback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Response response) throws IOException {
                        try {
                            if (!response.isSuccessful()) {
                                Timber.w("Lyric download failed with code %d", response.code());
                                return;
                            }
                            BufferedSource sourceLyric = response.body().source();
                            BufferedSink sink = Okio.buffer(Okio.sink(lyricFile));
                            try {
                                // The whole lyric body is read into memory before writing; the
                                // finally blocks close the file sink and the response body even if
                                // writing fails.
                                sink.write(sourceLyric.readByteArray());
                            } finally {
                                sink.close();
                            }
                            Timber.d("Done download lyric");
                        } finally {
                            response.body().close();
                        }
                    }
                });
            }

            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder().url(downloadSongUrl)
                    .header("User-Agent", "Mobile Client Download Agent").build();

            try {
                // The blocking call is allowed because doInBackground runs off the main thread;
                // any IOException, including the one thrown below for a non-2xx code, reaches the
                // catch and reports failure.
                Response response = client.newCall(request).execute();
                InputStream is = response.body().byteStream();
                BufferedInputStream input = new BufferedInputStream(is);
                // contentLength is -1 when the server sends no length, which the percent formula
                // treats as 0%.
                length = response.body().contentLength();

                FileOutputStream output = null;
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("Unexpected response code " + response.code());
                    }
                    output = new FileOutputStream(songFile);

                    byte[] data = new byte[4096];
                    long total = 0;
                    long remain = length;
                    int count;
                    while ((count = input.read(data)) != -1) {
                        total += count;
                        Timber.d("Length : %d", length);
                        Timber.d("Remaining bytes: %d", remain -= count);
                        Timber.d("Total BytesRead : %d", total);

                        // Multiplying before dividing keeps integer precision: length 10000 and
                        // total 4096 give 409600 / 10000 = 40. Using long arithmetic keeps large
                        // files from overflowing.
                        int percent = length > 0 ? (int) ((total * 100) / length) : 0;
                        // The notification and the "percent" preference are refreshed for every
                        // chunk of up to 4096 bytes.
                        showProgressNotification(artistName + " - " + DownloadFunction.this.songName, 100, percent);

                        editor.putString("percent", String.valueOf(percent)).commit();
                        output.write(data, 0, count);
                    }
                    output.flush();
                } finally {
                    if (output != null) {
                        output.close();
                    }
                    input.close();
                    response.body().close();
                }

                if (response.isSuccessful()) {
                    db.open();
                    // The same status 2 is also written in onPostExecute when the task fails.
                    db.updateDownload(songId, 2);
                    db.close();
                }
                result = true;

                // Success is published at once; onPostExecute commits the same values again after
                // updating the database.
                editor.putString("percent", "OK").putInt("status", 0).commit();
            } catch (IOException e) {
                e.printStackTrace();
                result = false;
                editor.putString("percent", "RTO").putInt("status", 0).commit();

                // This failure notification stays after the task ends, since onPostExecute clears
                // the notification only on success.
                showDownloadNotification(artistName + " - " + DownloadFunction.this.songName, context.getString(R.string.msg_notification_download_failed));
            }
            return result;
        }

        /**
         * Runs on the main thread after doInBackground returns.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                db.open();
                // On success the song enters the library with the fields read by download() and is
                // removed from the download queue.
                db.addSong(songId, songName, artistId, artistName, genreId, "", albumId, albumName, playTime, 1, textLyric, userId);
                db.deleteSongDownload(songId);
                db.close();
                Timber.d("Download Finish");

                clearDownloadNotification();
                editor.putString("percent", "OK").putInt("status", 0).commit();
            } else {
                db.open();
                db.updateDownload(songId, 2);
                db.close();
                editor.putString("percent", "RTO").putInt("status", 0).commit();
            }

            // Re-reads the queue to decide whether to continue; the next download() call reads
            // whatever row is now first.
            db.open();
            Cursor cursor = db.fetchAllSongProgress();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                activity.startManagingCursor(cursor);
            }
            if (cursor.moveToFirst()) {
                // The Handler binds to the main looper because onPostExecute runs there; the
                // one-second delay spaces out consecutive downloads.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        DownloadFunction.this.download();
                    }
                }, 1000);
            } else {
                editor.putInt("status", 0).commit();
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                cursor.close();
            }
            db.close();
        }

    }

}
