/*
 * Sends a URL_ACTION broadcast straight to FCMNotificationReceiver and checks which activity, if
 * any, it starts. An https URL opens a VIEW intent with the same URI; javascript and file URLs
 * start nothing.
 */
package com.zalsadex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FCMNotificationReceiverTest {
    private Intent urlAction(String url) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("URL_ACTION")
                .setClass(RuntimeEnvironment.getApplication(), FCMNotificationReceiver.class).putExtra("url", url));
        TestGoals.idle();
        // Returns null when no activity was started. Reading the next started activity also
        // consumes it, so each later call sees only what its own broadcast started.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void httpsUrlOpensBrowserOtherSchemesAreDropped() {
        Intent browser = urlAction("https://goalapp.example/news");
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("https://goalapp.example/news"), browser.getData());
        assertNull(urlAction("javascript:alert(1)"));
        assertNull(urlAction("file:///data/data/com.zalsadex.app/files"));
    }
}
