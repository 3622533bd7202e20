package com.torrira.melon.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

public abstract class PermissionUtil {

    /**
     * Check the permission request results
     *
     * @param grantResults results returned for a permission request
     * @return true for granted, false for denied
     */
    public static boolean verifyPermissions(int[] grantResults) {
        // At least one result must be checked.
        if (grantResults.length < 1) {
            return false;
        }

        // Verify that each required permission has been granted, otherwise return false.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Check the permission status
     *
     * @param permissions permissions to check
     * @return true for granted, false for denied
     */
    public static boolean hasPermissions(Activity activity, @NonNull String... permissions) {

        for (String permission : permissions) {
            if(ActivityCompat.checkSelfPermission(activity, permission)!= PackageManager.PERMISSION_GRANTED){
                return false;
            }
        }

        return true;
    }

    public static boolean shouldShowPermissionRationale(Activity activity, @NonNull String... permissions) {
        boolean showPermissionRationale = false;
        for (String permission : permissions) {
            showPermissionRationale = ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
            if (showPermissionRationale) {
                break;
            }
        }

        return showPermissionRationale;
    }
}
