/*
 * Points MyGoals at a local DriveServer by storing its root URL in the drive_root_url preference,
 * and builds a Drive client on the same root to set up and read the goals folder. Goals are
 * uploaded as the app does: a folder whose description holds the name and a time, with a zipped
 * goal.vggz inside. Sync finishes off the main thread, so await polls while idling the main looper
 * until a condition holds. The tests cover a full sync, picking a goal from the Drive list dialog,
 * and folder searches whose early pages are empty but name a next page.
 */
package com.zalsadex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.google.api.client.http.FileContent;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.ParentReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import com.sun.net.httpserver.HttpServer;

import drive.DriveServer;

// Sync with the Drive replacement from stubs/, and the Drive goal list dialog.
@RunWith(RobolectricTestRunner.class)
public class MyGoalsDriveTest {
    private DriveServer server;
    private Drive drive;
    private String goalsFolder;
    // MyGoals' static Drive service, built once authorised.
    private java.lang.reflect.Field driveService;

    @Before
    public void startDrive() throws Exception {
        server = new DriveServer();
        String root = server.start();
        PreferenceManager.getDefaultSharedPreferences(TestGoals.context()).edit().putString("drive_root_url", root).commit();
        driveService = MyGoals.class.getDeclaredField("driveService");
        driveService.setAccessible(true);
        // Cleared so each test authorises afresh instead of reusing a service built for an earlier
        // test's server.
        driveService.set(null, null);
        drive = new Drive.Builder(new NetHttpTransport(), new GsonFactory(),
                request -> request.getHeaders().setAuthorization("Bearer test")).setRootUrl(root).build();
        // Created first so driveGoal can put goal folders under it; the id is kept for listing.
        goalsFolder = folder("ZalsaDex Goals", "", null);
    }

    @After
    public void stopDrive() {
        server.stop();
    }

    private String folder(String title, String description, String parent) throws Exception {
        File body = new File().setTitle(title).setDescription(description).setMimeType("application/vnd.google-apps.folder");
        if (parent != null) {
            // Without a parent, no parent reference is set on the new folder.
            body.setParents(Collections.singletonList(new ParentReference().setId(parent)));
        }
        return drive.files().insert(body).execute().getId();
    }

    // A goal as the app uploads it: a folder described "<name> - <time>" holding goal.vggz.
    private void driveGoal(String dir, String xml, String description) throws Exception {
        // Writes the goal into the temp area and zips it beside itself as <dir>.vggz, then deletes
        // the unzipped folder so only the archive is left.
        java.io.File goal = TestGoals.writeGoal("temp", dir, xml);
        java.io.File zip = new java.io.File(goal.getParentFile(), dir + ".vggz");
        // zipDirectory puts the folder's own name before each entry, so the archive unpacks to one
        // folder named dir.
        ZipUtils.zipDirectory(goal.getPath(), zip.getPath());
        GoalStore.deletePath(goal.getPath());
        String id = folder(dir, description, goalsFolder);
        drive.files().insert(new File().setTitle("goal.vggz").setParents(Collections.singletonList(new ParentReference().setId(id))),
                new FileContent("application/zip", zip)).execute();
    }

