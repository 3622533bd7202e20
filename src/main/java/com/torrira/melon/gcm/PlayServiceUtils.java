package com.torrira.melon.gcm;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.torrira.melon.TorriRaApp;
import com.torrira.melon.R;
import com.torrira.melon.network.RequestErrorHelper;
import com.torrira.melon.network.RequestManager;
import com.torrira.melon.util.Utils;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import timber.log.Timber;

/**
 * Util Class that will help to perform basic GCM
 */
public class PlayServiceUtils {

    private PlayServiceUtils() {
        throw new UnsupportedOperationException(PlayServiceUtils.class.getSimpleName() +
                " Class can't be instantiated");
    }

    /**
     * Captured at class load, so TorriRaApp.getInstance() must already return the application
     * before this class is first used.
     */
    private static final Context appCtx = TorriRaApp.getInstance().getApplicationContext();
    private static final String PREFERENCES = "com.torrira.melon.gcm";
    public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 3374;
    private static final String KEY_GCM_TORRIRA_PROPERTY_ON_SERVER = "onServer";
    private static final String KEY_GCM_TORRIRA_PROPERTY_REG_ID = "registration_id";
    private static final String KEY_GCM_TORRIRA_APP_VERSION = "TorriRaAppVersion";
    public static final String KEY_GCM_TORRIRA_USER_ID = "TorriRaUid";
    private static final String KEY_GCM_TORRIRA_PROPERTY_ON_SERVER_EXPIRATION_TIME = "onServerExpirationTime";
    private static final String KEY_GCM_TORRIRA_PROPERTY_ON_SERVER_LIFESPAN = "onServerLifeSpan";
    /**
     * Computed in int arithmetic, then widened: 1000*60*60*24*7 = 604,800,000 ms, which is within
     * int range.
     */
    public static final long DEFAULT_ON_SERVER_LIFESPAN_MS = 1000 * 60 * 60 * 24 * 7; // 7 days in ms
    private static final int MAX_ATTEMPTS = 5;
    private static final int BACKOFF_MILLI_SECONDS = 2000;
    private static final Random random = new Random();


