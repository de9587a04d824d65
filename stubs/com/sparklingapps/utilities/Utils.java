/*
 * Stand-in for the sparklingapps utilities library (not served by any registry): runtime
 * permission helpers over androidx's ContextCompat and ActivityCompat.
 */
package com.sparklingapps.utilities;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class Utils {

    public static class PermissionUtils {

        /** True when every one of the permissions is granted. */
        public static boolean checkPermissions(Activity activity, String[] permissions) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
            return true;
        }

        /** Asks for the permissions; the answer comes to the activity's onRequestPermissionsResult. */
        public static void requestPermissions(Activity activity, int requestCode, String[] permissions) {
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }

        /** True when the results are not empty and all of them are grants. */
        public static boolean verifyPermissions(int[] grantResults) {
            if (grantResults.length < 1) {
                return false;
            }
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
            return true;
        }
    }
}
