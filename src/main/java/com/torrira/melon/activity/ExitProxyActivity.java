/*
 * Has no layout of its own: all work happens in onCreate, after which the activity finishes. The
 * player service is stopped and its notification cleared only when its static instance exists. The
 * download rows are deleted, with the database opened and closed around the call. The "status" key
 * in the "download" preferences is then set to 0, and the download notification is cancelled by
 * its resource id.
 */
package com.torrira.melon.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.torrira.melon.R;
import com.torrira.melon.db.TodoDbAdapter;
import com.torrira.melon.service.PlayerService;

import timber.log.Timber;

/**
 * Closes the application: stops the player service, clears pending downloads
 * and the download notification, then finishes.
 */
public class ExitProxyActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Timber.d("Close Application");

        //force to finish and stop our service!
        if(PlayerService.getInstance() != null) {
            PlayerService.getInstance().stopPlayerService();
            PlayerService.getInstance().clearNotification();
        }
        TodoDbAdapter dbHelper = new TodoDbAdapter(this);
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        dbHelper.open();
        dbHelper.deleteAllSongDownload();
        dbHelper.close();

        SharedPreferences sp = getSharedPreferences("download", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // commit() writes synchronously, so the value is stored before finish() runs.
        editor.putInt("status", 0).commit();

        manager.cancel(R.id.download_notification_id);

        finish();
    }

}
