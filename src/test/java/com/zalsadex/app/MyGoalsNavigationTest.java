/*
 * Checks the navigation around MyGoals: drawer rows by tap and by index, the home toggle, the Back
 * rules between bundled pages, a refused storage permission and the Motivate me pop-up. Each test
 * launches its own activity through TestGoals. URLs are compared against the page last loaded in
 * the WebView.
 */
package com.zalsadex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

// The drawer, Back, permissions and Motivate me.
@RunWith(RobolectricTestRunner.class)
public class MyGoalsNavigationTest {
    private static final String HTML = "file:///android_asset/html/";

    @Test
    public void drawerRowTapNavigatesAndHomeTogglesDrawer() {
        MyGoals activity = TestGoals.launch();
        ListView drawer = activity.findViewById(R.id.navigation_drawer);
        // Tapping list position 1 leads to the same Predefined Goals page, on goal type page 1, as
        // selectDrawerItem(2).
        drawer.performItemClick(null, 1, 1);
        TestGoals.idle();
        assertEquals("Predefined Goals", activity.getTitle().toString());
        assertEquals(1, TestGoals.bridge(activity).getCurrentGoalTypePage());

        NavigationDrawerFragment fragment = (NavigationDrawerFragment) activity.getFragmentManager().findFragmentById(R.id.navigation_drawer);
        // The home button toggles the drawer: the first press opens it and the second closes it.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(fragment.isDrawerOpen());
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertFalse(fragment.isDrawerOpen());
    }

    @Test
    public void drawerRowsOpenSettingsLinksShareAndPages() {
        MyGoals activity = TestGoals.launch();
        activity.selectDrawerItem(7);
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.selectDrawerItem(8);
        Intent feedback = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, feedback.getAction());
        // The feedback row opens a docs.google.com form in a browser view.
        assertEquals("docs.google.com", feedback.getData().getHost());
        activity.selectDrawerItem(9);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.zalsadex.app"));
        activity.selectDrawerItem(10);
        assertEquals(Uri.parse("https://goalapp.example/app-tutorial"), shadowOf(activity).getNextStartedActivity().getData());
        activity.selectDrawerItem(6);
        assertEquals(HTML + "book.html", TestGoals.page(activity));
        assertEquals("Book", activity.getTitle().toString());
        activity.selectDrawerItem(11);
        assertEquals(HTML + "about.html", TestGoals.page(activity));

        // A page link that no app on the device opens does not crash the app.
        shadowOf(activity.getApplication()).checkActivities(true);
        // checkActivities makes Robolectric throw when no activity resolves an intent. The client
        // must catch that and still report the URL as handled.
        assertTrue(shadowOf(activity.webView).getWebViewClient().shouldOverrideUrlLoading(activity.webView, "market://details?id=com.example.books"));
    }

    @Test
    public void backFollowsPageRules() throws Exception {
        MyGoals activity = TestGoals.launch();
        // With history available, Back on the predefined list moves to goal type page 2 and does
        // not close the app.
        shadowOf(activity.webView).setCanGoBack(true);
        activity.selectDrawerItem(2);
        activity.onBackPressed();
        assertEquals(2, TestGoals.bridge(activity).getCurrentGoalTypePage());
        assertFalse(activity.isFinishing());

        TestGoals.writeGoal("mygoals", "run", TestGoals.GOAL_XML);
        // A current goal is set before walking the pages, and goal1 and statistics are among the
        // Back targets.
        TestGoals.bridge(activity).setCurrentGoal("run", 2);
        String[][] rules = {
                {"task1.html", "goal1.html"}, {"goal1.html", "welcome.html"}, {"desc1.html", "welcome.html"},
                {"notes1.html", "task1.html"}, {"statistics.html", "goal1.html"}, {"book.html", "welcome.html"},
                {"about.html", "welcome.html"}};
        for (String[] rule : rules) {
            activity.webView.loadUrl(HTML + rule[0]);
            activity.onBackPressed();
            // The failure message names the starting page of the rule that broke.
            assertEquals(rule[0], HTML + rule[1], TestGoals.page(activity));
        }
        // Back from welcome.html, where the last rule ends, finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusedPermissionShowsToast() throws Exception {
        TestGoals.writeGoal("mygoals", "run", TestGoals.GOAL_XML);
        MyGoals activity = TestGoals.launch();
        shadowOf(activity).clickMenuItem(R.id.action_file_export);
        // Export without granted storage asks for write permission. The test answers request code
        // 2 with a denial.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        activity.onRequestPermissionsResult(2, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("Access denied. Please check the app's permission settings.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void motivateMeOpensPopUpWithMessage() {
        MyGoals activity = TestGoals.launch();
        TestGoals.bridge(activity).motivateMe();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MotivatePopUpActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getStringExtra("Message").contains("Motivate Me!"));
    }
}
