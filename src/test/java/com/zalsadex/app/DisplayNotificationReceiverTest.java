package com.zalsadex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DisplayNotificationReceiverTest {
    @Test
    public void alarmPostsReminderWithGoalsAndActions() throws Exception {
        Context context = TestGoals.context();
        TestGoals.writeGoal("mygoals", "run", TestGoals.GOAL_XML);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pref_user_name", "Ann").commit();
        MyGoals activity = TestGoals.launch();

        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent alarm = shadowOf(alarms).getNextScheduledAlarm().operation;
        alarm.send();
        TestGoals.idle();

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(12345);
        assertEquals("com.zalsadex.app.NOTIFICATION_REMINDER", notification.getChannelId());
        assertEquals("Ann, did you work on your goals today?", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        String text = notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
        assertTrue(text, text.contains("Run a 5k") && text.contains("Walk") && text.contains("Buy shoes"));
        assertEquals(2, notification.actions.length);

        notification.actions[0].actionIntent.send();
        TestGoals.idle();
        assertNull(shadowOf(manager).getNotification(12345));
        assertEquals("Great, keep working on your goals!", ShadowToast.getTextOfLatestToast());

        alarm.send();
        TestGoals.idle();
        shadowOf(manager).getNotification(12345).actions[1].actionIntent.send();
        TestGoals.idle();
        assertNull(shadowOf(manager).getNotification(12345));
        assertEquals("What can you do next? Just a small step will do.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void reminderWithoutGoalsPromptsToStart() {
        assertEquals("Start now and find or create your next goal.", new DisplayNotificationReceiver().buildReminderText(TestGoals.context()));
    }
}
