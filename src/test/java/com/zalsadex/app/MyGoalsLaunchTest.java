/*
 * Launches MyGoals once and checks everything that a plain start sets up: the welcome page, the
 * navigation drawer rows, the title, a scheduled alarm, a widget update broadcast and a stored
 * firebase_reg_id.
 */
package com.zalsadex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyGoalsLaunchTest {
    @Test
    public void launchShowsWelcomePageDrawerAndSchedulesReminder() throws Exception {
        MyGoals activity = TestGoals.launch();
        assertEquals("file:///android_asset/html/welcome.html", TestGoals.page(activity));
        ListView drawer = activity.findViewById(R.id.navigation_drawer);
        // The drawer adapter holds eleven rows.
        assertEquals(11, drawer.getAdapter().getCount());
        assertEquals("My Goals", activity.getTitle().toString());
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        assertTrue(shadowOf(alarms).getNextScheduledAlarm() != null);
        boolean widgetRefreshed = false;
        for (Intent broadcast : shadowOf(activity.getApplication()).getBroadcastIntents()) {
            // Any single update broadcast among all the sent ones is enough.
            widgetRefreshed |= AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(broadcast.getAction());
        }
        assertTrue(widgetRefreshed);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // The registration id arrives in the background, so the test polls up to 250 times at 20
        // ms, about five seconds, before it asserts.
        for (int i = 0; i < 250 && prefs.getString("firebase_reg_id", "").isEmpty(); i++) {
            Thread.sleep(20);
        }
        assertFalse(prefs.getString("firebase_reg_id", "").isEmpty());
    }
}
