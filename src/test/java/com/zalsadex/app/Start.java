/*
 * Runs either as a plain program or as a JUnit test; main runs the single test and exits with 0 on
 * success and 1 otherwise. The test stores the DriveServer's root under drive_root_url, builds
 * MyGoals, drains the main looper, prints what the activity then shows, and stops the server.
 */
package com.zalsadex.app;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import drive.DriveServer;

// The README's start: with the Drive replacement running and the app's Drive setting pointed at it,
// launches MyGoals from its launcher intent under Robolectric and prints the screen.
@RunWith(RobolectricTestRunner.class)
public class Start {
    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(Start.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        DriveServer drive = new DriveServer();
        String driveRoot = drive.start();
        // Committed before MyGoals is built, so the activity can read this root when it starts.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("drive_root_url", driveRoot).commit();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.zalsadex.app");
        MyGoals activity = Robolectric.buildActivity(MyGoals.class, launch).setup().get();
        // Runs the work MyGoals posted to the main looper during launch, so the printed title,
        // drawer and page reflect it.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Title: " + activity.getTitle());
        ListView drawer = activity.findViewById(R.id.navigation_drawer);
        // Prints each drawer entry as the adapter's item's string form.
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            System.out.println("Drawer: " + drawer.getAdapter().getItem(i));
        }
        System.out.println("Page: " + Shadows.shadowOf(activity.webView).getLastLoadedUrl());
        System.out.println("Drive: " + driveRoot);
        drive.stop();
    }
}
