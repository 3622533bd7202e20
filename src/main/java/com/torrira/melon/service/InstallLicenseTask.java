/*
 * Installs a DRM license off the UI thread and reports the outcome to a listener. onPreExecute
 * posts an event that shows a progress popup, doInBackground pulls license data from the DRM
 * session and installs it, and onPostExecute posts the event that hides the popup before calling
 * the listener on the UI thread. A result of 0 means success, and any other code is turned into
 * text by getCodeDescription for the error callback. The listener must be set before the task
 * runs, because onPostExecute calls it without a check.
 */
package com.torrira.melon.service;

import android.os.AsyncTask;

import com.talsara.drm.xsync.DRMServer;
import com.talsara.drm.xsync.DRMSession;
import com.talsara.drm.xsync.LicenseData;
import com.talsara.drm.xsync.LicenseResult;
import com.talsara.omav1.License;
import com.torrira.melon.TorriRaApp;
import com.torrira.melon.R;
import com.torrira.melon.event.MediaPlayerPopupEvent;

import de.greenrobot.event.EventBus;

import timber.log.Timber;

public class InstallLicenseTask extends AsyncTask<Void, Void, Integer> {
    private DRMServer drmServer;
    private DRMSession drmSession;
    private LicenseData licenseData;
    /**
     * The task never reads this value itself; it is handed back unchanged to the success callback.
     */
    private String lyricPath;
    /**
     * Set through setInstallLicenseListener and called only from onPostExecute.
     */
    private InstallLicenseListener installLicenseListener;

    public InstallLicenseTask(DRMServer drmServer, DRMSession drmSession, LicenseData licenseData, String lyricPath) {
        super();
        this.drmServer = drmServer;
        this.drmSession = drmSession;
        this.licenseData = licenseData;
        this.lyricPath = lyricPath;
    }

    @Override
    protected void onPreExecute() {
        // Shows the install popup with its localized message before the background work starts.
        EventBus.getDefault().post(new MediaPlayerPopupEvent(true, TorriRaApp.getInstance().getString(R.string.install_license_popup)));
    }

    @Override
    protected Integer doInBackground(Void... params) {
        // Runs on a worker thread; its return value is the result that onPostExecute receives.
        return installLicense(drmServer, drmSession);
    }

    @Override
    protected void onPostExecute(Integer result) {
        // The popup is hidden before either callback, on success and on failure alike.
        EventBus.getDefault().post(new MediaPlayerPopupEvent(false));

        if(result!=0) {
            String errorMessage = getCodeDescription(result);
            // The error is reported first and cleanup is requested after it, in that order.
            installLicenseListener.onInstallLicenseError(errorMessage);
            installLicenseListener.onInstallLicenseCleanUp();
        } else {
            // On success, the file name passed on is the session's URL.
            String filename = drmSession.GetUrl();
            installLicenseListener.onInstallLicenseSuccessfull(filename, lyricPath);
        }
    }

    /**
     * Copies the session's license into a fresh LicenseData, installs it against the server and
     * returns the install code unchanged, so 0 means success. licResult is deleted on both paths,
     * while licData is deleted only after a successful install.
     */
    private int installLicense(DRMServer drmServer, DRMSession drmSession) {
        Timber.d("DRM -- Install License --");
        LicenseResult licResult = new LicenseResult();
        LicenseData licData = new LicenseData();
        drmSession.GetLicense(licData);

        int ret = License.InstallLicense(drmServer, licData);


        if(ret != 0) {
            // The code is logged in hex, so 8194 prints as 0x2002.
            Timber.d("DRM - Install License Failed : 0x%s", Integer.toHexString(ret));
            Timber.d("DRM - LIC Result Container ret : %s", licResult.getResult());
            Timber.d("DRM - LIC Result Container description:\n%s", licResult.getDescription());
        } else {
            // After a successful install, the session's license is read into licData again before
            // licData is deleted.
            drmSession.GetLicense(licData);
            licData.delete();
        }
        licResult.delete();
        return ret;
    }

    public void setInstallLicenseListener(InstallLicenseListener installLicenseListener) {
        this.installLicenseListener = installLicenseListener;
    }

