package com.zalsadex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyGoalsLaunchTest {
    @Test
    public void launchShowsWelcomePageDrawerAndSchedulesReminder() {
        MyGoals activity = TestGoals.launch();
        assertEquals("file:///android_asset/html/welcome.html", TestGoals.page(activity));
        ListView drawer = activity.findViewById(R.id.navigation_drawer);
        assertEquals(11, drawer.getAdapter().getCount());
        assertEquals("My Goals", activity.getTitle().toString());
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        assertTrue(shadowOf(alarms).getNextScheduledAlarm() != null);
    }
}
