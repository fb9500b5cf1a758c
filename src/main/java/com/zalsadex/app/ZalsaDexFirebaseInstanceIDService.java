/*
 * Reacts to instance-ID token events. On a refresh it reads the current token and stores it
 * through RegIdStore. It also saves the token in default shared preferences, together with the
 * app's version code. When pref_notifications_push (default true) is off, both refresh and service
 * creation delete the instance ID on a background thread.
 */
package com.zalsadex.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import java.io.IOException;

public class ZalsaDexFirebaseInstanceIDService extends FirebaseInstanceIdService {
    private void saveRegistrationId(Context context, String regId) {
        try {
            // Reads the installed version code so it can be saved next to the token.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            int appVersion = packageInfo.versionCode;
            Log.i("TAG", "Saving regId on app version " + appVersion);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("firebase_reg_id", regId);
            editor.putInt("app_version", appVersion);
            // commit writes synchronously; any failure in this method is only printed.
            editor.commit();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void storeToken(String token) {
        RegIdStore rs = new RegIdStore();
        rs.storeRegId(getApplicationContext(), token);
    }

    @Override
    public void onTokenRefresh() {
        String token = FirebaseInstanceId.getInstance().getToken();

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        boolean notificationsPush = preferences.getBoolean("pref_notifications_push", true);

        if (notificationsPush == false) {
            // deleteInstanceId blocks on network I/O, so it runs on its own thread instead of the
            // caller's.
            Thread thread = new Thread(new Runnable() {
                public void run() {
                    try {
                        FirebaseInstanceId.getInstance().deleteInstanceId();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
            thread.start();
        }

        // getToken returns null while no token is available yet; nothing is stored then.
        if (token == null) {
            return;
        }

        Log.d("ZalsaDexFirebaseIIDService", "Refreshed token");

        // The token is saved twice: through RegIdStore and under firebase_reg_id in shared
        // preferences.
        storeToken(token);

        saveRegistrationId(getApplicationContext(), token);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The returned token is discarded; the call only requests one.
        FirebaseInstanceId.getInstance().getToken();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        boolean notificationsPush = preferences.getBoolean("pref_notifications_push", true);

        if (notificationsPush == false) {
            Thread thread = new Thread(new Runnable() {
                public void run() {
                    try {
                        FirebaseInstanceId.getInstance().deleteInstanceId();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
            thread.start();
        }
    }
}