    /**
     * Maps a DRM result code to English text; any code not listed gives "Undefined". The code is
     * cast to int first, so a long of 4294967296 (2^32) becomes 0 and returns "Success". Codes
     * come in blocks: 0 to 10, 80 to 82 and 272 to 278, then blocks that start at 8192 (0x2000),
     * 12288 (0x3000), 16384 (0x4000) and 32768 (0x8000). For example, 8193 gives "RO has expired".
     */
    public static String getCodeDescription(long code) {
        String desc = "Undefined";
        switch((int)code) {
            case 0:
                desc = "Success";
                break;
            case 1:
                desc = "False";
                break;
            case 2:
                desc = "Null";
                break;
            case 3:
                desc = "Memory allocation failed";
                break;
            case 4:
                desc = "The passed parameter is invalid";
                break;
            case 5:
                desc = "Request cancelled by the user";
                break;
            case 6:
                desc = "Operation called before the init() function success";
                break;
            case 7:
                desc = "Callback type value must be zero";
                break;
            case 8:
                desc = "I/O exception has been occurred";
                break;
            case 9:
                desc = "Floggy exception has been occurred";
                break;
            case 10:
                desc = "Crypto exception has been occurred";
                break;
            case 80:
                desc = "Invalid company name and license";
                break;
            case 81:
                desc = "The license has expired";
                break;
            case 82:
                desc = "Reverted to an earlier time";
                break;
            case 272:
                desc = "Failed to open file";
                break;
            case 273:
                desc = "Failed to read from the file";
                break;
            case 274:
                desc = "Failed to write to a file";
                break;
            case 275:
                desc = "Failed to find the file";
                break;
            case 276:
                desc = "I/O exception has been occurred";
                break;
            case 277:
                desc = "SAX exception has been occurred";
                break;
            case 278:
                desc = "License informatin is not found";
                break;
            case 8192:
                desc = "RO file could not be found";
                break;
            case 8193:
                desc = "RO has expired";
                break;
            case 8194:
                desc = "Invalid RO";
                break;
            case 8195:
                desc = "UID is not registered";
                break;
            case 8196:
                desc = "Last point of use has not been registered";
                break;
            case 8197:
                desc = "Failed to open PushRO page";
                break;
            case 12288:
                desc = "There is a problem with the value of the DD download";
                break;
            case 12289:
                desc = "There is a problem with the value of the DD download";
                break;
            case 12290:
                desc = "DCF analysis in the file header failed";
                break;
            case 12291:
                desc = "Failed to parse DCF file";
                break;
            case 12292:
                desc = "Failed to decode the DCF file cache";
                break;
            case 12293:
                desc = "Error has occurred on DCF data decoding process";
                break;
            case 12294:
                desc = "An error has occurred in the DCF data decryption token";
                break;
            case 12295:
                desc = "Failed  to decrypt DCF data";
                break;
            case 12296:
                desc = "DCF data invalid";
                break;
            case 16384:
                desc = "Content-Length HTTP Header field does not exist. Callback Type value must be zero";
                break;
            case 16385:
                desc = "Error occurred when parsing the downloaded XML";
                break;
            case 16386:
                desc = "NOT_RESPONSE";
                break;
            case 16387:
                desc = "XML_PARSING_ERROR";
                break;
            case 16388:
                desc = "XML_BUILDING_ERROR (DRM100102)";
                break;
            case 16389:
                desc = "Connector error";
                break;
            case 16390:
                desc = "Error Download Exception";
                break;
            case 16391:
                desc= "Exception on install notify";
                break;
            case 16392:
                desc= "Download canceled";
                break;
            case 16393:
                desc = "Http open error";
                break;
            case 32768:
                desc = "Error MAPI Mod Not Found";
                break;
            case 32769:
                desc = "Expired Download Session";
                break;
            case 32770:
                desc = "Cache file not found";
                break;
            case 32771:
                desc = "Error Create Cache File";
                break;
            case 32772:
                desc = "Not Allow Content";
                break;
            case 32773:
                desc = "HTTP Max Retry Over";
                break;
        }
        return desc;
    }

    /**
     * Callbacks arrive on the UI thread from onPostExecute. A failure calls onInstallLicenseError
     * and then onInstallLicenseCleanUp, while a success calls only onInstallLicenseSuccessfull,
     * with the session URL and the lyric path.
     */
    public interface InstallLicenseListener {
        void onInstallLicenseError(String errorMessage);
        void onInstallLicenseCleanUp();
        void onInstallLicenseSuccessfull(String filename, String slfLyrics);
    }
}