    /**
     * Check the device for Google Play Services APK. If it is not available but
     * the error is recoverable, shows the error dialog.
     *
     * @return {@code true} if the device is supported.
     */
    public static boolean checkPlayServices(Context context) {
        // The error dialog needs an Activity, so other contexts are rejected before Play Services
        // is queried.
        if (!(context instanceof Activity)) {
            throw new IllegalArgumentException("Please Use Activity Context");
        }

        boolean isSupported = false;
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                // The dialog's result comes back to the Activity's onActivityResult with
                // PLAY_SERVICES_RESOLUTION_REQUEST as the request code.
                Dialog dialog = GooglePlayServicesUtil.getErrorDialog(resultCode, (Activity) context,
                        PLAY_SERVICES_RESOLUTION_REQUEST);
                dialog.show();
            } else {
                Timber.i("This device is not supported.");
            }
        } else {
            Timber.i("This device is supported.");
            isSupported = true;
        }
        return isSupported;
    }

    /**
     * Variant for receivers and services. It uses the application context, never shows a dialog
     * and only reports availability.
     */
    public static boolean checkPlayServices() {
        boolean isSupported = true;

        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(appCtx);
        if (resultCode == ConnectionResult.SUCCESS) {
            Timber.i("This device is supported.");
        } else {
            Timber.i("This device is not supported.");
            isSupported = false;
        }

        return isSupported;
    }

    /**
     * Stores the registration ID and the app versionCode in the application's
     * {@code SharedPreferences}.
     *
     * @param regId registration ID
     * @return the previously stored registration ID
     */
    private static String storeRegistrationId(String regId) {
        final SharedPreferences prefs = getGcmPreferences();
        // The old value is read before overwriting so callers such as unRegisterInBackground can
        // still send it to the server.
        String oldRegistrationId = prefs.getString(KEY_GCM_TORRIRA_PROPERTY_REG_ID, "");
        int appVersion = getAppVersion();
        Timber.i("Saving regId on app version %d", appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_GCM_TORRIRA_PROPERTY_REG_ID, regId);
        // The version saved here is what getRegistrationId compares against to detect an app
        // update.
        editor.putInt(KEY_GCM_TORRIRA_APP_VERSION, appVersion);
        editor.commit();
        return oldRegistrationId;
    }

    /**
     * Gets the current registration ID for application on GCM service, if there is one.
     * <p/>
     * If result is empty, the registration has failed.
     *
     * @return registration ID, or empty string if there is no existing
     * registration ID.
     */
    public static String getRegistrationId() {
        final SharedPreferences prefs = getGcmPreferences();
        String registrationId = prefs.getString(KEY_GCM_TORRIRA_PROPERTY_REG_ID, "");
        if (TextUtils.isEmpty(registrationId)) {
            Timber.i("Registration not found.");
            registrationId = "";
        } else {
            // Check if app was updated; if so, it must clear the registration ID
            // since the existing regID is not guaranteed to work with the new
            // app version.
            int registeredVersion = prefs.getInt(KEY_GCM_TORRIRA_APP_VERSION, Integer.MIN_VALUE);
            int currentVersion = getAppVersion();
            if (registeredVersion != currentVersion) {
                Timber.i("App version changed from %d to %d; resetting registration id",
                        registeredVersion, currentVersion);
                // Clearing also expires the on-server flag, so a stale ID is never reported as
                // registered.
                clearRegistrationId();
                registrationId = "";
            }
        }
        return registrationId;
    }

    /**
     * Checks whether a GCM registration ID is stored for the current app version.
     *
     * @return {@code true} if the device is registered on GCM.
     */
    public static boolean isRegistered() {
        return getRegistrationId().length() > 0;
    }


    /**
     * Clears the registration id in the shared preferences
     *
     * @return returns the old registration Id
     */
    private static String clearRegistrationId() {
        Timber.i("Clear Registration id");
        // A null flag keeps the stored flag but sets the expiration to 0, which
        // isRegisteredOnServer treats as already expired.
        setRegisteredOnServer(null, null, 0);
        return storeRegistrationId("");
    }

    /**
     * Registers the application with GCM servers asynchronously.
     * <p/>
     */
    public static void registerInBackground() {
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {

                // The first wait is 2000 to 2999 ms and doubles after each failure. For example, a
                // start of 2400 ms gives waits of 2400, 4800 and 9600 ms.
                long backoff = BACKOFF_MILLI_SECONDS + random.nextInt(1000);
                GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(appCtx);

                for (int i = 1; i <= MAX_ATTEMPTS; i++) {
                    Timber.d("Attempt #%d to register to GCM", i);
                    try {
                        String regid = gcm.register("YOUR_GCM_SENDER_ID");
                        // The ID is persisted together with the current versionCode, which ties it
                        // to this app build.
                        Timber.i("Device registered, registration ID=%s", regid);

                        // Persist the regID - no need to register again.
                        storeRegistrationId(regid);

                        return true;
                    } catch (IOException ex) {
                        Timber.e("Failed to register to GCM on attempt %d %s", i, ex.getMessage());
                        if (i == MAX_ATTEMPTS) {
                            break;
                        }
                        try {
                            Timber.d("Sleeping for %d ms before retry", backoff);
                            Thread.sleep(backoff);
                        } catch (InterruptedException e1) {
                            // Interrupted before we complete - exit.
                            Timber.d("Thread interrupted: abort remaining retries!");
                            // Restores the interrupt flag so the executing thread can still see
                            // the interruption.
                            Thread.currentThread().interrupt();
                            return false;
                        }
                        // increase backoff exponentially
                        backoff *= 2;
                    }
                }
                return false;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // Runs on the main thread. It re-reads the stored ID so the backend only receives
                // an ID that was actually persisted.
                if (result) {
                    // Now register to our own server.
                    final String regId = getRegistrationId();
                    if (!TextUtils.isEmpty(regId)) {
                        registerToBackend(regId);
                    }
                }
            }
        }.execute(null, null, null);
    }

    /**
     * Unregisters the application from GCM servers asynchronously.
     * <p/>
     */
    public static void unRegisterInBackground() {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                // Uses the same jittered, doubling backoff as registration.
                long backoff = BACKOFF_MILLI_SECONDS + random.nextInt(1000);
                GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(appCtx);
                for (int i = 1; i <= MAX_ATTEMPTS; i++) {
                    Timber.d("Attempt #%d to unregister to GCM", i);
                    try {
                        gcm.unregister();
                        return true;
                    } catch (IOException ex) {
                        Timber.e("Failed to unregister to GCM on attempt %d %s", i, ex.getMessage());
                        if (i == MAX_ATTEMPTS) {
                            break;
                        }
                        try {
                            Timber.d("Sleeping for %d ms before retry", backoff);
                            Thread.sleep(backoff);
                        } catch (InterruptedException e1) {
                            // Interrupted before we complete - exit.
                            Timber.d("Thread interrupted: abort remaining retries!");
                            Thread.currentThread().interrupt();
                            return false;
                        }
                        // increase backoff exponentially
                        backoff *= 2;
                    }
                }
                return false;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (result) {
                    // The local ID is cleared first while its old value is kept, because the old
                    // value is the one the server is told to delete.
                    Timber.i("Success unregister from GCM, clear the shared preference");
                    // remove locally generated RegId
                    String oldRegId = storeRegistrationId("");
                    // Tell server to delete this RegID from the db
                    UnReregisterFromBackend(oldRegId);
                }
            }
        }.execute(null, null, null);
    }

    /**
     * @return Application's version code from the {@code PackageManager}.
     */
    private static int getAppVersion() {
        try {
            PackageInfo packageInfo = appCtx.getPackageManager()
                    .getPackageInfo(appCtx.getPackageName(), 0);
            // versionCode is what ties a stored registration ID to an app build; see
            // getRegistrationId.
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Register this account/device pair to the Melon server.
     * <p/>
     * It uses Volley to make an HTTP request to the Melon Server, POSTing the
     * registration ID along with other device information into the server.
     * <p/>
     *
     * @param regId The Registration Id
     */
    public static void registerToBackend(final String regId) {
        Timber.i("registering device (regId = %s)", regId);

        String userIdValue;

        // A user id of 0 or below (not logged in) is sent as "0".
        if (TorriRaApp.getUserBean().getUsrUserID() > 0) {
            userIdValue = String.valueOf(TorriRaApp.getUserBean().getUsrUserID());
        } else {
            userIdValue = "0";
        }
        Timber.i("UserId : %s", userIdValue);

        final String userId = userIdValue;

        String serverUrl = Utils.getRegPushUrl();

        StringRequest request = new StringRequest(Request.Method.POST, serverUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String xmlResponse) {
                        Timber.i("From Melon Server: successfully added device!");
                        String message = TorriRaApp.getInstance().getString(R.string.server_registered);

                        Utils.displayMessage(TorriRaApp.getInstance()
                                .getApplicationContext(), message);
                        // Success refreshes the flag's expiration to now plus the current
                        // lifespan.
                        setRegisteredOnServer(true, userId);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        String errorMsg = RequestErrorHelper.getMessage(error, appCtx);
                        Timber.e("Failed to Register to Melon Server: %s", errorMsg);
                        // Failure leaves the stored on-server flag unchanged. Volley has already
                        // used its retries by the time this runs.
                        String detailedErrMsg = String.format(appCtx.getString(R.string.msg_error_gcm_fail_to_register), errorMsg);
                        Utils.displayMessage(appCtx, detailedErrMsg);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("regId", regId);

                String appCode = TorriRaApp.getInstance().getPackageName();
                String appName = Utils.getAppName();

                Timber.i("Application Package Name : %s", appCode);
                Timber.i("Application Name : %s", appName);

                params.put("appCode", TorriRaApp.getInstance().getPackageName());
                params.put("appName", appName);

                params.put("_DIR", "c");
                params.put("_CNAME", "Sample Client");
                params.put("_CPASS", "YOUR_CLIENT_PASSWORD");

                // null, blank and "0" all normalise to "0", matching what setRegisteredOnServer
                // stores.
                if (userId == null || userId.equalsIgnoreCase("0") || userId.trim().length() <= 0) {
                    params.put("userId", "0");
                } else {
                    params.put("userId", userId);
                }

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }
        };

        // Allows up to 5 retries. Volley grows the timeout by twice its current value each time,
        // for example 2500, 7500, 22500 ms from its default.
        request.setRetryPolicy(new DefaultRetryPolicy(
                DefaultRetryPolicy.DEFAULT_TIMEOUT_MS,
                5,
                2.0f));

        // Adding request to request queue
        RequestManager.getInstance().addToRequestQueue(request);
    }

    /**
     * Unregister this account/device pair within the server.
     */
    public static void UnReregisterFromBackend(final String regId) {
        Timber.i("unregistering device (regId = %s)", regId);

        String serverUrl = Utils.getUnregPushUrl();

        StringRequest request = new StringRequest(Request.Method.POST, serverUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        String message = appCtx.getString(R.string.server_unregistered);
                        Utils.displayMessage(appCtx, message);
                        Timber.i("Success unregistering device from Melon Server");

                        // Stores flag false, user "0" and expiration 0, so the entry reads as both
                        // unregistered and expired.
                        setRegisteredOnServer(false, null, 0);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        String errorMsg = RequestErrorHelper.getMessage(error, appCtx);
                        Timber.e("Failed to Register to Melon Server: %s", errorMsg);
                        String detailedErrMsg = String.format(appCtx.getString(R.string.msg_error_gcm_fail_to_register), errorMsg);
                        Utils.displayMessage(appCtx, detailedErrMsg);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("regId", regId);

                params.put("_DIR", "c");
                params.put("_CNAME", "Sample Client");
                params.put("_CPASS", "YOUR_CLIENT_PASSWORD");

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }
        };

        request.setRetryPolicy(new DefaultRetryPolicy(
                DefaultRetryPolicy.DEFAULT_TIMEOUT_MS,
                5,
                2.0f));

        // Adding request to request queue
        RequestManager.getInstance().addToRequestQueue(request);
    }

    /**
     * Sets the flag indicating that the device was registered on the server.
     *
     * @param flag {@code true} whether the device was registered,
     *             {@code false} otherwise.
     */
    public static void setRegisteredOnServer(boolean flag, String userID) {
        // set the flag's expiration date
        long lifespan = getRegisterOnServerLifespan();
        // With the default lifespan, a flag set now stays valid for 604,800,000 ms (7 days).
        long expirationTime = System.currentTimeMillis() + lifespan;
        setRegisteredOnServer(flag, userID, expirationTime);
    }

    /**
     * Sets the flag indicating that the device was registered on the server.
     *
     * @param flag           {@code true} whether the device was registered,
     *                       {@code false} otherwise, {@code null} just update the expiration.
     * @param userId         The user id who currently using this token
     * @param expirationTime The time until the flag is valid
     */
    public static void setRegisteredOnServer(Boolean flag, String userId, long expirationTime) {
        final SharedPreferences prefs = getGcmPreferences();
        SharedPreferences.Editor editor = prefs.edit();
        // A null flag only moves the expiration and leaves the stored flag and user ID as they
        // are.
        if (flag != null) {
            editor.putBoolean(KEY_GCM_TORRIRA_PROPERTY_ON_SERVER, flag);
            String msg = String.format("Setting registeredOnServer flag as %b until %s",
                    flag, new Timestamp(expirationTime));
            Timber.i(msg);

            if (userId == null || userId.equalsIgnoreCase("0") || userId.trim().length() <= 0) {
                editor.putString(KEY_GCM_TORRIRA_USER_ID, "0");
            } else {
                editor.putString(KEY_GCM_TORRIRA_USER_ID, userId);
            }
        } else {
            String msg = String.format("Setting registeredOnServer expiration to %s",
                    new Timestamp(expirationTime));
            Timber.i(msg);
        }
        // The expiration is written on both branches.
        editor.putLong(KEY_GCM_TORRIRA_PROPERTY_ON_SERVER_EXPIRATION_TIME, expirationTime);
        // commit writes synchronously, so the values are saved before this method returns.
        editor.commit();
    }

    /**
     * Checks whether the device was successfully registered in the server side,
     * as set by {@link #setRegisteredOnServer(boolean, String)}.
     * <p/>
     * The flag is treated as invalid once its expiration time has passed.
     *
     * @return {@code true} if the device is registered on Server.
     */
    public static boolean isRegisteredOnServer() {
        final SharedPreferences prefs = getGcmPreferences();
        boolean isRegistered =
                prefs.getBoolean(KEY_GCM_TORRIRA_PROPERTY_ON_SERVER, false);
        Timber.i("Is registered on server: %b", isRegistered);
        if (isRegistered) {
            // checks if the information is not stale
            long expirationTime =
                    prefs.getLong(KEY_GCM_TORRIRA_PROPERTY_ON_SERVER_EXPIRATION_TIME, -1);
            // A missing expiration reads as -1, so a flag without one counts as expired.
            if (System.currentTimeMillis() > expirationTime) {
                Timber.i("flag expired on: %s", new Timestamp(expirationTime));
                isRegistered = false;
            }
        }
        return isRegistered;
    }

    /**
     * Gets how long (in milliseconds) the {@link #isRegisteredOnServer()} property
     * is valid.
     *
     * @return value set by {@link #setRegisterOnServerLifespan(long)} or
     * {@link #DEFAULT_ON_SERVER_LIFESPAN_MS} if not set.
     */
    public static long getRegisterOnServerLifespan() {
        final SharedPreferences prefs = getGcmPreferences();
        // The lifespan is read on every call. A new value only affects later calls to
        // setRegisteredOnServer, not expirations already stored.
        long lifespan = prefs.getLong(KEY_GCM_TORRIRA_PROPERTY_ON_SERVER_LIFESPAN,
                DEFAULT_ON_SERVER_LIFESPAN_MS);
        return lifespan;
    }

    /**
     * Sets how long (in milliseconds) the {@link #isRegisteredOnServer()} flag is
     * valid.
     *
     * @param lifespan lifespan in milliseconds
     */
    public static void setRegisterOnServerLifespan(long lifespan) {
        final SharedPreferences prefs = getGcmPreferences();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(KEY_GCM_TORRIRA_PROPERTY_ON_SERVER_LIFESPAN, lifespan);
        editor.commit();
    }

    /**
     * @return Application's {@code SharedPreferences} used for GCM data.
     */
    public static SharedPreferences getGcmPreferences() {
        // All GCM state lives in this one private preferences file, which every method here
        // shares.
        return appCtx.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

}
