/*
 * Every launch or rebuild drains the main looper before returning, so posted work has already run
 * when a test looks. The bridge and the current page are both read from Robolectric's shadow of
 * the activity's WebView rather than from a real WebView.
 */
package com.zalsadex.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

// Test helpers: a goal folder written into the app's files, and MyGoals launched as the launcher does.
class TestGoals {
    /**
     * A goal with a header and two subs, ids 0 and 1, each holding one action; only the first
     * action has notes, so tests can tell the two apart.
     */
    static final String GOAL_XML = "<goal><header options=\"\" progress-level=\"0\" streak-days=\"0\" streak-date=\"\" deadline=\"\">"
            + "<name>Run a 5k</name><description>Get fit</description><info/></header>"
            + "<sub id=\"0\" status=\"0\" start=\"\" finish=\"\" deadline=\"\" startafter=\"\"><name>Walk</name><description/><info/><notes/>"
            + "<actions><notes/><action><notes>Buy shoes</notes></action></actions></sub>"
            + "<sub id=\"1\" status=\"0\" start=\"\" finish=\"\" deadline=\"\" startafter=\"\"><name>Jog</name><description/><info/><notes/>"
            + "<actions><notes/><action><notes/></action></actions></sub></goal>";

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    static File writeGoal(String kind, String dirName, String xml) throws IOException {
        // kind and dirName become path parts under files/goals, so a dirName with a slash nests
        // deeper; an existing goal.xml there is overwritten.
        File dir = new File(context().getFilesDir(), "goals/" + kind + "/" + dirName);
        dir.mkdirs();
        FileWriter writer = new FileWriter(new File(dir, "goal.xml"));
        writer.write(xml);
        writer.close();
        return dir;
    }

    static MyGoals launch() {
        Intent launch = context().getPackageManager().getLaunchIntentForPackage("com.zalsadex.app");
        MyGoals activity = Robolectric.buildActivity(MyGoals.class, launch).setup().get();
        idle();
        return activity;
    }

    // MyGoals built anew from the state it saved, as when the device is turned.
    static MyGoals rebuilt(MyGoals activity) {
        Bundle state = new Bundle();
        activity.onSaveInstanceState(state);
        // Reuses the old intent and passes the saved Bundle to setup, so the new activity gets it
        // in onCreate and the restore step as after a rotation.
        MyGoals rebuilt = Robolectric.buildActivity(MyGoals.class, activity.getIntent()).setup(state).get();
        idle();
        return rebuilt;
    }

    static void idle() {
        // Runs the tasks already due on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static MyGoals.JsBridge bridge(MyGoals activity) {
        // Null if the activity registered nothing under this name.
        return (MyGoals.JsBridge) shadowOf(activity.webView).getJavascriptInterface("InnerWaveHandler");
    }

    static String page(MyGoals activity) {
        return shadowOf(activity.webView).getLastLoadedUrl();
    }
}