    private List<String> driveGoalDescriptions() throws Exception {
        List<String> descriptions = new ArrayList<>();
        // Lists the goals folder's direct children that are not trashed. The descriptions are
        // sorted so the assertions can index them in name order.
        for (File file : drive.files().list().setQ("'" + goalsFolder + "' in parents and trashed=false").execute().getItems()) {
            descriptions.add(file.getDescription());
        }
        Collections.sort(descriptions);
        return descriptions;
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 200 times at 50 ms, about ten seconds, and idles the main looper each round
        // so posted results get handled. The final assert fails if the condition never held.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            TestGoals.idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void syncUploadsDownloadsAndRemovesDeletedGoals() throws Exception {
        // GET_ACCOUNTS is granted so the sync can go on to choosing an account.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        TestGoals.writeGoal("mygoals", "run", TestGoals.GOAL_XML);
        TestGoals.writeGoal("mygoals", "swim", TestGoals.GOAL_XML.replace("Run a 5k", "Swim"));
        driveGoal("read", TestGoals.GOAL_XML.replace("Run a 5k", "Read"), "Read - 2026-01-02 10:00:00");
        driveGoal("old", TestGoals.GOAL_XML.replace("Run a 5k", "Old"), "Old - 2026-01-02 10:00:00");
        // Two goals exist only locally and two only on Drive. Old is listed in deleted_goals, and
        // the counts below show that sync removes it from Drive instead of downloading it.
        PreferenceManager.getDefaultSharedPreferences(TestGoals.context()).edit().putString("deleted_goals", "Old|").commit();

        MyGoals activity = TestGoals.launch();
        shadowOf(activity).clickMenuItem(R.id.action_sync);
        // Waits for pendingAction to reach 1, then answers the activity started for a result with
        // an account name.
        await(() -> activity.pendingAction == 1);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new android.content.Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "ann@example.com"));
        await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Sync completed."));
        // Two local goals were uploaded and one Drive goal downloaded; Old counts as neither.
        assertEquals("Sync completed.\n\nUploaded: 2\nDownloaded: 1", ShadowToast.getTextOfLatestToast());

        assertEquals(3, TestGoals.bridge(activity).getGoalsCount(2));
        MyGoals.JsBridge bridge = TestGoals.bridge(activity);
        String local = bridge.getMyGoal(0, 2) + "\n" + bridge.getMyGoal(1, 2) + "\n" + bridge.getMyGoal(2, 2);
        assertTrue(local, local.contains("Read|read_"));
        // Polls the Drive listing until three goal folders exist, treating a failed request as not
        // yet done.
        await(() -> {
            try {
                return driveGoalDescriptions().size() == 3;
            } catch (Exception e) {
                return false;
            }
        });
        List<String> onDrive = driveGoalDescriptions();
        // The sorted descriptions put Read, Run a 5k and Swim in that order, each followed by " -
        // " and a time.
        assertTrue(onDrive.toString(), onDrive.get(0).startsWith("Read - ") && onDrive.get(1).startsWith("Run a 5k - ")
                && onDrive.get(2).startsWith("Swim - "));
        // The deletion list is left empty once the deleted goal has been handled.
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(activity).getString("deleted_goals", null));
    }

    @Test
    public void driveGoalListDialogDownloadsPickedGoal() throws Exception {
        driveGoal("read", TestGoals.GOAL_XML.replace("Run a 5k", "Read"), "Read - 2026-01-02 10:00:00");
        // With user_gmail stored, authorizeDrive is called directly and no account result is fed
        // in.
        PreferenceManager.getDefaultSharedPreferences(TestGoals.context()).edit().putString("user_gmail", "ann@example.com").commit();
        MyGoals activity = TestGoals.launch();
        // pendingAction is set to 3 before authorizeDrive; the test then waits for the goal list
        // dialog to appear.
        activity.pendingAction = 3;
        activity.authorizeDrive();
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.listview_goals);
        // The list items are the Drive folders' descriptions.
        assertEquals("Read - 2026-01-02 10:00:00", list.getAdapter().getItem(0));
        // Clicking position 0 picks that goal; the wait ends once one local goal exists.
        list.performItemClick(null, 0, 0);
        await(() -> TestGoals.bridge(activity).getGoalsCount(2) == 1);
        assertTrue(TestGoals.bridge(activity).getMyGoal(0, 2).startsWith("Read|read_"));
    }

    @Test
    public void folderSearchGoesOnToTheNextPage() throws Exception {
        // Drive may answer a search with a page that holds no items but names the next one.
        HttpServer pages = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Counts requests that carry no page token. The first two get an empty page naming token
        // "next", later ones an empty object, and any request with pageToken=next gets folder-1.
        AtomicInteger firstPages = new AtomicInteger();
        pages.createContext("/", exchange -> {
            byte[] body = (exchange.getRequestURI().getQuery().contains("pageToken=next") ? "{\"items\":[{\"id\":\"folder-1\"}]}"
                    : firstPages.incrementAndGet() < 3 ? "{\"items\":[],\"nextPageToken\":\"next\"}" : "{}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        pages.start();
        // Sends the app to this server instead of DriveServer, with an account name already
        // stored.
        PreferenceManager.getDefaultSharedPreferences(TestGoals.context()).edit().putString("user_gmail", "ann@example.com")
                .putString("drive_root_url", "http://127.0.0.1:" + pages.getAddress().getPort() + "/").commit();
        MyGoals activity = TestGoals.launch();
        activity.authorizeDrive();
        await(() -> {
            try {
                // Reads the static field through reflection until authorisation has built the
                // service.
                return driveService.get(null) != null;
            } catch (IllegalAccessException e) {
                return false;
            }
        });
        // Finding folder-1 shows the search followed nextPageToken past the empty first page.
        assertEquals("folder-1", activity.findDriveFolder("ZalsaDex Goals", true));
        // Stops this server at once; the DriveServer from startDrive is stopped separately in
        // stopDrive.
        pages.stop(0);
    }
}
