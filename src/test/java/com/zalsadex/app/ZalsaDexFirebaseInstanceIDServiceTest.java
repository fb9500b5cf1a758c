/*
 * Checks the token-refresh service. A refresh should store the current Firebase token in the
 * default preferences, with app_version 1, and in a separate RegIdStore file. With push turned
 * off, a refresh should lead to the instance ID being deleted, seen as a new token.
 */
package com.zalsadex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZalsaDexFirebaseInstanceIDServiceTest {
    @Test
    public void refreshedTokenIsStoredAndIdDeletedWhenPushIsOff() throws Exception {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(TestGoals.context());
        ZalsaDexFirebaseInstanceIDService service = Robolectric.buildService(ZalsaDexFirebaseInstanceIDService.class).create().get();
        String token = FirebaseInstanceId.getInstance().getToken();
        service.onTokenRefresh();
        assertEquals(token, prefs.getString("firebase_reg_id", ""));
        // A missing key would read 0 here, so 1 shows the version was written.
        assertEquals(1, prefs.getInt("app_version", 0));
        assertEquals(token, TestGoals.context().getSharedPreferences("com.zalsadex.app.RegIdStore", 0).getString("reg_id", ""));

        prefs.edit().putBoolean("pref_notifications_push", false).commit();
        service.onTokenRefresh();
        // The change may come after onTokenRefresh returns, so the test polls up to 250 times at
        // 20 ms, about five seconds, until the token differs.
        for (int i = 0; i < 250 && FirebaseInstanceId.getInstance().getToken().equals(token); i++) {
            Thread.sleep(20);
        }
        assertNotEquals(token, FirebaseInstanceId.getInstance().getToken());
    }
}
