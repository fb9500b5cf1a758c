/*
 * Handles the "URL_ACTION" broadcast from a notification. It cancels notification 4444 and opens
 * the "url" extra in a browser-capable activity, but only when the scheme is http or https,
 * compared case-insensitively. Any other action, or a null action, does nothing.
 */
package com.zalsadex.app;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class FCMNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context con, Intent intentNotific)
    {

        String action = intentNotific.getAction();

        if (action != null) {
            if (action.equals("URL_ACTION")) {
                // Get a handle to the Notification Manager
                NotificationManager notifManager = (NotificationManager) con.getSystemService(Context.NOTIFICATION_SERVICE);
                int notificationID = 4444;

                // Cancel the notification.
                notifManager.cancel(notificationID);

                String url = intentNotific.getStringExtra("url");

                Uri webpage = Uri.parse(url);
                String scheme = webpage.getScheme();
                // The notification is cancelled before this check, so a URL with any other scheme
                // still dismisses it but opens nothing.
                if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
                    return;
                }

                //Create a new intent to open the webpage
                Intent openURL = new Intent(Intent.ACTION_VIEW, webpage);
                openURL.addCategory(Intent.CATEGORY_BROWSABLE);
                // The activity is started from a receiver's context rather than an activity, so
                // FLAG_ACTIVITY_NEW_TASK is needed to launch it.
                openURL.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                //start the activity with the new intent
                con.startActivity(openURL);

                return;
            }
        }
    }
}
