/*
 * Reads the installed versionName from the package manager and compares it with a required dotted
 * version. check returns -1 with a long toast when the installed version is lower, -1 without a
 * toast when the package info is not found, and 0 otherwise.
 */
package com.zalsadex.app;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.widget.Toast;

// Tells the user when the installed version is older than the one required.
public class VersionCheck {
    private final Activity activity;

    public VersionCheck(Activity activity) {
        this.activity = activity;
    }

    public int check(String required) {
        String installed;
        try {
            installed = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
        if (compare(installed, required) < 0) {
            Toast.makeText(activity, "A newer version of ZalsaDex is needed. Please update the app.", Toast.LENGTH_LONG).show();
            return -1;
        }
        return 0;
    }

    // Compares dotted version numbers part by part: "1.10" is newer than "1.9".
    static int compare(String a, String b) {
        // Missing parts count as zero, so "1.2" equals "1.2.0". A part that is not a number makes
        // Integer.parseInt throw NumberFormatException.
        String[] as = a.split("\\."), bs = b.split("\\.");
        for (int i = 0; i < Math.max(as.length, bs.length); i++) {
            int x = i < as.length ? Integer.parseInt(as[i]) : 0;
            int y = i < bs.length ? Integer.parseInt(bs[i]) : 0;
            if (x != y) {
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }
}
