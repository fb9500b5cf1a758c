/*
 * Builds and posts the goal reminder notification and handles its two answer buttons. For a plain
 * broadcast, onReceive titles the notification with the saved user name, fills its body with the
 * HTML list of active goals from buildReminderText, and attaches Yes and No actions that broadcast
 * back to this receiver. It then posts the notification under id 12345. When a Yes or No action
 * arrives, it shows a toast, cancels that same id and closes system dialogs, and does not rebuild
 * the notification.
 */
package com.zalsadex.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

public class DisplayNotificationReceiver extends BroadcastReceiver {

    /**
     * Loads the goal list, then reloads the store once per goal; reading stops at the first empty
     * name or after 10 goals. With two goals the result is
     * "<b>H1</b><br/>G1<br/><br/><b>H2</b><br/>G2", and each goal is followed by "<br/>" and its
     * action note when that note is non-empty.
     */
    public String buildReminderText(Context con) {

        GoalStore goalStore = new GoalStore();
        goalStore.load(con,"", 2, "");

        String reminderText = "";

        for (int i=0; i < 10; i++) {
            String goalFilePath = goalStore.getMyGoalName(i);
            if (goalFilePath.isEmpty()) {
                break;
            }

            goalStore.load(con,goalFilePath, 2, "");

            String headerText = goalStore.getHeaderName();
            String goalText = goalStore.getPendingName();
            String action =  goalStore.getActionNote(goalStore.getPendingSubId());

            // The blank line goes only between goals, never before the first.
            if (i > 0)
                reminderText += "<br/><br/>";

            reminderText += "<b>"+headerText+"</b><br/>"+goalText;
            if (!action.isEmpty())
                reminderText += "<br/>"+action;

        }


        // With no goals listed the HTML is empty, so a fixed prompt is shown instead.
        if (reminderText.isEmpty()){
            reminderText = "Start now and find or create your next goal.";
        }

        return reminderText;

    }

    @Override
    public void onReceive(Context con, Intent intentNotific)
    {

        String action = intentNotific.getAction();

        if (action != null)
        {
            // Both answers return here, before the notification code below, so pressing either
            // button only dismisses the reminder.
            if (action.equals("YES_ACTION")) {
                Toast.makeText(con, "Great, keep working on your goals!", Toast.LENGTH_SHORT).show();

                // Get a handle to the Notification Manager
                NotificationManager notifManager = (NotificationManager) con.getSystemService(Context.NOTIFICATION_SERVICE);
                int notificationID = 12345;

                // Cancel the reminder notification.
                notifManager.cancel(notificationID);

                // Close any open system dialogs.
                con.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

                return;
            }
            else if (action.equals("NO_ACTION")) {
                Toast.makeText(con, "What can you do next? Just a small step will do.", Toast.LENGTH_SHORT).show();

                // Get a handle to the Notification Manager
                NotificationManager notifManager = (NotificationManager) con.getSystemService(Context.NOTIFICATION_SERVICE);
                int notificationID = 12345;

                // Cancel the reminder notification.
                notifManager.cancel(notificationID);

                // Close any open system dialogs.
                con.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

                return;
            }

        }

        // NotifID is forwarded to the MyGoals activity that opens when the notification body is
        // tapped.
        Bundle extras = intentNotific.getExtras();
        int ID = extras.getInt("NotifID");

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(con);
        @SuppressWarnings("deprecation")
        String UserName = prefs.getString("pref_user_name", "");

        String myGoalsText   =  "Did you work on your goals today?";

        // An unset or empty name keeps the generic title.
        if ((UserName != null) && (!UserName.isEmpty())) {
            myGoalsText   =  UserName + ", did you work on your goals today?";
        }

        Intent myIntent = new Intent(con, MyGoals.class);
        myIntent.putExtra("NotifID", ID);
        PendingIntent pendingIntent = PendingIntent.getActivity(con, 0, myIntent, 0);

        String reminderText  =  "";

        // ----- Get the content from the active goals -----

        reminderText = buildReminderText(con);

        Intent yesIntent = new Intent(con, DisplayNotificationReceiver.class);
        yesIntent.setAction("YES_ACTION");
        // Both button intents use request code 12345 but differ in action, so they resolve to two
        // separate PendingIntents; FLAG_UPDATE_CURRENT refreshes an existing one rather than
        // making another.
        PendingIntent pendingIntentYes = PendingIntent.getBroadcast(con, 12345, yesIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Action actionYes = new NotificationCompat.Action.Builder(R.drawable.ic_stat_thumb_up, "Yes, I worked on my goals.", pendingIntentYes).build();

        Intent noIntent = new Intent(con, DisplayNotificationReceiver.class);
        noIntent.setAction("NO_ACTION");
        PendingIntent pendingIntentNo = PendingIntent.getBroadcast(con, 12345, noIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Action actionNo = new NotificationCompat.Action.Builder(R.drawable.ic_stat_thumb_down, "No.", pendingIntentNo).build();

        // Get a handle to the Notification Manager
        NotificationManager notifManager = (NotificationManager) con.getSystemService(Context.NOTIFICATION_SERVICE);

        // Notification channels exist only from Android O; on older versions NotificationCompat
        // ignores the channel id passed to the builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the NotificationChannel
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel mChannel = new NotificationChannel("com.zalsadex.app.NOTIFICATION_REMINDER", "ZalsaDex Reminder", importance);
            mChannel.setDescription("Notifications regarding your goal reminders.");
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.BLUE);
            notifManager.createNotificationChannel(mChannel);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(con, "com.zalsadex.app.NOTIFICATION_REMINDER");
        builder.setAutoCancel(true);
        builder.setContentTitle(myGoalsText);

        // The same HTML feeds the collapsed text and the expanded BigTextStyle, so bold headers
        // and line breaks show in both.
        builder.setContentText(Html.fromHtml(reminderText));

        builder.setContentIntent(pendingIntent);
        builder.setSmallIcon(R.drawable.ic_stat_notify_main);

        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.bigText(Html.fromHtml(reminderText));
        builder.setStyle(style);

        builder.addAction(actionYes);
        builder.addAction(actionNo);

        // Posting under 12345 replaces any earlier reminder, and it is the id the Yes and No
        // branches cancel.
        Notification mNotification = builder.build();

        // Post goal message reminder as a notification //
        notifManager.notify(12345, mNotification);
        return;

    }


}
