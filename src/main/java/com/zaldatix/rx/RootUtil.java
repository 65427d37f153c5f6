package com.zaldatix.rx;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.File;

/**
 * Reports whether the device shows the usual signs of being rooted: a build signed with test keys,
 * an su binary in one of the usual system paths, or an installed superuser manager.
 */
public class RootUtil {
    private static final String[] SU_PATHS = {
            "/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su",
            "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su",
            "/system/bin/failsafe/su", "/data/local/su", "/su/bin/su"
    };
    private static final String[] SU_PACKAGES = {
            "com.topjohnwu.magisk", "eu.chainfire.supersu", "com.noshufou.android.su", "com.koushikdutta.superuser"
    };

    public static boolean isDeviceRooted(Context context) {
        String buildTags = Build.TAGS;
        // A "test-keys" tag means the build was signed with test keys rather than release keys.
        if (buildTags != null && buildTags.contains("test-keys")) {
            return true;
        }
        // Returns at the first sign found; later checks are skipped.
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        PackageManager packageManager = context.getPackageManager();
        for (String packageName : SU_PACKAGES) {
            try {
                // Returning here means the package is installed; NameNotFoundException means it
                // isn't.
                packageManager.getPackageInfo(packageName, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                // not installed
            }
        }
        // False only means none of these signs were seen.
        return false;
    }
}
