/*
 * Handles GCM intents handed over by TorriRaGCMBroadcastReceiver: each data message is checked for
 * required fields, inserted as a promo row through the content resolver, shown as a message and,
 * if the user's promo notification preference is on, posted as a notification that opens the promo
 * detail screen. Other message types and empty extras are ignored. The wake lock taken by the
 * receiver is released in a finally block, so it is freed on every path, including discarded
 * messages and database errors.
 */
package com.torrira.melon.gcm;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.SQLException;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.torrira.melon.TorriRaApp;
import com.torrira.melon.R;
import com.torrira.melon.activity.DetailPromoActivity;
import com.torrira.melon.activity.MainActivity;
import com.torrira.melon.db.tables.TablePromo;
import com.torrira.melon.settings.PreferencesController;
import com.torrira.melon.util.Utils;

import timber.log.Timber;

/**
 * IntentService runs onHandleIntent on one worker thread, one intent at a time, so messages are
 * stored in arrival order.
 */
public class TorriRaGCMIntentService extends IntentService {

    /**
     * Keys of the string extras in the GCM payload; the same names are used as promo column names
     * in the inserted values.
     */
    public static final String KEY_ID = "id";
    public static final String KEY_TITLE = "title";
    public static final String KEY_SUBJECT = "subject";
    public static final String KEY_DESCRIPTION = "desc";
    public static final String KEY_DESCRIPTION_URL = "desc_url";
    public static final String KEY_IMAGE_URL = "img_url";

    public TorriRaGCMIntentService() {
        super(TorriRaGCMIntentService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);

        try {
            Bundle extras = intent.getExtras();
            // Only MESSAGE_TYPE_MESSAGE is processed; other types, such as deleted or send-error
            // notices, fall through to the finally block untouched.
            String messageType = gcm.getMessageType(intent);
            /*
             * Filter messages based on message type. Since it is likely that
             * GCM will be extended in the future with new message types, just
             * ignore any message types you're not interested in, or that
             * you don't recognize.
             */
            if (extras != null && !extras.isEmpty() && GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                Timber.i("Received message");

                String id = extras.getString(KEY_ID);
                String title = extras.getString(KEY_TITLE);
                String subject = extras.getString(KEY_SUBJECT);
                String desc = extras.getString(KEY_DESCRIPTION);
                String desc_url = extras.getString(KEY_DESCRIPTION_URL);
                String img_url = extras.getString(KEY_IMAGE_URL);

                Timber.i("Message ID : %s", id);
                Timber.i("Message Title : %s", title);
                Timber.i("Message Subject : %s", subject);
                Timber.i("Message Description : %s", desc);
                Timber.i("Message Description URL : %s", desc_url);
                Timber.i("Message Image URL : %s", img_url);

                // id, title and desc are required; a message missing any of them is logged and
                // dropped without touching the database or showing anything.
                if (TextUtils.isEmpty(id) || TextUtils.isEmpty(title) || TextUtils.isEmpty(desc)) {
                    Timber.e("Discard, not a valid message");
                } else {
                    ContentResolver cr = getContentResolver();
                    ContentValues values = new ContentValues();
                    // The id from the payload becomes the row's _id, so the promo keeps the
                    // server's identifier rather than a locally generated one.
                    values.put("_id", id);
                    values.put("title", title);

                    // Optional fields that are missing or empty are stored as SQL NULL, not as
                    // empty strings.
                    if (TextUtils.isEmpty(subject)) {
                        values.putNull("subject");
                    } else {
                        values.put("subject", subject);
                    }
                    values.put("desc", desc);

                    if (TextUtils.isEmpty(desc_url)) {
                        values.putNull("desc_url");
                    } else {
                        values.put("desc_url", desc_url);
                    }

                    if (TextUtils.isEmpty(img_url)) {
                        values.putNull("img_url");
                    } else {
                        values.put("img_url", img_url);
                    }

                    try {
                        // The message and notification follow the insert, so they appear only if
                        // the insert throws no SQLException.
                        cr.insert(TablePromo.CONTENT_URI, values);
                        Utils.displayMessage(TorriRaGCMIntentService.this, title);

                        PreferencesController preferencesController = TorriRaApp.getPreferencesController();
                        // The row is stored whatever this preference says; the flag only decides
                        // whether a system notification is shown.
                        boolean notificationFlag = preferencesController.isNotifPromo();
                        if (notificationFlag) {
                            generateNotification(TorriRaGCMIntentService.this, String.valueOf(id), title, subject);
                        }
                    } catch (SQLException exception) {
                        Timber.e(exception, "SQLException occurred when inserting promo : %s", exception.getMessage());
                    }
                }
            }
        } finally {
            // Release the wake lock provided by the WakefulBroadcastReceiver.
            TorriRaGCMBroadcastReceiver.completeWakefulIntent(intent);
        }

    }

    /**
     * Builds and posts the promo notification; id must be a decimal number because it is parsed to
     * form the detail URI.
     */
    private void generateNotification(Context context, String id, String title, String subject) {

        int icon = R.drawable.ic_notif_melon;
        long when = System.currentTimeMillis();
        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Falls back to a generic string resource when the message has no subject.
        String s = TextUtils.isEmpty(subject) ? getString(R.string.torrira_notification) : subject;

        Intent notificationIntent = new Intent(context, DetailPromoActivity.class);
        // Appends the promo id to the table URI, e.g. id "42" gives CONTENT_URI/42, which
        // DetailPromoActivity receives as its data.
        notificationIntent.setData(ContentUris.withAppendedId(TablePromo.CONTENT_URI, Long.parseLong(id)));

        // The back stack is MainActivity (with its declared parents) below the detail screen, so
        // pressing back from the promo returns to the main screen.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addNextIntentWithParentStack(new Intent(context, MainActivity.class));
        stackBuilder.addNextIntent(notificationIntent);
        PendingIntent resultPi = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder notification = new NotificationCompat.Builder(context);
        notification.setContentIntent(resultPi)
                .setSmallIcon(icon)
                .setContentTitle(title)
                .setContentText(s)
                .setWhen(when)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);

        // Tag is the promo id and the int id is fixed, so a later message with the same promo id
        // replaces the earlier notification, while different ids show side by side.
        notificationManager.notify(id, R.id.push_notification_id, notification.build());
    }
}
