/*
 * Exercises the MyGoals options menu and the file and link entry points, under Robolectric.
 * Storage permission is granted before each test. openGoal seeds the sample goal as the current
 * adopted goal that the menu actions work on. Exported files land in an external folder and are
 * imported back from it. Files opened from another app come through a local ContentProvider that
 * serves the app's own goals folder. Deep links, statistics refusals and a picked gallery image
 * are checked as well.
 */
package com.zalsadex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.webkit.WebViewClient;
import android.widget.ListView;

import org.htmlunit.html.HtmlElement;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

// The options menu, goal files, links and the goal image.
@RunWith(RobolectricTestRunner.class)
public class MyGoalsMenuTest {
    /**
     * The external folder that export writes .vggz files to and import lists them from.
     */
    private File goalFiles;

    @Before
    public void grantStorage() {
        // Permissions are granted up front so the menu actions reach the file work instead of a
        // permission request, which refusedPermissionShowsToast covers.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        goalFiles = new File(Environment.getExternalStorageDirectory(), "ZalsaDex Goals");
    }

    /**
     * Writes the sample goal into the mygoals folder under the given name, launches, and makes it
     * current as type 2. The menu tests below start from this state.
     */
    private MyGoals openGoal(String dir) throws Exception {
        TestGoals.writeGoal("mygoals", dir, TestGoals.GOAL_XML);
        MyGoals activity = TestGoals.launch();
        TestGoals.bridge(activity).setCurrentGoal(dir, 2);
        return activity;
    }

    @Test
    public void shareSendsStatisticsOnceLoaded() throws Exception {
        MyGoals activity = openGoal("run");
        WebPages pages = new WebPages(activity);
        shadowOf(activity).clickMenuItem(R.id.action_share);
        // Share first navigates to statistics. Rendering the page through WebPages lets it finish
        // loading, and then the activity asks the page for its body with getHtmlBody.
        assertEquals("file:///android_asset/html/statistics.html", TestGoals.page(activity));
        pages.page();
        assertEquals("javascript:getHtmlBody('')", TestGoals.page(activity));

        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        String text = sent.getStringExtra(Intent.EXTRA_TEXT);
        // The shared text is the page body: it holds the goal name, the progress line and a task
        // name.
        assertTrue(text, text.contains("Run a 5k") && text.contains("Progress: 0 of 2") && text.contains("Walk"));
        // The script call itself must not end up in the shared text.
        assertFalse(text, text.contains("getHtmlBody"));
    }

    @Test
    public void statisticsWithoutGoalIsRefused() {
        MyGoals activity = TestGoals.launch();
        // Drawer row 5 with no current goal is refused. A statistics link for a type-1 goal gets a
        // different toast, and the page stays on welcome.
        activity.selectDrawerItem(5);
        assertEquals("Please select a goal first.", ShadowToast.getTextOfLatestToast());
        WebViewClient client = shadowOf(activity.webView).getWebViewClient();
        client.shouldOverrideUrlLoading(activity.webView, "file:///android_asset/html/statistics.html?goal=run-5k&type=1");
        assertEquals("Please select an active or archived goal first.", ShadowToast.getTextOfLatestToast());
        assertEquals("file:///android_asset/html/welcome.html", TestGoals.page(activity));
    }

    @Test
    public void deleteRemovesGoalAndRemembersItsName() throws Exception {
        MyGoals activity = openGoal("run");
        shadowOf(activity).clickMenuItem(R.id.action_delete);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestGoals.idle();
        assertEquals(0, TestGoals.bridge(activity).getGoalsCount(2));
        // deleted_goals is a bar-terminated list, so one deletion stores the name followed by a
        // single bar.
        assertEquals("Run a 5k|", PreferenceManager.getDefaultSharedPreferences(activity).getString("deleted_goals", ""));
    }

