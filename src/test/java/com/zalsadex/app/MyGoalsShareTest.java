package com.zalsadex.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyGoalsShareTest {
    @Test
    public void shareSendsStatisticsOnceLoaded() throws Exception {
        TestGoals.writeGoal("mygoals", "run", TestGoals.GOAL_XML);
        MyGoals activity = TestGoals.launch();
        TestGoals.bridge(activity).setCurrentGoal("run", 2);

        shadowOf(activity).clickMenuItem(R.id.action_share);
        String url = TestGoals.page(activity);
        assertEquals("file:///android_asset/html/statistics.html", url);
        WebViewClient client = shadowOf(activity.webView).getWebViewClient();
        client.onPageFinished(activity.webView, url);
        assertEquals("javascript:getHtmlBody('')", TestGoals.page(activity));

        TestGoals.bridge(activity).onGetHtmlBody("<p>Progress: 1 of 2</p>");
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("Progress: 1 of 2", sent.getStringExtra(Intent.EXTRA_TEXT).trim());
    }
}
