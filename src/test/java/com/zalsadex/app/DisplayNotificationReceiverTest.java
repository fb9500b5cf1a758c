/*
 * Drives the reminder flow end to end. Launching MyGoals schedules an alarm, and firing its
 * PendingIntent lets the receiver post notification 12345. Sending that notification's action
 * intents cancels it and shows a toast. One test checks the title built from the stored user name,
 * the text listing the goal's items and the two actions; the other checks the prompt shown when
 * there are no goals.
 */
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
    /**
     * Fetched once per test instance; both helpers read posted notifications through its shadow.
     */
    private final NotificationManager manager = (NotificationManager) TestGoals.context().getSystemService(Context.NOTIFICATION_SERVICE);

    // The reminder alarm MyGoals schedules when it resumes.
    private static PendingIntent scheduledAlarm() {
        TestGoals.launch();
        // Takes the operation of the next alarm held by Robolectric's AlarmManager shadow, so the
        // test fires exactly what the activity scheduled.
        return shadowOf((AlarmManager) TestGoals.context().getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().operation;
    }

    private Notification remind(PendingIntent alarm) throws Exception {
        alarm.send();
        // Idling delivers the broadcast to the receiver before the notification is read; null
        // comes back if nothing was posted under id 12345.
        TestGoals.idle();
        return shadowOf(manager).getNotification(12345);
    }

    @Test
    public void alarmPostsReminderWithGoalsAndActions() throws Exception {
        Context context = TestGoals.context();
        // The goal is written before launch so the reminder text has goal items to list.
        TestGoals.writeGoal("mygoals", "run", TestGoals.GOAL_XML);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pref_user_name", "Ann").commit();
        PendingIntent alarm = scheduledAlarm();
        Notification notification = remind(alarm);
        assertEquals("com.zalsadex.app.NOTIFICATION_REMINDER", notification.getChannelId());
        assertEquals("Ann, did you work on your goals today?", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        String text = notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
        assertTrue(text, text.contains("Run a 5k") && text.contains("Walk") && text.contains("Buy shoes"));
        assertEquals(2, notification.actions.length);

        notification.actions[0].actionIntent.send();
        TestGoals.idle();
        assertNull(shadowOf(manager).getNotification(12345));
        assertEquals("Great, keep working on your goals!", ShadowToast.getTextOfLatestToast());

        // The first action removed the notification, so remind sends the same alarm again to
        // repost it before the second action is tried.
        remind(alarm).actions[1].actionIntent.send();
        TestGoals.idle();
        assertNull(shadowOf(manager).getNotification(12345));
        assertEquals("What can you do next? Just a small step will do.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void reminderWithoutGoalsPromptsToStart() throws Exception {
        // No goal is written here, so the text falls back to the start prompt.
        Notification notification = remind(scheduledAlarm());
        assertEquals("Start now and find or create your next goal.", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