    @Test
    public void exportedFileImportsBackAsNewGoal() throws Exception {
        MyGoals activity = openGoal("run");
        shadowOf(activity).clickMenuItem(R.id.action_file_import);
        // Importing before any export finds nothing in the folder.
        assertEquals("No goal files found.", ShadowToast.getTextOfLatestToast());

        shadowOf(activity).clickMenuItem(R.id.action_file_export);
        TestGoals.idle();
        String[] files = goalFiles.list();
        assertEquals(1, files.length);
        // The export file name is the goal name, a date, a six-digit time and the .vggz extension.
        assertTrue(files[0], files[0].matches("Run a 5k - \\d{4}-\\d\\d-\\d\\d \\d{6}\\.vggz"));

        shadowOf(activity).clickMenuItem(R.id.action_file_import);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.listview_goals);
        assertEquals(files[0], list.getAdapter().getItem(0));
        // Picking the only listed file imports it as a second goal. Its folder is named run_
        // followed by eight word characters, apart from the existing run.
        list.performItemClick(null, 0, 0);
        TestGoals.idle();
        assertEquals(2, TestGoals.bridge(activity).getGoalsCount(2));
        // Either entry may be the imported one, so both are joined before matching.
        String imported = TestGoals.bridge(activity).getMyGoal(0, 2) + TestGoals.bridge(activity).getMyGoal(1, 2);
        assertTrue(imported, imported.matches(".*\\|run_\\w{8}\\|2\\|.*"));
    }

    @Test
    public void goalFileOpenedWithTheAppIsImported() throws Exception {
        File goal = TestGoals.writeGoal("temp", "walk", TestGoals.GOAL_XML);
        File zip = new File(goal.getParentFile(), "walk.vggz");
        ZipUtils.zipDirectory(goal.getPath(), zip.getPath());
        Uri uri = Uri.parse("content://downloads/temp/walk.vggz");
        Robolectric.setupContentProvider(FileProvider.class, "downloads");

        // The activity is launched with a VIEW intent carrying the content URI, as opening the
        // file from another app would.
        MyGoals activity = Robolectric.buildActivity(MyGoals.class, new Intent(Intent.ACTION_VIEW, uri)).setup().get();
        TestGoals.idle();
        assertEquals("Import completed.", ShadowToast.getTextOfLatestToast());
        assertTrue(TestGoals.bridge(activity).getMyGoal(0, 2).startsWith("Run a 5k|walk_"));

        // Turned, the screen is built anew without importing the file again.
        TestGoals.rebuilt(activity);
        // Still one goal: the rebuilt activity does not handle the VIEW intent a second time.
        assertEquals(1, TestGoals.bridge(activity).getGoalsCount(2));
    }

    // Serves the files under goals/ the way Android's download and file providers do.
    public static class FileProvider extends ContentProvider {
        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Maps the URI path onto files/goals, ignoring the authority, and opens the file
            // read-only whatever mode is asked.
            File file = new File(TestGoals.context().getFilesDir(), "goals" + uri.getPath());
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        /**
         * The remaining members are inert stubs that return true, null or 0.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void deepLinkOpensNamedGoalAndRefusesOthers() {
        MyGoals activity = Robolectric.buildActivity(MyGoals.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://goalapp.example/goal/run-5k"))).setup().get();
        TestGoals.idle();
        assertEquals("file:///android_asset/html/desc1.html", TestGoals.page(activity));
        assertEquals("Run Your First 5K", TestGoals.bridge(activity).getGoalName());
        // The link opens the description and also leaves one adopted goal.
        assertEquals(1, TestGoals.bridge(activity).getGoalsCount(2));

        activity = Robolectric.buildActivity(MyGoals.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://goalapp.example/goal/..%2Fpredefined%2Frun-5k"))).setup().get();
        TestGoals.idle();
        assertEquals("file:///android_asset/html/welcome.html", TestGoals.page(activity));
    }

    @Test
    public void galleryImageIsScaledIntoGoalFolder() throws Exception {
        MyGoals activity = openGoal("run");
        WebPages pages = new WebPages(activity);
        pages.page().getAnchorByText("Run a 5k").click();
        // Add image starts a chooser for a result, which the test answers with a file URI below.
        WebPages.button(pages.page(), "Add image").click();
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());

        // The picked photo is a 1600 by 1200 JPEG written to the cache.
        Bitmap photo = Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888);
        File picked = new File(activity.getCacheDir(), "photo.jpg");
        FileOutputStream out = new FileOutputStream(picked);
        photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        String path = TestGoals.bridge(activity).getImagePath("zalsadex-goal-");
        assertTrue(path, path.matches("file://.*/goals/mygoals/run/zalsadex-goal-\\d+\\.jpeg"));
        assertEquals(800, BitmapFactory.decodeFile(path.substring(7)).getWidth());
        // The page is then told the goal directory through setContent.
        assertEquals("javascript:setContent('goalDir', 'run')", TestGoals.page(activity));
        // The rendered img src is the returned path followed by a query string.
        assertTrue(((HtmlElement) pages.page().getFirstByXPath("//img")).getAttribute("src").startsWith(path + "?"));
        // Only one prefixed image is left in the folder after saving.
        assertEquals(1, new File(path.substring(7)).getParentFile().list((d, n) -> n.startsWith("zalsadex-goal-")).length);
    }
}
