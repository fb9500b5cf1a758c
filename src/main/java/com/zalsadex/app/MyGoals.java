/*
 * Runs the app's main screen: a WebView shows bundled HTML pages, and link interception and the
 * navigation drawer move between them mostly through navigateToWithQuery, which records
 * currentPage and sets the title and drawer row. Goal data lives in the shared goalManager;
 * JsBridge calls read and save it, and the URL routes reload it for currentGoal and currentTask.
 * Google Drive backup authorises through authorizeDrive and AuthTask, then replays whatever
 * pendingAction names. Sync, upload and download run on worker threads and report back through
 * showMessage and the main-thread handler. File import and export, image attachment, reminder
 * alarms and push topics share the same activity state, with preferences holding what must outlive
 * it.
 */
package com.zalsadex.app;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.FileContent;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.google.api.services.drive.model.ParentReference;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.common.io.Closeables;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.regex.Pattern;

/**
 * Implements two callbacks. The drawer callback's chosen position returns through
 * SectionFragment.onAttach into selectDrawerItem, and the date picker callback forwards the chosen
 * date to the page script.
 */
public class MyGoals extends AppCompatActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks, DatePickerFragment.OnDateChosenListener {
    /**
     * Set in onCreate from the layout. navigateToWithQuery and updateTitleForGoalType call
     * selectItem on it with the drawer index that matches the page, such as 0 My Goals, 1
     * Predefined, 2 Archive and 200 Templates.
     */
    private NavigationDrawerFragment drawerFragment;

    /**
     * Static, so an authorised Drive client outlives recreation of this activity. Null means not
     * yet authorised; most Drive entry points check it first and otherwise go through
     * authorizeDrive.
     */
    private static Drive driveService;
    /**
     * Created by authorizeDrive and given the account name either from preferences or from the
     * chooser result in onActivityResult; AuthTask fetches its token and buildDriveService wraps
     * it.
     */
    private GoogleAccountCredential credential;

    private SharedPreferences prefs;
    /**
     * Reassigned from prefs.edit() before most writes; the statistics route in BaseWebClient
     * writes through whichever editor is stored here.
     */
    private SharedPreferences.Editor prefsEditor;

    /**
     * Which confirmation showConfirmDialog is asking for: 1 deletes the current local goal, 2
     * deletes the Drive goal at selectedGoalIndex, and 3 saves or discards the goal being edited.
     * The dialog listener reads it when a button is pressed.
     */
    private int dialogAction = 0;

    /**
     * Position in driveGoalFiles of the Drive goal long-pressed in the list dialog, kept until the
     * delete confirmation is answered.
     */
    int selectedGoalIndex = 0;

    /**
     * Totals reported in the message at the end of syncWithDrive; uploadGoal and downloadGoal
     * increment them, and syncWithDrive zeroes them before and after a run.
     */
    int uploadCount = 0;
    int downloadCount = 0;

    /**
     * The goal currently open. URL routes, drawer choices and almost every JsBridge call load,
     * read or save through this one instance, so reassigning it changes what the page sees.
     */
    private GoalStore goalManager = new GoalStore();

    /**
     * Cleared during the first onCreate and saved with the instance state; onCreate uses it to
     * decide whether super receives the saved Bundle.
     */
    boolean justStarted = true;
    /**
     * The page last requested through navigateToWithQuery. It is saved across recreation as an int
     * and used to reload after external links and restored state.
     */
    PageType currentPage = PageType.PAGE_WELCOME;
    /**
     * Drawer position chosen last (section number minus one); selectDrawerItem reselects it when
     * it swallows the first selection after creation.
     */
    int navPosition = 0;
    /**
     * Directory name of the open goal, also kept in the CurrentGoal preference so a fresh start
     * reopens it; an empty string means no goal.
     */
    String currentGoal = "";
    /**
     * Value handed over by the page in addImage and passed back to the page script once
     * attachImage finishes.
     */
    String goalDir = "";
    /**
     * Id of the task shown on the task page. Bridge calls with Current in their name use it, and
     * incrementProgressLevel advances it.
     */
    int currentTask = 0;
    // goalTypePage: 1-Predefined, 2-MyGoals, 3-Archive, 4-Template(new), 5-Templates
    int goalTypePage = 2;
    /**
     * Title last set by navigation; saved with the instance state and reapplied by setupActionBar
     * when the menu is built.
     */
    private String title = "";

    /**
     * Set once the user has run a sync, and mirrored in the synced_before preference.
     */
    boolean syncedBefore = false;
    /**
     * True after onCreate until the drawer's first selection arrives; selectDrawerItem then
     * swallows that selection instead of navigating.
     */
    boolean suppressNavigation = true;

    /**
     * JsBridge.isJustStarted returns it once as 1, then clears it. It is saved across recreation
     * so a recreated screen does not report a fresh start again.
     */
    boolean justStartedApi = true;

    /**
     * Set to 1 when the share menu item opens the statistics page.
     */
    int shareRequested = 0;

    WebView webView;

    /**
     * Per-goal Drive folders found by the latest sync or list load. The list dialog,
     * deleteDriveGoal and both download methods address goals by their index in it, so it must not
     * be replaced between listing and acting.
     */
    List<File> driveGoalFiles = null;

    /**
     * The list dialog currently shown, either of Drive goals or of local goal files; its item
     * listeners check it before acting and dismiss it.
     */
    AlertDialog goalsDialog = null;
    /**
     * Text rows for that dialog: Drive folder descriptions in driveGoalFiles order, or .vggz file
     * names for the import dialog. A row position therefore maps straight back to its source.
     */
    ArrayList<String> goalDescriptions = null;

    int pendingAction = 0; // 0-None, 1-Authorize-Sync, 2-Authorize-Upload, 3-Authorize-Download

    /**
     * True only when there is an active network reported as connected. Drive entry points call it
     * first and show an error message instead of starting work.
     */
    private boolean hasNetwork() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * Holds the text of a message that has been posted but not yet shown; it is reset to empty
     * once the UI thread runs the toast.
     */
    String pendingToast;
    /**
     * Can be called from worker threads, because the toast is posted with runOnUiThread.
     * Background Drive and import code uses it, while showToast is for callers already able to
     * show toasts.
     */
    void showMessage(String message) {
        pendingToast = message;

        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT ).show();
                pendingToast = "";
            }
        });
    }

    /**
     * Built on the main thread while the activity is constructed, so handleMessage runs there and
     * worker threads send it messages to touch the UI. A message with arg1 0 opens the Drive goal
     * list dialog; arg1 1 reloads the welcome page after a download or import.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if(message.arg1 == 0) {
                AlertDialog.Builder goalsDialogBuilder = new AlertDialog.Builder(MyGoals.this);

                LayoutInflater inflater = getLayoutInflater();
                View dialogView = inflater.inflate(R.layout.dialog_list, null);
                goalsDialogBuilder.setView(dialogView);
                goalsDialogBuilder.setTitle("Goals");

                ListView listView = dialogView.findViewById(R.id.listview_goals);

                // Rows come from goalDescriptions, which loadDriveGoalList fills in driveGoalFiles
                // order, so a row position is also the index into driveGoalFiles.
                ArrayAdapter adapter = new ArrayAdapter(MyGoals.this, android.R.layout.simple_list_item_1, goalDescriptions);
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                        if (goalsDialog != null) {
                            // The download runs on its own thread. The dialog closes at once, and
                            // the welcome page reloads through the arg1 1 message when the goal
                            // has been copied in.
                            downloadGoalInBackground(position);
                            goalsDialog.dismiss();

                            showMessage("Downloading ...");
                        }
                    }
                });
                listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, final View view, int position, long id) {
                        if (goalsDialog != null) {
                            // Kept for the confirmation listener, which runs after this listener
                            // has returned.
                            selectedGoalIndex = position;
                            showConfirmDialog("Delete this goal from Google Drive?", 2);
                            goalsDialog.dismiss();
                        }
                        // Returning true consumes the long press, so the ordinary click listener
                        // does not also start a download.
                        return true;
                    }
                });

                goalsDialog = goalsDialogBuilder.show();

            } else if(message.arg1 == 1) {
                // Only the welcome page lists goals, so other pages are left as they are.
                if(currentPage == PageType.PAGE_WELCOME) {
                    // Reload Welcome
                    navigateTo(currentPage);
                }
            }

            // Every message is reported as handled, including unknown arg1 values.
            return true;
        }
    });

    /******************
     * Push Notifications
     *****************/
    String regId;

    /**
     * Runs in RegisterTask off the UI thread; regId and the saved preference are filled when that
     * task finishes, not when this method returns.
     */
    private void registerPushService() {
        (new RegisterTask()).execute();
    }

    /******************
     * Drive Sync
     *****************/

    private int syncWithDrive() {
        // Init
        uploadCount = 0;
        downloadCount = 0;

        // Clearing pendingAction first stops AuthTask from replaying a sync that is now running
        // directly. The method returns -1 when it cannot start (no network, or authorisation still
        // pending) and 0 once the worker thread is launched, before any result is known.
        pendingAction = 0;

        if(hasNetwork() == false) {
            showMessage("No network connection. Please connect to a network and try again.");
            return -1;
        }

        // Authenticate
        if(driveService == null) {
            // authorizeDrive may open an account chooser or start AuthTask. If the client is still
            // missing afterwards, pendingAction 1 makes AuthTask.onPostExecute call syncWithDrive
            // again once a client is built.
            new Thread(new Runnable() {
                public void run() {
                    authorizeDrive();
                    if(driveService == null) {
                        showMessage("Authenticating ...");
                        pendingAction = 1;
                    }
                }
            }).start();
        }

        // Wait for Drive authorization (async); the sync is resumed once it completes.
        if(driveService == null) {
            return -1;
        }

        // Mark that sync was once requested.
        showMessage("Syncing (please do not close the app) ...");
        // The flag is persisted at once, so it survives even if the sync thread fails later.
        syncedBefore = true;
        prefsEditor = prefs.edit();
        prefsEditor.putBoolean("synced_before", syncedBefore);
        prefsEditor.commit();

        // All Drive calls below block on the network, so the whole comparison runs on a worker
        // thread.
        new Thread(new Runnable() {
            public void run() {
                // Create folder on Drive, if missing
                String baseFolderId = findDriveFolder("ZalsaDex Goals", true);
                if(baseFolderId.isEmpty()) {
                    createDriveFolder("ZalsaDex Goals", "", "");
                    baseFolderId = findDriveFolder("ZalsaDex Goals", true);
                }

                // Find goal directories on Drive
                driveGoalFiles = findGoalFiles("ZalsaDex Goals", true);
                if(driveGoalFiles == null) {
                    showMessage("Sync error.");
                    return;
                }

                // 1. Collect local goals
                ArrayList<String> myGoalsRep = new ArrayList<String>();
                // getMyGoalHelper returns an empty string past the last goal, so the loop stops at
                // the first gap or after 100 goals. Each entry is its pipe-joined record: field 0
                // is the header name, 1 the directory name and 11 the last-modified stamp.
                for(int i = 0; i < 100; i++) { // upper bound
                    String goalRep = getMyGoalHelper(i, 2);
                    if(goalRep.isEmpty()) {
                        break;
                    }

                    myGoalsRep.add(goalRep);
                }

                // 2. Compare with Drive list
                for(int i = 0; i < driveGoalFiles.size(); i++) {
                    // uploadGoal writes the description as the header name, a space-dash-space
                    // separator and a stamp. Splitting at the last separator keeps names that
                    // themselves contain ' - ' intact; for 'Run - 5 km - <stamp>' the name is 'Run
                    // - 5 km'.
                    String description = driveGoalFiles.get(i).getDescription();
                    String itemGoalName = description.substring(0, description.lastIndexOf(" - "));
                    String itemStampStr = description.substring(description.lastIndexOf(" - ") + 3);

                    Date itemStamp = null;
                    try {
                        itemStamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(itemStampStr);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // An unparsable stamp ends the whole Drive loop, so later Drive goals are
                    // neither compared, deleted nor downloaded in this run.
                    if(itemStamp == null) {
                        break;
                    }

                    boolean found = false;
                    for(int k = 0; k < myGoalsRep.size(); k++) {
                        String[] linePices = myGoalsRep.get(k).split("\\|");
                        String name = linePices[0];

                        // Called for every local goal compared, this takes that local name off the
                        // deleted list. A goal that still exists locally is then not treated as
                        // deleted in step 3.
                        consumeDeletedGoal(name, true);

                        if(itemGoalName.equals(name)) {
                            // Removing the match, and stepping k back so the next entry is not
                            // skipped, leaves only unmatched local goals for step 4 to upload as
                            // new.
                            myGoalsRep.remove(k);
                            k--;

                            String strDate = linePices[11];

                            Date stampDate = null;
                            try {
                                // Local stamps use a T between date and time, unlike the space in
                                // Drive descriptions, so two patterns are needed.
                                stampDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(strDate);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // If the local stamp cannot be read, the goal counts as found and
                            // neither copy is touched.
                            if(stampDate == null) {
                                found = true;
                                break;
                            }

                            // Equal stamps mean both copies are the same version, and nothing is
                            // transferred. Otherwise the newer side wins: a newer local copy is
                            // uploaded as a fresh Drive folder and the Drive folder at index i is
                            // deleted; a newer Drive copy is downloaded into a new local directory
                            // and the old local directory is deleted.
                            if(stampDate.equals(itemStamp) == false) {
                                if(stampDate.after(itemStamp)) {
                                    // Upload later version of local goal
                                    String dirName = linePices[1];

                                    GoalStore localGoal = new GoalStore();
                                    localGoal.load(getApplicationContext(), dirName, 2, "");

                                    // If successful, remove the goal from Drive
                                    if(uploadGoal(localGoal, stampDate) == 0) {
                                        deleteDriveGoal(i);
                                    }
                                } else {
                                    // Download later version of Drive goal
                                    if(downloadGoal(i) == 0) {
                                        String dirName = linePices[1];

                                        // Remove the old version
                                        GoalStore oldGoal = new GoalStore();
                                        oldGoal.load(getApplicationContext(), dirName, 2, "");
                                        oldGoal.deleteGoal(dirName);
                                    }
                                }
                            }

                            // No break follows, so several local goals with the same header name
                            // are all matched against one Drive goal.
                            found = true;
                        }
                    }

                    // 3. Remove goals deleted locally, download the ones missing locally
                    if (consumeDeletedGoal(itemGoalName, true) == true) {
                        // Remove from Drive
                        deleteDriveGoal(i);
                    } else if(found == false) {
                        // Download the goal
                        downloadGoal(i);
                    }
                }

                // 4. Upload local goals that are new
                for(int i = 0; i < myGoalsRep.size(); i++) {
                    // Each remaining entry had no Drive counterpart by name. It is uploaded with
                    // its own last-modified stamp, so the next sync finds matching stamps.
                    String[] linePices = myGoalsRep.get(i).split("\\|");

                    String strDate = linePices[11];

                    Date stampDate = null;
                    try {
                        stampDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(strDate);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // As in the Drive loop, an unreadable stamp ends the loop rather than skipping
                    // just this goal.
                    if(stampDate == null) {
                        break;
                    }

                    // Upload it on Drive
                    String dirName = linePices[1];

                    GoalStore localGoal = new GoalStore();
                    localGoal.load(getApplicationContext(), dirName, 2, "");

                    uploadGoal(localGoal, stampDate);
                }

                // Clean-up deleted goals list
                prefsEditor = prefs.edit();
                // The deleted list is cleared whether or not each entry was acted on, including
                // entries skipped by an early break above.
                prefsEditor.putString("deleted_goals", "");
                prefsEditor.commit();

                // Message
                showMessage("Sync completed.\n\n" +
                        "Uploaded: " + Integer.toString(uploadCount) + "\n" +
                        "Downloaded: " + Integer.toString(downloadCount));

                // Reset so a later standalone upload or download does not add to this run's
                // totals.
                uploadCount = 0;
                downloadCount = 0;
            }
        }).start();

        // 0 here means only that the sync thread started; results are reported by its final
        // message.
        return 0;
    }

    /**
     * Reads this package's versionCode. The lookup of the app's own package is not expected to
     * fail, so the exception is rethrown unchecked instead of being returned.
     */
    private static int getAppVersionCode(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Should never happen
            Log.d("RegisterActivity", "I never expected this! Going down, going down!" + e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns the stored registration id when it was saved for the current app version. Otherwise
     * regId stays empty, RegisterTask starts in the background and the empty value is returned;
     * the field and preferences get the new id only when that task finishes.
     */
    public String ensureRegId() {
        if(TextUtils.isEmpty(regId = getStoredRegId(getApplicationContext()))) {
            registerPushService();
            Log.d("RegisterActivity", "registerFirebaseMessaging - successfully registered with Firebase server - regId: " + regId);
        }

        return regId;
    }

    private String getStoredRegId(Context context) {
        final String TAG = "TAG";
        // The stored id is discarded when the app's versionCode differs from the one saved with
        // it, and the MIN_VALUE default makes a missing version always differ. Both cases log the
        // reason and return an empty string.
        String regId = prefs.getString("firebase_reg_id", "");

        String newRegIdMsg = "";
        if(regId.isEmpty() == true) {
            newRegIdMsg = "Registration not found.";
        } else {
            int registeredVersion = prefs.getInt("app_version", Integer.MIN_VALUE);
            int currentVersion = getAppVersionCode(context);
            if (registeredVersion != currentVersion) {
                newRegIdMsg = "App version changed.";
            } else {
                return regId;
            }
        }

        Log.i(TAG, newRegIdMsg);
        return "";
    }

    /**
     * Stores the id together with the current versionCode, the pair that getStoredRegId checks on
     * the next start.
     */
    private void saveRegId(Context context, String regId) {
        final String TAG = "TAG";
        int appVersion = getAppVersionCode(context);
        Log.i(TAG, "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("firebase_reg_id", regId);
        editor.putInt("app_version", appVersion);
        editor.commit();
    }

    /**
     * Turns page file names in intercepted links into native navigation. Most matches update
     * activity state, call navigateTo or navigateToWithQuery and return true, so the WebView does
     * not load the URL itself. Only license.html returns false and is loaded by the WebView
     * directly.
     */
    class BaseWebClient extends WebViewClient
    {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // Matching uses contains on the whole URL, so the order of these checks matters when
            // one name is part of another; a meta value is forwarded as the new page's own query
            // string.
            if (url.contains("welcome.html")) {
                String metaPage = getQueryParam(url, "meta");
                if (!metaPage.isEmpty()) {
                    metaPage = "?meta=" + metaPage;
                }

                navigateToWithQuery(PageType.PAGE_WELCOME, metaPage);
                return true;
            }
            else if (url.contains("desc1.html")) {
                // Goal and type come from the link. For example, desc1.html?goal=run&type=2 gives
                // currentGoal run and goalTypePage 2, and the goal is persisted so a restart
                // reopens it.
                currentGoal = getQueryParam(url, "goal");
                String typeStr = getQueryParam(url, "type");
                goalTypePage = Integer.parseInt(typeStr);

                prefsEditor = prefs.edit();
                prefsEditor.putString("CurrentGoal", currentGoal);
                prefsEditor.commit();

                openGoalType(goalTypePage);
                return true;
            }
            else if (url.contains("goal1.html")) {
                // The goal list page always reloads the current goal as an active goal (type 2).
                goalManager.load(getApplicationContext(), currentGoal, 2, "");

                // First check if the options parameter is set
                String options = getQueryParam(url, "options");
                // An explicit show-list option in the link overrides the goal's own no-list
                // option.
                if (options != null && options.indexOf("show-list") != -1) {
                    navigateTo(PageType.PAGE_GOAL);
                    return true;
                } else {
                    // Default: check whether the goal options disable the list
                    if (goalManager.getOptions().indexOf("no-list") != -1) {
                        // Go directly to Task
                        navigateTo(PageType.PAGE_TASK);
                    } else {
                        navigateTo(PageType.PAGE_GOAL);
                    }
                }

                return true;
            }
            else if (url.contains("task1.html")) {
                goalManager.load(getApplicationContext(), currentGoal, 2, "");

                // Without an id in the link, the goal's pending task is opened; with one, such as
                // task1.html?id=3, task 3 is opened.
                int nextTaskId = 0;
                String taskId = getQueryParam(url, "id");
                if (taskId.isEmpty()) {
                    currentTask = goalManager.getPendingSubId();
                    nextTaskId = currentTask;
                } else {
                    nextTaskId = Integer.parseInt(taskId);
                }

                currentTask = nextTaskId;

                // A task whose start-after time is still in the future is not opened. isTaskLocked
                // shows when it can be, and the WebView stays on the current page.
                if (isTaskLocked(true)) {
                    return true;
                }

                // Opening a task records its start time only if none is set;
                // incrementProgressLevel later measures the time since this start.
                goalManager.setStartIfUnset(currentTask, new Date());
                goalManager.save();

                String metaPage = getQueryParam(url, "meta");
                if (!metaPage.isEmpty()) {
                    metaPage = "?meta=" + metaPage;
                }

                navigateToWithQuery(PageType.PAGE_TASK, metaPage);
                return true;
            }
            else if (url.contains("notes1.html")) {
                navigateTo(PageType.PAGE_NOTES);
                return true;
            }
            else if (url.contains("new.html")) {
                // Navigate to the new page.
                navigateTo(PageType.PAGE_NEW);
                return true;
            }
            else if (url.contains("statistics.html")) {
                // Only active (2) and archived (3) goals have statistics; any other type shows a
                // hint and returns to welcome.
                currentGoal = getQueryParam(url, "goal");
                String goalTypeStr = getQueryParam(url, "type");
                int goalType = Integer.parseInt(goalTypeStr);

                // This writes through the stored editor rather than a fresh prefs.edit(), so it
                // relies on prefsEditor having been set earlier.
                prefsEditor.putString("CurrentGoal", currentGoal);
                prefsEditor.commit();

                if (goalType == 2) {
                    goalManager.load(getApplicationContext(), currentGoal, 2, "");
                } else if (goalType == 3) {
                    goalManager.load(getApplicationContext(), currentGoal, 3, "");
                } else {
                    showToast("Please select an active or archived goal first.");
                    navigateTo(PageType.PAGE_WELCOME);
                    return true;
                }

                // Navigate to the statistics page.
                navigateTo(PageType.PAGE_STATISTICS);
                return true;
            }
            else if (url.contains("book.html")) {
                navigateTo(PageType.PAGE_BOOK);
                return true;
            }
            else if (url.contains("license.html")) {
                // Returning false lets the WebView load the license page itself instead of routing
                // it.
                return false;
            }
            else if (url.contains("mailto:")) {
                // Mail links go to whatever app handles ACTION_VIEW. If none exists, the exception
                // is printed and the link is still consumed.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                return true;
            }
            else if (url.contains("com.zalsadex.app-test.html")) {
                // The test page is loaded straight into the WebView instead of through navigateTo,
                // so currentPage and the title stay unchanged.
                webView.loadUrl("file:///android_asset/html/com.zalsadex.app-test.html");
                return true;
            }
            else {
                // Web page link. Open the browser
                openUrl(url);

                // As user comes back, the new page will be reloaded. So go back to current page.
                navigateTo(currentPage);
                return true;
            }
        }
    }

    /**
     * Finds the first key= in the URL and returns everything up to the next & or the end, without
     * percent-decoding. For desc1.html?goal=run&type=2, key type gives 2 and key goal gives run; a
     * missing key gives an empty string, never null.
     */
    public static String getQueryParam(String url, String key) {
        String value = "";

        int onLoc = url.indexOf(key + "=");
        if (onLoc == -1)
            return value;

        value = url.substring(onLoc + (key + "=").length());

        int idLoc = value.indexOf("&");
        if (idLoc == -1) {
            // No & follows, so the whole remainder is the value.
            value = value.substring(0, value.length());
        } else {
            value = value.substring(0, idLoc);
        }

        return value;
    }

    /* Goal types:
    * 1 - Predefined
    * 2 - My Goals
    * 3 - Archive
    * 4 - New goal
    * 5 - Templates
    * */

    /**

     Navigate to the specified PageType and load the corresponding HTML page in the WebView.

     @param page the PageType to navigate to
     @return 0 always
     */
    int navigateTo(PageType page) {
        return navigateToWithQuery(page, "");
    }

    /**
     * Records the page first, then loads its bundled HTML with query appended (the new and about
     * pages ignore it), sets the title and drawer row, and adjusts orientation. Always returns 0,
     * including when the statistics page declines to open.
     */
    int navigateToWithQuery(PageType page, String query) {
        currentPage = page;

        // Every navigation first sets SCREEN_ORIENTATION_USER; the task, notes and new pages then
        // switch to unlockOrientation's sensor setting.
        lockOrientation();

        if (page == PageType.PAGE_START) {
            title = getString(R.string.app_name);
            setTitle(title);

            webView.loadUrl("file:///android_asset/html/start.html" + query);
        }
        else if (page == PageType.PAGE_WELCOME) {
            // Load Html page
            webView.loadUrl("file:///android_asset/html/welcome.html" + query);

            // Title and drawer selection according with goal type
            updateTitleForGoalType();

            // The welcome page refreshes the home screen widget, so the widget reflects goals
            // changed on other pages.
            updateWidget();
        }
        else if (page == PageType.PAGE_GOAL_DESCRIPTION) {
            webView.loadUrl("file:///android_asset/html/desc1.html" + query);

            // Title and drawer selection according with goal type
            updateTitleForGoalType();
        } else if (page == PageType.PAGE_GOAL) {
            webView.loadUrl("file:///android_asset/html/goal1.html" + query);

            // Title and drawer selection according with goal type
            updateTitleForGoalType();
        } else if (page == PageType.PAGE_TASK) {
            webView.loadUrl("file:///android_asset/html/task1.html" + query);

            // Task and notes pages pick the drawer row from the loaded goal's type rather than
            // goalTypePage: row 2 for archive, 200 for templates, and 0 (My Goals) for anything
            // else.
            if (goalManager.getGoalType() == 3) {
                drawerFragment.selectItem(2);
            } else if(goalManager.getGoalType() == 5) {
                drawerFragment.selectItem(200);
            } else {
                // My Goals
                drawerFragment.selectItem(0);
            }

            unlockOrientation();
        } else if (page == PageType.PAGE_NOTES) {
            webView.loadUrl("file:///android_asset/html/notes1.html" + query);

            if (goalManager.getGoalType() == 3) {
                drawerFragment.selectItem(2);
            } else if(goalManager.getGoalType() == 5) {
                drawerFragment.selectItem(200);
            } else {
                // My Goals
                drawerFragment.selectItem(0);
            }

            unlockOrientation();
        } else if (page == PageType.PAGE_NEW) {
            webView.loadUrl("file:///android_asset/html/new.html");

            title = getString(R.string.title_new);
            setTitle(title);
            drawerFragment.selectItem(3);

            unlockOrientation();
        } else if (page == PageType.PAGE_BOOK) {
            webView.loadUrl("file:///android_asset/html/book.html" + query);

            title = getString(R.string.title_book);
            setTitle(title);
            drawerFragment.selectItem(5);
        } else if (page == PageType.PAGE_STATISTICS) {
            // Statistics need a goal. With none chosen only a hint is shown and the WebView keeps
            // its page, although currentPage was already set above.
            if (currentGoal.isEmpty()) {
                showToast("Please select a goal first.");
                return 0;
            }

            webView.loadUrl("file:///android_asset/html/statistics.html" + query);

            title = getString(R.string.title_statistics);
            setTitle(title);
            drawerFragment.selectItem(4);
        } else if (page == PageType.PAGE_ABOUT) {
            webView.loadUrl("file:///android_asset/html/about.html");

            title = getString(R.string.title_about);
            setTitle(title);
            drawerFragment.selectItem(10);
        }   else {
            webView.loadUrl("file:///android_asset/html/welcome.html" + query);

            title = getString(R.string.app_name);
            setTitle(title);
            drawerFragment.selectItem(0);
        }

        return 0;
    }

    // Remember the deleted goal, so a later sync also removes it from Google Drive.
    int markGoalDeleted(String goalName) {
        if(goalName.isEmpty()) {
            return 0;
        }

        // See if the goal name is already marked to be deleted
        String deleteList = prefs.getString("deleted_goals", "");
        String newDeleteList = "|" + deleteList + "|";

        if (newDeleteList.contains("|" + goalName + "|")) {
            return 0;
        }

        // Append the goal name to the delete list.
        prefsEditor = prefs.edit();
        deleteList += goalName + "|";
        prefsEditor.putString("deleted_goals", deleteList);
        prefsEditor.commit();

        return 0;
    }

    /**
     * Shows a yes/no dialog and stores action in dialogAction for the listener, which runs later
     * on the UI thread; returns 0 as soon as the dialog is shown.
     */
    public int showConfirmDialog(String message, int action) {
        dialogAction = action;

        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // click positive and negative button
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // Header name and type are read before deleteGoal, so they are still
                        // available for the deleted list below.
                        if (dialogAction == 1) {
                            String toDelete = goalManager.getHeaderName();
                            int goalType = goalManager.getGoalType();

                            goalManager.deleteGoal(goalManager.getGoalDirName());

                            dialogAction = 0;

                            // Only active goals are remembered for removal from Drive on the next
                            // sync; archived and template goals are deleted locally only.
                            if (goalType == 2) {
                                markGoalDeleted(toDelete);
                            }

                            currentGoal = "";

                            prefsEditor = prefs.edit();
                            prefsEditor.putString("CurrentGoal", currentGoal);
                            prefsEditor.commit();

                            // Reloading with an empty name leaves goalManager with no goal but
                            // keeps its type; the break then leads to the welcome page.
                            goalManager.load(getApplicationContext(), currentGoal, goalManager.getGoalType(), "");
                            break;
                        } else if (dialogAction == 2) {
                            deleteDriveGoal(selectedGoalIndex);
                            showMessage("Goal deleted from Google Drive.");
                            return;
                        } else if (dialogAction == 3) {
                            // Call create or save to webView
                            webView.loadUrl("javascript:createOrSaveGoal();");
                        }
                        return;
                    case DialogInterface.BUTTON_NEGATIVE:
                        // Go with normal operation
                        if (dialogAction == 3) {
                            // No on the save prompt discards the edits by breaking out to the
                            // welcome page; No on any other prompt just closes the dialog.
                            break;
                        }
                        return;
                    default:
                        return;
                }

                navigateTo(PageType.PAGE_WELCOME);
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message).setPositiveButton(R.string.yes, dialogClickListener).setNegativeButton(R.string.no, dialogClickListener);
        builder.create().show();

        return 0;
    }

    /******************
     * Google Drive
     *****************/

    public String createDriveFolder(String title, String description, String parentId) {
        // Creates a Drive folder with the given title and description, under parentId unless it is
        // empty, and returns its id. Failures return an empty string; after a recoverable auth
        // error the consent screen starts with request code 2, and the caller still gets an empty
        // string.
        try {
            File body = new File();
            body.setTitle(title);
            body.setDescription(description);
            body.setMimeType("application/vnd.google-apps.folder");

            if(parentId.isEmpty() == false) {
                body.setParents(Arrays.asList(new ParentReference().setId(parentId)));
            }

            File file = driveService.files().insert(body).execute();
            if (file != null) {
                return file.getId();
            }
        } catch (UserRecoverableAuthIOException userRecoverableException) {
            startActivityForResult(userRecoverableException.getIntent(), 2);
        } catch (IOException e) {
            e.printStackTrace();
            showMessage("Error creating Google Drive folder. " + e.getMessage());
        }

        return "";
    }

    public String findDriveFolder(String title, boolean folder) {
        String rc = "";

        // Returns the id of the first non-trashed item with exactly this title, limited to folders
        // when folder is true, or an empty string. Callers shown run it on worker threads, since
        // each request blocks.
        Drive.Files files = driveService.files();
        Drive.Files.List list = null;

        do {
            try {
                // The next pass asks for the page that the last one named.
                list = files.list().setPageToken(list == null ? null : list.getPageToken());

                String condition = folder ?
                        "title='" + title + "' and mimeType='application/vnd.google-apps.folder' and trashed=false" :
                        "title='" + title + "' and trashed=false";

                list.setQ(condition);

                FileList rqFiles = list.execute();

                if (rqFiles.isEmpty() == false) {
                    List<File> lFiles = rqFiles.getItems();
                    if (lFiles.isEmpty() == false) {
                        return lFiles.get(0).getId();
                    }
                }

                // The next-page token from this response is what the loop condition tests; a null
                // or empty token ends the search.
                list.setPageToken(rqFiles.getNextPageToken());
            } catch (UserRecoverableAuthIOException userRecoverableException) {
                // On the first page the token is still null at this point, so the loop ends and an
                // empty id is returned.
                startActivityForResult(userRecoverableException.getIntent(), 2);
            } catch (IOException e) {
                e.printStackTrace();
                if(list != null) {
                    // Clearing the token after an I/O error ends the loop, so one failure returns
                    // an empty id.
                    list.setPageToken(null);
                }
            }
        } while (list.getPageToken() != null &&
                list.getPageToken().length() > 0);

        return rc;
    }

    /**
     * Deletes the Drive folder at index in driveGoalFiles on a new thread and returns 0 at once.
     * The index is read when the thread runs, so driveGoalFiles must still be the list the index
     * came from; with no Drive client nothing happens.
     */
    public int deleteDriveGoal(final int index) {
        if(driveService == null) {
            return 0;
        }

        Thread deleteThread = new Thread(new Runnable() {
            public void run() {
                if(driveGoalFiles == null) {
                    return;
                }

                if(driveGoalFiles.size() < index) {
                    return;
                }

                String driveGoalId = driveGoalFiles.get(index).getId();
                try {
                    driveService.files().delete(driveGoalId).execute();
                } catch (Exception e) {
                    e.printStackTrace();
                    showMessage("Error deleting the goal from Google Drive.");
                }
            }
        });
        deleteThread.start();

        return 0;
    }

    /**
     * The same pipeline as downloadGoal, run on its own thread for the list dialog. It returns 0
     * immediately, reports errors by message, and asks the handler (arg1 1) to reload the welcome
     * page once the goal has been copied in.
     */
    public int downloadGoalInBackground(final int index) {
        if(driveService == null) {
            return 0;
        }

        Thread downloadThread = new Thread(new Runnable() {
            public void run() {
                if(driveGoalFiles == null) {
                    return;
                }

                if(driveGoalFiles.size() < index) {
                    return;
                }

                String driveGoalId = driveGoalFiles.get(index).getId();
                List<File> childrenFiles = listChildren(driveGoalId, false);
                if(childrenFiles == null) {
                    return;
                }

                if(childrenFiles.size() == 0) {
                    return;
                }

                for(int k = 0; k < childrenFiles.size(); k++) {
                    File childItem = childrenFiles.get(k);
                    // Each goal folder holds the zipped goal under the fixed title goal.vggz, the
                    // name uploadFile gives it; other children are ignored.
                    if(childItem.getTitle().equals("goal.vggz")) {
                        try {
                            String downloadUrl = childItem.getDownloadUrl();
                            if(downloadUrl == null || downloadUrl.isEmpty()) {
                                return;
                            }

                            // The request factory of the Drive client carries its credential, so
                            // the download URL is fetched with the user's authorisation.
                            InputStream fis = driveService.getRequestFactory().buildGetRequest(new GenericUrl(downloadUrl)).execute().getContent();
                            String path = goalManager.getBasePath(getApplicationContext()) + "goals/temp";

                            // Extract downloaded file
                            GoalStore.deletePath(path);
                            // goals/temp was just emptied, so subdirectoryName below finds only
                            // the goal unpacked from this download.
                            java.io.File pathFolder = new java.io.File(path);
                            if(pathFolder.exists() == false) {
                                ZipUtils.ensureDirectory(pathFolder);
                            }

                            java.io.File downloadFile = new java.io.File(path + "/goal.vggz");
                            writeStreamToFile(fis, downloadFile);
                            Closeables.closeQuietly(fis);

                            try {
                                ZipUtils.unzip(path + "/goal.vggz", path);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // The archive is expected to hold one goal directory, and its name is
                            // taken as the goal name; an empty result means the unzip produced no
                            // directory.
                            String goalName = GoalStore.subdirectoryName(path, 0);

                            if (goalName.isEmpty()) {
                                showMessage("Error while downloading goal.");
                                return;
                            }

                            // Move to "mygoals" dir and perform rename, if needed
                            String destPath = goalManager.getBasePath(getApplicationContext()) + "goals/mygoals/" + GoalStore.uniqueName(goalManager.getBasePath(getApplicationContext()) + "goals/mygoals", goalName);
                            // destName is the last segment of the name uniqueName chose under
                            // mygoals. When it differs, the folder is renamed inside temp first,
                            // so copyPath lands it under that name.
                            java.io.File destFile = new java.io.File(destPath);
                            String destName = destFile.getName();

                            try {
                                if (goalName.equals(destName) == false) {
                                    java.io.File oldFile = new java.io.File(path + "/" + goalName);
                                    oldFile.renameTo(new java.io.File(path + "/" + destName));
                                }

                                GoalStore.copyPath(path + "/" + destName, goalManager.getBasePath(getApplicationContext()) + "goals/mygoals/" + destName);
                            } catch (Exception e) {
                                e.printStackTrace();
                                showMessage("Error while importing goal file.");
                                goalsDialog.dismiss();
                                return;
                            }

                            // Cleaning-up the non-zipped goal
                            GoalStore.deletePath(goalManager.getBasePath(getApplicationContext()) + "goals/temp");

                            // arg1 1 asks the main-thread handler to reload the welcome page if it
                            // is showing.
                            Message message = new Message();
                            message.arg1 = 1;
                            handler.sendMessage(message);
                        } catch (IOException e) {
                            e.printStackTrace();
                            showMessage("Error while downloading goal.");
                        }
                    }
                }
            }
        });
        downloadThread.start();

        return 0;
    }

    /**
     * Synchronous form used by syncWithDrive on its worker thread. It returns 0 on success and -1
     * on the failures checked, and counts the download; it also returns 0 when the folder has no
     * goal.vggz child, since nothing in the loop runs then.
     */
    public int downloadGoal(int index) {
        if(driveService == null) {
            return -1;
        }

        if(driveGoalFiles == null) {
            return -1;
        }

        if(driveGoalFiles.size() < index) {
            return -1;
        }

        String driveGoalId = driveGoalFiles.get(index).getId();
        List<File> childrenFiles = listChildren(driveGoalId, false);
        if(childrenFiles == null) {
            return -1;
        }

        if(childrenFiles.size() == 0) {
            return -1;
        }

        for(int k = 0; k < childrenFiles.size(); k++) {
            File childItem = childrenFiles.get(k);
            if(childItem.getTitle().equals("goal.vggz")) {
                try {
                    String downloadUrl = childItem.getDownloadUrl();
                    if(downloadUrl == null || downloadUrl.isEmpty()) {
                        return -1;
                    }

                    InputStream fis = driveService.getRequestFactory().buildGetRequest(new GenericUrl(downloadUrl)).execute().getContent();
                    String path = goalManager.getBasePath(getApplicationContext()) + "goals/temp";

                    // Extract downloaded file
                    GoalStore.deletePath(path);
                    java.io.File pathFolder = new java.io.File(path);
                    if(pathFolder.exists() == false) {
                        ZipUtils.ensureDirectory(pathFolder);
                    }

                    java.io.File downloadFile = new java.io.File(path + "/goal.vggz");
                    writeStreamToFile(fis, downloadFile);
                    Closeables.closeQuietly(fis);

                    try {
                        // Unlike the background version, an unzip failure returns -1 here, and
                        // syncWithDrive deletes the old local directory only when it gets 0.
                        ZipUtils.unzip(path + "/goal.vggz", path);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return -1;
                    }

                    String goalName = GoalStore.subdirectoryName(path, 0);

                    if (goalName.isEmpty()) {
                        showMessage("Error while downloading goal.");
                        return -1;
                    }

                    // Move to "mygoals" dir and perform rename, if needed
                    String destPath = goalManager.getBasePath(getApplicationContext()) + "goals/mygoals/" + GoalStore.uniqueName(goalManager.getBasePath(getApplicationContext()) + "goals/mygoals", goalName);
                    java.io.File destFile = new java.io.File(destPath);
                    String destName = destFile.getName();

                    try {
                        if (goalName.equals(destName) == false) {
                            java.io.File oldFile = new java.io.File(path + "/" + goalName);
                            oldFile.renameTo(new java.io.File(path + "/" + destName));
                        }

                        GoalStore.copyPath(path + "/" + destName, goalManager.getBasePath(getApplicationContext()) + "goals/mygoals/" + destName);
                    } catch (Exception e) {
                        e.printStackTrace();
                        showMessage("Error while downloading goal.");
                        return -1;
                    }

                    // Cleaning-up the non-zipped goal
                    GoalStore.deletePath(goalManager.getBasePath(getApplicationContext()) + "goals/temp");

                    // Only a completed copy into mygoals is counted in the sync summary.
                    downloadCount++;
                    showMessage("Goal downloaded.");

                    Message message = new Message();
                    message.arg1 = 1;
                    handler.sendMessage(message);
                } catch (IOException e) {
                    e.printStackTrace();
                    showMessage("Error while downloading goal.");
                    return -1;
                }
            }
        }

        return 0;
    }

    /**
     * Copies the stream to the file in 1 KB chunks and closes both. Any error is printed and
     * swallowed, so callers learn of a short or missing file only when they unzip it.
     */
    private void writeStreamToFile(InputStream input, java.io.File file) {
        try {
            OutputStream output = new FileOutputStream(file);

            byte[] buffer = new byte[1024];
            int read;

            while ((read = input.read(buffer)) > 0)
                output.write(buffer, 0, read);

            output.close();
            input.close();
        } catch( Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uploads one goal as a new Drive folder under ZalsaDex Goals, described as 'header - stamp'
     * and holding the zipped goal. theStamp is normally the goal's last-modified time so
     * syncWithDrive can compare it later; null uses the current time. Returns 0 and counts the
     * upload only when the file upload returns 0, otherwise -1. It blocks, so it runs on a worker
     * thread.
     */
    public int uploadGoal(GoalStore theGoal, Date theStamp) {
        // Clearing pendingAction keeps AuthTask from replaying an older request after this upload.
        pendingAction = 0;

        if(hasNetwork() == false) {
            showMessage("No network connection. Please connect to a network and try again.");
            return -1;
        }

        if(driveService == null) {
            showMessage("An error has occurred. Please try again later.");
            return -1;
        }

        int goalType = theGoal.getGoalType();
        // Active (2), archived (3) and template (5) goals can be uploaded; predefined and new
        // goals cannot.
        if(goalType != 2 && goalType != 5 && goalType != 3) {
            showMessage("Select a proper goal.");
            return -1;
        }

        // Use the given stamp, or the current time
        String timestamp = GoalSub.formatDate(theStamp == null ? new Date() : theStamp).replace("T", " ");

        // Zip the goal dir
        try {
            // The archive is written as goal.vggz inside the goal directory, which is the file
            // uploaded below.
            ZipUtils.zipDirectory(theGoal.getGoalDir(), theGoal.getGoalDir() + "goal.vggz");
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }

        // Create folder on Drive, if missing
        String baseFolderId = findDriveFolder("ZalsaDex Goals", true);

        if (baseFolderId.isEmpty()) {
            createDriveFolder("ZalsaDex Goals", "", "");
            baseFolderId = findDriveFolder("ZalsaDex Goals", true);
        }

        if (baseFolderId.isEmpty()) {
            showMessage("Error while creating Google Drive folder.");
            return -1;
        }

        // Get goals' name
        String myGoalName =  theGoal.getGoalDirName();

        // Each upload creates a new folder named after the goal's directory. Older folders for the
        // same goal stay until something deletes them, such as syncWithDrive after a successful
        // upload.
        String folderId = createDriveFolder(myGoalName, theGoal.getHeaderName() + " - " + timestamp, baseFolderId);
        if(folderId.isEmpty()) {
            return -1;
        }

        showMessage("Uploading ...");
        // The file carries the same description as its folder, but only folder descriptions are
        // read back by sync and the list dialog.
        if(uploadFile(theGoal.getGoalDir() + "goal.vggz", theGoal.getHeaderName() + " - " + timestamp, folderId) != 0) {
            return -1;
        }

        uploadCount++;

        showMessage("Upload successful.");
        return 0;
    }

    /**
     * Imports a .vggz file from the external ZalsaDex Goals folder. It is copied into goals/temp,
     * unpacked, given a unique name under mygoals and copied there; then temp is removed and the
     * welcome page reloaded. Returns 0 on success, or -1 with a message.
     */
    int importGoalFile(String fileName) {
        String fullName = Environment.getExternalStorageDirectory() + "/ZalsaDex Goals/" + fileName;

        // Unzip on a temp directory,
        String basePath = goalManager.getBasePath(getApplicationContext()) + "goals/temp";

        // Extract downloaded file
        GoalStore.deletePath(basePath);
        java.io.File pathFolder = new java.io.File(basePath);
        if(pathFolder.exists() == false) {
            ZipUtils.ensureDirectory(pathFolder);
        }

        java.io.File f = new java.io.File(fullName);
        String fileNameLocal = f.getName();

        try {
            GoalStore.copyFileByPath(fullName, basePath + "/" + fileNameLocal);
        } catch (Exception e ) {
            e.printStackTrace();
            showMessage("Error while importing goal file.");
            return -1;
        }

        try {
            // An unzip failure is only printed; the empty-name check below then catches an archive
            // that produced no goal directory.
            ZipUtils.unzip(basePath + "/" + fileNameLocal, basePath);
        } catch (Exception e ) {
            e.printStackTrace();
            // Continue
        }

        String goalName = GoalStore.subdirectoryName(basePath, 0);

        if (goalName.isEmpty()) {
            showMessage("Error while importing goal.");
            return -1;
        }

        // Move to "mygoals" dir and perform rename, if needed
        String destPath = goalManager.getBasePath(getApplicationContext()) + "goals/mygoals/" + GoalStore.uniqueName(goalManager.getBasePath(getApplicationContext()) + "goals/mygoals", goalName);
        java.io.File destFile = new java.io.File(destPath);
        String destName = destFile.getName();

        try {
            if (goalName.equals(destName) == false) {
                java.io.File oldFile = new java.io.File(basePath + "/" + goalName);
                oldFile.renameTo(new java.io.File(basePath + "/" + destName));
            }

            GoalStore.copyPath(basePath + "/" + destName, goalManager.getBasePath(getApplicationContext()) + "goals/mygoals/" + destName);
        } catch (Exception e ) {
            e.printStackTrace();
            showMessage("Error while importing goal file.");
            return -1;
        }

        // Cleaning-up the non-zipped goal
        GoalStore.deletePath(goalManager.getBasePath(getApplicationContext()) + "goals/temp");

        showMessage("Import completed.");

        // The reload goes through the handler like the downloads, which refreshes only when the
        // welcome page is showing.
        Message message = new Message();
        message.arg1 = 1;
        handler.sendMessage(message);

        return 0;
    }

    // Resize and save a bitmap
    public int resizeAndSaveImage(String fullSrcBitmapPath, String fullDestBitmapPath) {
        // Load the big bitmap from the src path
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Scales the image so its longer side is 800 px, keeps the aspect ratio, and writes it as
        // JPEG at quality 80. Returns -1 only when the source cannot be decoded; a failed write is
        // printed and still returns 0.
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = BitmapFactory.decodeFile(fullSrcBitmapPath, options);

        if (bitmap == null) {
            return -1;
        }

        float aspectRatio = bitmap.getWidth() /
                (float) bitmap.getHeight();

        int maxImageSize = 800;
        int width = maxImageSize;
        int height = maxImageSize;

        // For 2000x1000 the aspect is 2.0, so width stays 800 and height becomes 400. For
        // 1000x2000 the aspect is 0.5, giving width 400 and height 800. Smaller images are scaled
        // up the same way.
        if(aspectRatio < 1) {
            width = (int) (maxImageSize * aspectRatio);
        } else {
            height = (int) (maxImageSize / aspectRatio);
        }

        // Passing false turns off bilinear filtering for the scale.
        Bitmap imgResized = Bitmap.createScaledBitmap(bitmap, width, height, false);

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        imgResized.compress(Bitmap.CompressFormat.JPEG, 80, bos);

        try {
            java.io.File f = new java.io.File(fullDestBitmapPath);
            f.createNewFile();

            FileOutputStream fos = new FileOutputStream(f);
            fos.write(bos.toByteArray());

            fos.close();
        } catch( Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    // Upload file on Google Drive
    public int uploadFile(String fullSrcFileName, String description, String parentId) {
        // Uploads the file into Drive folder parentId with its own name as title and returns 0, or
        // -1 after an I/O error. After a recoverable auth error the consent screen starts and 0 is
        // still returned, so uploadGoal counts that upload.
        try {
            ContentResolver cR = getContentResolver();

            java.io.File fileContent = new java.io.File(fullSrcFileName);
            // The upload body is always sent as a zip; the metadata type comes from the content
            // resolver for the file's Uri.
            FileContent mediaContent = new FileContent("application/zip", fileContent);

            File body = new File();
            body.setTitle(fileContent.getName());
            body.setDescription(description);
            body.setMimeType(cR.getType(Uri.fromFile(fileContent)));

            if(parentId.isEmpty() == false) {
                body.setParents(Arrays.asList(new ParentReference().setId(parentId)));
            }

            driveService.files().insert(body, mediaContent).execute();
        } catch (UserRecoverableAuthIOException userRecoverableException) {
            startActivityForResult(userRecoverableException.getIntent(), 2);
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }

        return 0;
    }

    /**
     * Looks up the parent folder by title, then lists its child folders, or all children when
     * folder is false. If the parent is not found, the empty id is passed on as is.
     */
    public List<File> findGoalFiles(String parentFolderTitle, boolean folder) {
        String baseFolder = findDriveFolder(parentFolderTitle, true);
        return listChildren(baseFolder, folder);
    }

    /**
     * Returns the item list of the first response that has content, or null when a request fails
     * or nothing is returned.
     */
    public List<File> listChildren(String baseFolder, boolean folder) {
        Drive.Files files = driveService.files();
        Drive.Files.List list = null;

        do {
            try {
                list = files.list();
                String condition = folder ?
                        "'" + baseFolder + "' in parents and mimeType='application/vnd.google-apps.folder' and trashed=false" :
                        "'" + baseFolder + "' in parents and trashed=false";
                list.setQ(condition);

                FileList rqFiles = list.execute();

                if(rqFiles != null && rqFiles.isEmpty() == false) {
                    return rqFiles.getItems();
                }

                list.setPageToken(rqFiles.getNextPageToken());
            } catch (UserRecoverableAuthIOException userRecoverableException) {
                // After a recoverable auth error the consent screen starts; this request has no
                // page token, so the loop ends and null is returned.
                startActivityForResult(userRecoverableException.getIntent(), 2);
            } catch (IOException e) {
                e.printStackTrace();

                if (list != null) {
                    list.setPageToken(null);
                }
            }
        } while (list.getPageToken() != null && list.getPageToken().length() > 0);

        return null;
    }


    /******************
     * Navigation Drawer
     *****************/

    public static class SectionFragment extends Fragment {
        /**
         * Carries the drawer section number (drawer position plus one) in its arguments. onAttach
         * hands it back to the activity, which is how a drawer click reaches selectDrawerItem.
         */
        public static SectionFragment newInstance(int sectionNumber) {
            SectionFragment fragment = new SectionFragment();
            Bundle args = new Bundle();
            args.putInt("section_number", sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_my_goals, container, false);
            return rootView;
        }

        @Override
        public void onAttach(Activity activity) {
            // Runs each time onDrawerItemSelected attaches a new instance; the cast means this
            // fragment works only inside MyGoals.
            super.onAttach(activity);
            ((MyGoals) activity).selectDrawerItem(getArguments().getInt("section_number"));
        }
    }

    @Override
    public void onDrawerItemSelected(int position) {
        // Navigation is not done here. Replacing the container fragment leads to
        // SectionFragment.onAttach, which calls selectDrawerItem with position + 1.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        fragmentTransaction.replace(R.id.container, SectionFragment.newInstance(position + 1));
        fragmentTransaction.commit();
    }

    /**
     * Maps a section number to a page and a list type: 1 My Goals, 2 Predefined, 3 Archive, 4 New,
     * 5 Statistics, 6 Book, 7 Settings, 11 About and 201 Templates. Numbers 8 to 10 open a link or
     * the share sheet and return without navigating; unknown numbers are ignored.
     */
    public void selectDrawerItem(int position) {
        // The first selection after onCreate is swallowed so the page restored in onCreate stays,
        // and the saved navPosition is reselected on the drawer instead.
        if (suppressNavigation == true) {
            // Ignore the first selection after creation and restore the saved position
            suppressNavigation = false;

            if (drawerFragment != null) {
                drawerFragment.selectItem(navPosition);
            }

            return;
        }

        PageType page = PageType.PAGE_WELCOME;
        // navPosition stores the drawer position again; section 3 (Archive), for example, is
        // position 2.
        navPosition = position - 1;

        switch(position) {
            case 1:
                goalTypePage = 2;
                break;
            case 2:
                goalTypePage = 1;
                break;
            case 3:
                goalTypePage = 3;
                break;
            case 4:
                // New starts from a fresh GoalStore, dropping the previously open goal from
                // goalManager.
                goalManager = new GoalStore();
                goalTypePage = 4;
                page = PageType.PAGE_NEW;
                break;
            case 5:
                page = PageType.PAGE_STATISTICS;
                break;
            case 6:
                page = PageType.PAGE_BOOK;
                break;
            case 7:
                Intent settingsIntent = new Intent(this, SettingsActivity.class);
                startActivity(settingsIntent);

                // Stay in current page
                page = currentPage;
                break;
            case 8:{
                // Feedback form
                openUrl("https://docs.google.com/forms/d/FEEDBACK_FORM_ID/viewform?c=0&w=1");
                return;
                }
            case 9:{
                // Share the app
                shareText("ZalsaDex \u2013 Goal Setting for a Fulfilled Life",
                        "https://play.google.com/store/apps/details?id=com.zalsadex.app");
                return;
            }
            case 10:{
                // App tutorial
                openUrl("https://goalapp.example/app-tutorial");
                return;
            }
            case 11:
                page = PageType.PAGE_ABOUT;
                break;

            case 201:
                // Templates
                goalTypePage = 5;
                break;
            default:
                return;
        }

        navigateTo(page);
    }

    /**
     * Sets the title and drawer row from goalTypePage: 1 gives Predefined and row 1, 5 Templates
     * and row 200, 3 Archive and row 2. Every other value, including 2 and 4, counts as My Goals
     * with row 0. Always returns 0.
     */
    public int updateTitleForGoalType() {
        if (goalTypePage == 1) {
            title = getString(R.string.title_predefined);
            setTitle(title);
            drawerFragment.selectItem(1);
        } else if (goalTypePage == 5) {
            title = getString(R.string.title_templates);
            setTitle(title);
            drawerFragment.selectItem(200);
        } else if (goalTypePage == 3) {
            title = getString(R.string.title_archive);
            setTitle(title);
            drawerFragment.selectItem(2);
        } else {
            // My Goals
            title = getString(R.string.title_mygoals);
            setTitle(title);
            drawerFragment.selectItem(0);
        }
        return 0;
    }

    /**
     * Builds the pipe-joined summary of the goal at index in the list of goalType, used by
     * JsBridge.getMyGoal and by syncWithDrive; an empty string means there is no goal at that
     * index. Fields in order: header name, directory name, task count, progress, options, pending
     * task name, next action, streak, streak status, image URL, deadline, last modified, pending
     * start-after. A field containing a pipe would shift every later field.
     */
    @JavascriptInterface
    public String getMyGoalHelper(int index, int goalType) {
        GoalStore loader = new GoalStore();
        loader.load(getApplicationContext(), "", goalType, "");

        String goalName;
        if (goalType == 3) {
            goalName = loader.getArchiveName(index);
        } else if (goalType == 5) {
            goalName = loader.getTemplateName(index);
        } else {
            goalName = loader.getMyGoalName(index);
        }

        if (goalName.isEmpty() == true) {
            return "";
        }

        String xmlStr = "";
        int itemsCount = 0;
        int progress = 0;
        String pendingName = "";
        String nextAction = "";
        String nextItemStartAfter = "";

        // Archived goals and templates leave count, progress and pending fields at 0 or empty;
        // only other types fill them.
        if (goalType == 3) {
            loader.load(getApplicationContext(), goalName, 3, "");
        } else if (goalType == 5) {
            loader.load(getApplicationContext(), goalName, 5, "");
        } else {
            loader.load(getApplicationContext(), goalName, 2, "");
            itemsCount = loader.countSubs();
            progress = loader.getProgressLevel();
            pendingName = loader.getPendingName();
            nextAction = loader.getActionNote(loader.getPendingSubId());
            nextItemStartAfter = loader.getPendingStartAfter();
        }

        String goalImagePath = loader.getGoalFileUrl("zalsadex-goal-");

        xmlStr = loader.getHeaderName() + "|" +
                goalName + "|" +
                Integer.toString(itemsCount) + "|" +
                Integer.toString(progress) + "|" +
                loader.getOptions() + "|" +
                pendingName + "|" +
                nextAction + "|" +
                loader.updateStreak(false) + "|" +
                loader.getStreakStatus() + "|" +
                goalImagePath + "|" +
                GoalSub.formatDate(loader.getHeaderDeadline()) + "|" +
                loader.getLastModified() + "|" +
                nextItemStartAfter;

        return xmlStr;
    }

    /**
     * Prepares a credential for the Drive per-file scope. With no saved account it opens the
     * account chooser (request 1) and returns -1, and onActivityResult saves the pick and calls
     * back here. With one, it starts AuthTask and returns 0, but the client is built only later in
     * AuthTask.onPostExecute, so driveService may still be unset when this returns.
     */
    public int authorizeDrive(){
        credential = GoogleAccountCredential.usingOAuth2( this,
                Arrays.asList(new String[]{ DriveScopes.DRIVE_FILE }));

        if(credential == null) {
            return -1;
        }

        String accountSaved = prefs.getString( "user_gmail", null );
        if(accountSaved == null) {
            startActivityForResult(credential.newChooseAccountIntent(), 1);

            // Wait for Drive auth (async)
            return -1;
        }

        credential.setSelectedAccountName(accountSaved);
        (new AuthTask()).execute();

        return 0;
    }

    /**
     * The root URL can be overridden through the drive_root_url preference; otherwise the library
     * default is used.
     */
    private Drive buildDriveService(GoogleAccountCredential credential) {
        return new Drive.Builder(
                AndroidHttp.newCompatibleTransport(), new GsonFactory(), credential)
                .setRootUrl(prefs.getString("drive_root_url", Drive.DEFAULT_ROOT_URL))
                .build();
    }

    /**
     * Async Tasks
     */
    private class TopicTask extends AsyncTask<Void, Void, String> {
        /**
         * Subscribes the device to the all topic and registers regId through RegIdStore; without
         * an id or a registration result it returns an empty string. The user name preference also
         * acts as a switch: a name starting with the private-on marker subscribes to the private
         * topic, and one starting with the private-off marker unsubscribes.
         */
        @Override
        protected String doInBackground(Void... params) {
            if(regId == null || regId.isEmpty()) {
                return "";
            }

            RegIdStore registrar = new RegIdStore();
            FirebaseMessaging.getInstance().subscribeToTopic("all");
            String result = registrar.register(getApplicationContext(), regId);
            if(result == null || result.isEmpty()) {
                return "";
            }

            String userName = prefs.getString("pref_user_name", "");
            // pos == 0 means the marker starts the name; a marker anywhere else has no effect.
            int pos = userName.indexOf("**vg-private-on**");

            if(pos == 0) {
                // Private notifications are on
                FirebaseMessaging.getInstance().subscribeToTopic("private");
                showMessage("Private Notification Topic On");
            } else {
                // Private notifications are off
                if (userName.indexOf("**vg-private-off**") == 0) {
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("private");
                    showMessage("Private Notification Topic Off");
                }
            }

            return result;
        }

        @Override
        protected void onPostExecute(String message) {
        }
    }

    private class RegisterTask extends AsyncTask<Void, Void, String> {

        /**
         * Reads the Firebase token into regId and saves it with the app version. If push
         * notifications are off in settings, the instance id is also deleted on a separate thread,
         * and the token read above is still saved.
         */
        @Override
        protected String doInBackground(Void... params) {
            String msg;
            FirebaseInstanceId firebaseInstance = FirebaseInstanceId.getInstance();
            regId = firebaseInstance.getToken();

            // Check on preferences, whether Push Notifs are on.
            boolean pushNotifs = PreferenceManager.getDefaultSharedPreferences(
                    getApplicationContext()).getBoolean("pref_notifications_push", true);

            if (pushNotifs == false) {
                // Off
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            FirebaseInstanceId.getInstance().deleteInstanceId();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }

            if(regId == null || regId.isEmpty()) {
                Log.d("RegisterActivity", "Error: " + "Error registering the Firebase Messaging ID");
                return "Error registering the Firebase Messaging ID";
            }

            Log.d("RegisterActivity", "registerInBackground - regId received");

            msg = "Device registered, registration ID = " + regId;

            // Persist the regID - no need to register again.
            saveRegId(getApplicationContext(), regId);

            Log.d("RegisterActivity", "AsyncTask completed: Device registered");
            return msg;
        }

        @Override
        protected void onPostExecute(String msg) {
        }
    }

    private class AuthTask extends AsyncTask<Void, Void, String> {

        /**
         * Fetches an access token off the UI thread. A user-recoverable failure starts the consent
         * screen as a new task and returns an empty string.
         */
        @Override
        protected String doInBackground(Void... params) {
            try {
                return credential.getToken();
            } catch (Exception e) {
                e.printStackTrace();
                // The user has to grant access
                if(e instanceof UserRecoverableAuthException) {
                    Intent intent = ((UserRecoverableAuthException) e).getIntent();
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_FROM_BACKGROUND);
                    startActivity(intent);
                    return "";
                }

                return "";
            }
        }

        @Override
        protected void onPostExecute(String token) {
            // Only a null token stops here. The failure paths above return an empty string, so
            // they still go on to build the client.
            if(token == null) {

                // Auth error
                return;
            }

            if(credential == null) {
                driveService = null;
                return;
            }

            driveService = buildDriveService(credential);

            // Replays the request that was waiting for authorisation: 1 means sync, 2 upload the
            // current goal, and 3 load the Drive goal list.
            if(pendingAction == 1) {
                // Pipe action
                syncWithDrive();
            } else if(pendingAction == 2) {
                uploadCurrentGoal();
            } else if(pendingAction == 3) {
                loadDriveGoalList();
            }
        }
    }

    /**
     * Uploads the open goal on a worker thread, stamped with the current time, and returns 0 once
     * the thread starts. With no client it calls authorizeDrive and sets pendingAction 2 so
     * AuthTask retries. Unlike uploadGoal it neither counts the upload nor reports success, and a
     * zip failure is only printed.
     */
    public int uploadCurrentGoal() {
        pendingAction = 0;

        if(hasNetwork() == false) {
            showMessage("No network connection. Please connect to a network and try again.");
            return -1;
        }

        Thread uploadThread = new Thread(new Runnable() {
            public void run() {

                // The directory name decides whether a goal is open; with none, the thread ends
                // silently.
                String headerName = goalManager.getGoalDirName();
                if(headerName.isEmpty() == true) {
                    return;
                }

                // Authenticate
                authorizeDrive();
                if(driveService == null) {
                    showMessage("Authenticating ...");
                    pendingAction = 2;
                    return;
                }

                if(driveService == null) {
                    showMessage("An error has occurred. Please try again later.");
                    return;
                }

                int goalType = goalManager.getGoalType();
                if(goalType != 2 && goalType != 5 && goalType != 3) {
                    showMessage("Select a proper goal.");
                    return;
                }

                String timestamp = GoalSub.formatDate(new Date()).replace("T", " ");

                // Zip the goal dir
                try {
                    ZipUtils.zipDirectory(goalManager.getGoalDir(), goalManager.getGoalDir() + "goal.vggz");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Create folder on Drive, if missing
                String baseFolderId = findDriveFolder("ZalsaDex Goals", true);
                if (baseFolderId.isEmpty()) {
                    createDriveFolder("ZalsaDex Goals", "", "");
                    baseFolderId = findDriveFolder("ZalsaDex Goals", true);
                }

                if (baseFolderId.isEmpty()) {
                    showMessage("Error while creating Google Drive folder.");
                    return;
                }

                // Get goals' name
                String myGoalName =  goalManager.getGoalDirName();

                String folderId = createDriveFolder(myGoalName, goalManager.getHeaderName() + " - " + timestamp, baseFolderId);
                if(folderId.isEmpty()) {
                    return;
                }

                showMessage("Uploading ...");
                uploadFile(goalManager.getGoalDir() + "goal.vggz", goalManager.getHeaderName() + " - " + timestamp, folderId);
            }
        });
        uploadThread.start();

        return 0;
    }

    /**
     * Loads the Drive goal folders on a worker thread, fills driveGoalFiles and goalDescriptions
     * in the same order, then asks the handler (arg1 0) to show the list dialog. pendingAction is
     * set to 3 up front, so a client built later by AuthTask replays this call.
     */
    public int loadDriveGoalList() {
        pendingAction = 3;

        if(hasNetwork() == false) {
            showMessage("No network connection. Please connect to a network and try again.");
            return -1;
        }

        // Authenticate
        if(driveService == null) {
            new Thread(new Runnable() {
                public void run() {
                    authorizeDrive();
                    if(driveService == null) {
                        showMessage("Authenticating ...");
                        pendingAction = 3;
                    }
                }
            }).start();
        }

        // Wait for Drive authorization (async); the download list is loaded once it completes.
        if(driveService == null) {
            return -1;
        }

        showMessage("Downloading ...");

        new Thread(new Runnable() {
            public void run() {
                if(driveService == null) {
                    showMessage("An error has occurred. Please try again later.");
                    return;
                }

                driveGoalFiles = findGoalFiles("ZalsaDex Goals", true);
                if(driveGoalFiles == null) {
                    return;
                }

                if(driveGoalFiles.isEmpty()) {
                    showMessage("No goals found.");
                    return;
                }

                goalDescriptions = new ArrayList();
                for(int i = 0; i < driveGoalFiles.size(); i++) {
                    File item = driveGoalFiles.get(i);
                    goalDescriptions.add(item.getDescription());
                }

                if(goalDescriptions.isEmpty()) {
                    showMessage("No saved goals found.");
                    return;
                }

                Message message = new Message();
                message.arg1 = 0;
                handler.sendMessage(message);
            }
        }).start();

        return 0;
    }

    /**
     * Loads currentGoal as the given type and opens its description page with the matching drawer
     * row: 2 My Goals, 1 Predefined, 5 Templates, and any other value as archived. Always returns
     * 0.
     */
    public int openGoalType(int goalType) {
        if (goalType == 2) {
            // Open My Goal
            goalManager.load(getApplicationContext(), currentGoal, 2, "");

            // Go next
            navigateTo(PageType.PAGE_GOAL_DESCRIPTION);
            drawerFragment.selectItem(0);
        } else if (goalType == 1) {
            // Open Predefined
            goalManager.load(getApplicationContext(), currentGoal, 1, "");

            // Go next
            navigateTo(PageType.PAGE_GOAL_DESCRIPTION);
            drawerFragment.selectItem(1);
        } else if(goalType == 5) {
            goalManager.load(getApplicationContext(), currentGoal, 5, "");

            // Go next
            navigateTo(PageType.PAGE_GOAL_DESCRIPTION);
            drawerFragment.selectItem(200);
        } else {
            // Open Archive as default
            goalManager.load(getApplicationContext(), currentGoal, 3, "");

            // Go next
            navigateTo(PageType.PAGE_GOAL_DESCRIPTION);
            drawerFragment.selectItem(2);
        }

        return 0;
    }

    /**
     * The new-task flag opens the link in a separate task; with no app to handle it, the error is
     * only printed.
     */
    public int openUrl(String url) {
        // Http Opening Intent
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(i);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * message is HTML and is reduced to plain text before sharing; Android N and later use the
     * legacy mode, older versions the one-argument form.
     */
    public int shareText(String subject, String message) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            String shareBody = "";
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            shareBody = Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY).toString();
        } else {
            shareBody = Html.fromHtml(message).toString();
        }

        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
        shareIntent.setType("text/plain");
        startActivity(shareIntent);

        return 0;
    }

    /**
     * Target files handed to camera apps in launchImageCapture and searched in onActivityResult.
     * It is created in onCreate and is null until then.
     */
    private List<java.io.File> cameraOutputFiles = null;

    /**
     * Copies a content Uri to import.vggz in the external ZalsaDex Goals folder, creating the
     * folder if needed; importGoalFile then reads it under that name. Returns 0 on success and -1
     * on failure; a Uri with any other scheme returns 0 without copying.
     */
    private int importFromUri(Uri contentUri) {
        if ("content".equals(contentUri.getScheme())) {
            try {
                InputStream input = getApplicationContext().getContentResolver().openInputStream(contentUri);
                if (input != null) {
                    try {
                        OutputStream output = null;
                        String outputPath = "";

                        String basePath = Environment.getExternalStorageDirectory() + "/ZalsaDex Goals";
                        if (GoalStore.isExistingDir(basePath) == false) {
                            if (new java.io.File(basePath).mkdir() == false) {
                                showMessage("Error creating the folder \"" +
                                        basePath + "\".");

                                return -1;
                            }
                        }

                        // Extract downloaded file
                        outputPath = basePath + "/import.vggz";
                        output = new BufferedOutputStream(new FileOutputStream(new java.io.File(outputPath)));

                        byte[] buffer = new byte[1024]; // Adjust if you want
                        int bytesRead;
                        while ((bytesRead = input.read(buffer)) != -1)
                        {
                            output.write(buffer, 0, bytesRead);
                        }

                        output.close();
                    } catch (IOException e) {
                        Log.e("Exception", "File write failed: " + e.toString());
                        input.close();
                        return -1;
                    }

                    input.close();
                    return 0;
                }

                return -1;
            } catch(Exception e ) {
                return -1;
            }
        }

        return 0;
    }

    // Let the user pick an image from the camera or the gallery
    private void launchImageCapture(String theGoalDir) {
        // Without storage permission it only requests it (code 2) and returns, and the user must
        // start the action again once it is granted.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {

                requestPermissions(
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        2);

                return;
            }
        }

        // Kept so attachImage can hand it back to the page after the picker returns.
        goalDir = theGoalDir;

        /* Create capture intents */
        List<Intent> cameraIntents = new ArrayList<Intent>();
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        final PackageManager packageManager = getPackageManager();
        List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);

        // Entries whose file already exists are dropped from the list before new targets are
        // added.
        for (int i = 0; i < cameraOutputFiles.size(); i++) {
            if (cameraOutputFiles.get(i).exists() == true) {
                cameraOutputFiles.remove(i);
            }
        }

        int j = 0;
        for (ResolveInfo res : listCam) {
            final String packageName = res.activityInfo.packageName;
            final Intent intent = new Intent(captureIntent);
            intent.setComponent(new ComponentName(res.activityInfo.packageName,
                    res.activityInfo.name));
            intent.setPackage(packageName);

            // Store it in a temp dir
            intent.putExtra(".nomedia", ".nomedia");

            // Every camera app is told to write to the same file in the public Pictures folder, so
            // whichever app the user picks leaves its photo there.
            java.io.File file = new java.io.File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "zalsadex-goal-image.jpeg");
            cameraOutputFiles.add(file);
            Uri outputFileUri = Uri.fromFile(cameraOutputFiles.get(j));
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);

            // Keep track of the output file in prefs, it is read back in onActivityResult.
            prefsEditor = prefs.edit();
            prefsEditor.putString("temp-uri", outputFileUri.toString());
            prefsEditor.commit();

            j++;

            cameraIntents.add(intent);
        }

        // The gallery request is the chooser's main intent and the camera intents are added as
        // extra choices, so one dialog offers both; the result arrives as request 5.
        Intent galleryIntent = new Intent();
        // Show only images, no videos or anything else
        galleryIntent.setType("image/*");

        galleryIntent.setAction(Intent.ACTION_GET_CONTENT);

        /* Create chooser and  start Application choser activity */
        Intent chooserIntent = Intent.createChooser(galleryIntent,
                getString(R.string.add_image));
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[]{ }));

        startActivityForResult(chooserIntent, 5);
    }

    /******************
     * Handlers
     *****************/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Restores the navigation state saved by onSaveInstanceState, under the same keys, before
        // anything reads it.
        if (savedInstanceState != null) {
            justStarted = savedInstanceState.getBoolean("bJustStarted");
            justStartedApi = savedInstanceState.getBoolean("bJustStartedAPI");
            currentPage = PageType.fromInt(savedInstanceState.getInt("nCurrentPage"));
            navPosition = savedInstanceState.getInt("nNavigationPosition");
            currentGoal = savedInstanceState.getString("strCurrentGoal");
            currentTask = savedInstanceState.getInt("nCurrentTask");
            goalTypePage = savedInstanceState.getInt("nCurrentGoalTypePage");
            title = savedInstanceState.getString("strTitle");
        }

        suppressNavigation = true;

        // super gets the saved Bundle only while justStarted is still true. Because that flag is
        // cleared here and saved as false, a recreated activity passes null and the framework
        // restores no fragment state of its own.
        boolean wasJustStarted = justStarted;
        if (wasJustStarted) {
            justStarted = false;
            super.onCreate(savedInstanceState);
        } else {
            super.onCreate(null);
        }

        new VersionCheck(this).check("1.0");

        setContentView(R.layout.activity_my_goals);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefsEditor = prefs.edit();

        // A goal from the saved state takes precedence; otherwise the one persisted by the last
        // session is reopened.
        if (currentGoal.isEmpty()) {
            currentGoal = prefs.getString("CurrentGoal", "");
        }

        // Detect a new app version
        int savedVersion = prefs.getInt("Version", 0);
        PackageInfo packageInfo = null;
        try {
            packageInfo = getApplicationContext().getPackageManager()
                    .getPackageInfo(getApplicationContext().getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        boolean showWelcome = false;
        // A changed versionCode is saved and asks for the welcome page, and so does having no
        // active goals below. showWelcome affects only the branch for a recreated activity.
        if (packageInfo != null && packageInfo.versionCode != savedVersion) {
            prefsEditor = prefs.edit();
            prefsEditor.putInt("Version", packageInfo.versionCode);
            prefsEditor.commit();

            showWelcome = true;
        }

        syncedBefore = prefs.getBoolean("synced_before", false);

        // goalManager is loaded with the remembered goal and list type before any page is loaded.
        goalManager.load(getApplicationContext(), currentGoal, goalTypePage, "");
        goalManager.queryString("/goal/header/name");

        drawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);

        if (!title.isEmpty()) {
            setTitle(title);
        } else {
            title = getTitle().toString();
        }

        if (goalManager.countGoals(2) <= 0) {
            showWelcome = true;
        }

        // Set up the drawer.
        drawerFragment.setUp(R.id.navigation_drawer, findViewById(R.id.drawer_layout));
        drawerFragment.onAttach(this);

        webView = findViewById(R.id.webViewMain);
        webView.getSettings().setJavaScriptEnabled(true);
        // The page scripts reach JsBridge under the name InnerWaveHandler; JavaScript must be
        // enabled for them to run at all.
        webView.addJavascriptInterface(new JsBridge(this), "InnerWaveHandler");
        webView.setWebViewClient(new com.zalsadex.app.MyGoalsPageClient(this));
        webView.requestFocusFromTouch();

        // Created before any capture can start; launchImageCapture and onActivityResult use it
        // without a null check.
        cameraOutputFiles = new ArrayList<>();

        Intent intent = getIntent();
        if (savedInstanceState == null) {
            // A fresh start shows the welcome page first, and the goal named by the launching link
            // may then replace it.
            navigateTo(PageType.PAGE_WELCOME);

            // Open the goal given by the link
            Uri data = intent.getData();
            if (data != null) {
                String goalName = data.getLastPathSegment();
                // The link's last path segment is taken as a goal directory name. The openapp and
                // openstore links only open the app, and isGoalDirName accepts only names that
                // resolve directly inside mygoals.
                if (goalName != null && !goalName.isEmpty() && !goalName.contains("openapp")
                        && !goalName.contains("openstore") && isGoalDirName(goalName)) {
                    goalManager.setGoalType(2);
                    int result = goalManager.load(getApplicationContext(), goalName, 2, "");
                    // If the goal does not load, requestCopy is called and the load is retried
                    // once; only a successful load opens its description page.
                    if (result != 0) {
                        goalManager.setGoalType(2);
                        goalManager.requestCopy();
                        result = goalManager.load(getApplicationContext(), goalName, 2, "");
                    }

                    if (result == 0) {
                        goalTypePage = 2;
                        currentGoal = goalName;
                        navigateTo(PageType.PAGE_GOAL_DESCRIPTION);
                    }
                }
            }
        } else {
            navigateTo(wasJustStarted && showWelcome ? PageType.PAGE_WELCOME : currentPage);
        }

        // On a first run this is empty, because RegisterTask fills regId later. Unless it has done
        // so by the time TopicTask runs, that task returns without subscribing.
        regId = ensureRegId();
        Log.d("MainActivity", "regId retrieved");

        new TopicTask().execute();

        // Import a goal file opened with the app
        String scheme = intent.getScheme();
        // A goal file opened with the app arrives as a content Uri and is imported only on a fresh
        // start. Without storage permission the request is made and onCreate returns early, so the
        // file is not imported on this launch.
        if (savedInstanceState == null && scheme != null && scheme.compareTo("content") == 0) {
            Uri data = intent.getData();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                return;
            }

            if (importFromUri(data) == 0) {
                importGoalFile("import.vggz");
            }
            navigateTo(PageType.PAGE_WELCOME);
        }
    }

    @Override
    public void onBackPressed() {
        // Back follows the app's page hierarchy instead of WebView history: task goes to the goal
        // list (or welcome for no-list goals), goal and description to My Goals, notes to task,
        // the editor to the save prompt, statistics to goal or welcome, and book and about to
        // welcome. Anything else, or a WebView with no history, uses the default back.
        if (webView.canGoBack()) {
            if (webView.getUrl().contains("task1.html")) {
                if (goalManager.getOptions().indexOf("no-list") != -1) {
                    navigateTo(PageType.PAGE_WELCOME);
                } else {
                    navigateTo(PageType.PAGE_GOAL);
                }
                return;
            }

            if (webView.getUrl().contains("goal1.html") || webView.getUrl().contains("desc1.html")) {
                goalTypePage = 2;
                navigateTo(PageType.PAGE_WELCOME);
                return;
            }

            if (webView.getUrl().contains("notes1.html")) {
                navigateTo(PageType.PAGE_TASK);
                return;
            }

            if (webView.getUrl().contains("new.html")) {
                showConfirmDialog("Would you like to save changes?", 3);
                return;
            }

            if (webView.getUrl().contains("statistics.html")) {
                if (goalManager.getGoalType() == 3) {
                    navigateTo(PageType.PAGE_WELCOME);
                } else {
                    navigateTo(PageType.PAGE_GOAL);
                }
                return;
            }

            if (webView.getUrl().contains("book.html") || webView.getUrl().contains("about.html")) {
                navigateTo(PageType.PAGE_WELCOME);
                return;
            }

            // When browsing predefined goals with no active goals yet, back returns to the My
            // Goals welcome instead of leaving the app.
            if (webView.getUrl().contains("welcome.html") && goalTypePage == 1 && goalManager.countGoals(2) == 0) {
                goalTypePage = 2;
                navigateTo(PageType.PAGE_WELCOME);
                return;
            }
        }

        super.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reminders and push settings are reapplied on every resume, so changes made in settings
        // take effect on return.
        scheduleReminders();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keys must match those read at the top of onCreate; currentPage is stored in its int
        // form.
        super.onSaveInstanceState(outState);

        outState.putBoolean("bJustStarted", justStarted);
        outState.putBoolean("bJustStartedAPI", justStartedApi);
        outState.putInt("nCurrentPage", currentPage.toInt());
        outState.putInt("nNavigationPosition", navPosition);
        outState.putString("strCurrentGoal", currentGoal);
        outState.putInt("nCurrentTask", currentTask);
        outState.putInt("nCurrentGoalTypePage", goalTypePage);
        outState.putString("strTitle", title);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1 is the account chooser, 2 a Drive consent screen, and 5 the image chooser from
        // launchImageCapture.
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK && data != null && data.getExtras() != null) {
                    String account = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                    if (account != null) {
                        credential.setSelectedAccountName(account);
                        // The account is persisted and authorizeDrive is called again, so it now
                        // finds the saved account and runs AuthTask.
                        driveService = buildDriveService(credential);

                        // Save to preferences the account
                        prefsEditor = prefs.edit();
                        prefsEditor.putString("user_gmail", account);
                        prefsEditor.commit();

                        authorizeDrive();
                    }
                }
                break;
            case 2:
                if(resultCode != RESULT_OK) {
                    // A declined or failed consent screen sends the user back to choosing an
                    // account.
                    startActivityForResult(credential.newChooseAccountIntent(), 1);
                }
                break;
            case 5:
                // the button was pressed and we are returning with data
                if (resultCode == RESULT_OK) {
                    Uri selectedImage = null;

                    // Test if it is camera or gallery
                    if (data != null && data.getData() != null) {
                        // A gallery pick returns its Uri in the result; camera apps writing to
                        // EXTRA_OUTPUT usually return no data, which selects the branch below.
                        selectedImage = data.getData();

                        // Get image URIs
                        if (selectedImage != null) {
                            Log.d("attachimage", "from gallery: " + selectedImage.toString());
                        }
                    } else {
                        for (int i = 0; i < cameraOutputFiles.size(); i++) {
                            if (cameraOutputFiles.get(i).exists() == true) {
                                selectedImage = Uri.fromFile(cameraOutputFiles.get(i));
                                break;
                            }
                        }

                        // Secondary failure mode
                        String tempPath = prefs.getString("temp-uri", "");
                        selectedImage = Uri.parse(tempPath);

                        Log.d("attachimage", "from camera: " + selectedImage.toString());
                    }

                    if(selectedImage != null) {
                        attachImage(selectedImage);
                    }

                    // Clean-up the temp Uri entry in prefs
                    prefsEditor = prefs.edit();
                    // The preference is cleared after each successful pick, so a later result
                    // cannot pick up this Uri.
                    prefsEditor.putString("temp-uri", "");
                    prefsEditor.commit();
                }
        }
    }

    /**
     * Copies the picked image into the current goal's directory under a zalsadex-goal- name,
     * converting and resizing anything but GIF or PNG, then passes goalDir back to the page. The
     * copy first goes to a temporary name with the source's extension, which is deleted
     * afterwards.
     */
    private int attachImage(Uri uri) {
        if(uri == null) {
            return -1;
        }

        // nextInt(7000000) gives 0 to 6999999, so names carry a seven-digit number from 1000000 to
        // 7999999.
        int fileIndex = new Random().nextInt(7000000) + 1000000;
        String ext = "jpeg";

        // The extension is the MIME subtype, so image/png gives png; an unknown type keeps jpeg.
        String type = getContentResolver().getType(uri);
        if(type != null) {
            if(type.indexOf("/") != -1) {
                type = type.substring(type.lastIndexOf('/') + 1);
            }

            if(type.isEmpty() == false) {
                ext = type;
            }
        }

        // Save the file in a temp dir
        String destPath = goalManager.getGoalDir() + "zalsadex-goal-" + Integer.toString(fileIndex) + "." + ext;

        java.io.File localUriFile;
        InputStream inputStream = null;
        try {
            inputStream = getContentResolver().openInputStream(uri);
            localUriFile = new java.io.File(destPath);

            byte[] buffer = new byte[1024];
            inputStream = getContentResolver().openInputStream(uri);
            OutputStream output = new FileOutputStream(localUriFile);
            int read = 0;

            while ((read = inputStream.read(buffer)) > 0) {
                output.write(Arrays.copyOfRange(buffer, 0, Math.max(0, read)));
            }

            inputStream.close();
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Copy to goals dir
        fileIndex = new Random().nextInt(7000000) + 1000000;
        String destPath2 = goalManager.getGoalDir() + "zalsadex-goal-" + Integer.toString(fileIndex) + ".jpeg";

        // GIF and PNG files are copied unchanged, still under the .jpeg name; other types are
        // re-encoded by resizeAndSaveImage with a longer side of 800 px.
        if(ext.indexOf("gif") != -1 || ext.indexOf("png") != -1) {
            try {
                GoalStore.copyFileByPath(destPath, destPath2);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            resizeAndSaveImage(destPath, destPath2);
        }

        // Delete the temp file
        (new java.io.File(destPath)).delete();

        // Set back the Goal Dir path
        webView.loadUrl("javascript:setContent('goalDir', '" + goalDir + "')");

        return 0;
    }

    /**
     * Reads the reminder time as hour:minute, so 07:30 gives 7 and 30; without a colon the 10:00
     * default stays. The alarm is set for that time today, or tomorrow if it has already passed.
     */
    public int scheduleReminders() {
        boolean enable = prefs.getBoolean("pref_notifications_reminders", true);
        String timeStr = prefs.getString("pref_notification_time", "10:00");

        int ind = timeStr.indexOf(":");
        int hour = 10;
        if (ind > 0) {
            hour = Integer.parseInt(timeStr.substring(0, ind));
        }

        int minute = 0;
        if (ind > 0) {
            minute = Integer.parseInt(timeStr.substring(ind + 1));
        }

        Calendar currDate = Calendar.getInstance();
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        if (calendar.before(currDate)) {
            calendar.add(Calendar.DATE, 1);
        }

        Intent clockIntent = new Intent(getApplicationContext(), DisplayNotificationReceiver.class);
        clockIntent.putExtra("NotifID", 1);

        // The same request code and intent yield the same PendingIntent on each call, so cancel
        // removes the alarm set by an earlier call before a new one is set.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, clockIntent, 0);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

        // Cancel it, if set (on any switch on of the service)
        alarmManager.cancel(pendingIntent);

        if(enable == true) {
            // setInexactRepeating replaces an alarm already set for the same PendingIntent, so the
            // daily repeating alarm is the one that stays.
            alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);

            alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                    AlarmManager.INTERVAL_DAY, pendingIntent);
        }

        // Push notifications
        boolean pushNotifs = prefs.getBoolean("pref_notifications_push", true);
        if (pushNotifs == false) {
            // Off
            new Thread(new Runnable() {
                public void run() {
                    try {
                        FirebaseInstanceId.getInstance().deleteInstanceId();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        } else {
            // On
            regId = ensureRegId();
        }

        return 0;
    }

    /**
     * Sends the widget update broadcast to GoalAppWidget with the ids of all its placed instances.
     */
    public int updateWidget() {
        Intent intent = new Intent(this, GoalAppWidget.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        int ids[] = AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(new ComponentName(getApplication(), GoalAppWidget.class));
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);

        sendBroadcast(intent);

        return 0;
    }

    /**
     * Zips the current goal and copies the archive to the external ZalsaDex Goals folder as
     * '<header name> - <stamp>.vggz', the folder and extension showImportDialog lists. Only
     * active, archived and template goals qualify; a zip failure is printed and the copy still
     * goes ahead.
     */
    public int exportGoalFile() {
        int goalType = goalManager.getGoalType();
        if(goalType != 2 && goalType != 5 && goalType != 3) {
            showMessage("Select a proper goal.");
            return -1;
        }

        // The T becomes a space and the colons are removed, so the file name contains no ':'.
        String timestamp = GoalSub.formatDate(new Date()).replace("T", " ").replace(":", "");

        try {
            ZipUtils.zipDirectory(goalManager.getGoalDir(), goalManager.getGoalDir() + "goal.vggz");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Copy file to the goals folder
        try {
            java.io.File file = new java.io.File(goalManager.getGoalDir() + "goal.vggz");
            String basePath = Environment.getExternalStorageDirectory() + "/ZalsaDex Goals";

            if (GoalStore.isExistingDir(basePath) == false) {
                if (new java.io.File(basePath).mkdir() == false) {
                    showMessage("Error creating the folder \"" +
                            basePath + "\".");

                    return -1;
                }
            }

            java.io.File destFile = new java.io.File(basePath + "/" + goalManager.getHeaderName() + " - " + timestamp + ".vggz");
            GoalStore.copyFile(file, destFile);
            showMessage("File copied to: " + basePath + "/" + goalManager.getHeaderName() + " - " + timestamp + ".vggz");

        } catch (Exception e) {
            e.printStackTrace();

            showMessage("Error while copying the file.");
            return -1;
        }

        return 0;
    }

    /**
     * Lists .vggz files from the external ZalsaDex Goals folder, checking positions 0 to 100 and
     * stopping at the first empty name; other files are skipped. Tapping a row imports that file
     * through importGoalFile.
     */
    public int showImportDialog() {
        String basePath = Environment.getExternalStorageDirectory() + "/ZalsaDex Goals";

        goalDescriptions = new ArrayList();
        for (int i = 0; i <= 100; i++) {
            String fileName = GoalStore.getFileNameAt(basePath, i);
            if (fileName.isEmpty() == true) {
                break;
            }

            if (fileName.indexOf(".vggz") == -1) {
                continue;
            }

            goalDescriptions.add(fileName);
        }

        if (goalDescriptions.isEmpty()) {
            showMessage("No goal files found.");
            return -1;
        }

        AlertDialog.Builder goalsDialogBuilder = new AlertDialog.Builder(this);

        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_list, null);
        goalsDialogBuilder.setView(dialogView);
        goalsDialogBuilder.setTitle("Goals");

        ListView listView = dialogView.findViewById(R.id.listview_goals);
        ArrayAdapter<String> adapter =
                new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, goalDescriptions);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                if (goalsDialog != null) {
                    String fileName = goalDescriptions.get(position);

                    int result = importGoalFile(fileName);
                    if(result != 0) {
                        // Toast set by importGoalFile
                        goalsDialog.dismiss();
                    }

                    // The dialog closes whether or not the import worked; importGoalFile has
                    // already shown its own message.
                    goalsDialog.dismiss();
                }
            }
        });

        goalsDialog = goalsDialogBuilder.show();

        return 0;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (drawerFragment.isDrawerOpen() == false) {
            // Only show items in the action bar relevant to this screen
            // if the drawer is not showing. Otherwise, let the drawer
            // decide what to show in the action bar.
            getMenuInflater().inflate(R.menu.my_goals, menu);
            setupActionBar();
            return true;
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            // Share opens statistics and raises shareRequested rather than sharing here.
            case R.id.action_share:
                // Show Statistics page and set the share flag
                navigateTo(PageType.PAGE_STATISTICS);
                shareRequested = 1;

                return true;
            case R.id.action_edit:
                // Edit goal
                goalTypePage = goalManager.getGoalType();
                navigateTo(PageType.PAGE_NEW);

                title = getString(R.string.title_edit);
                setTitle(title);

                return true;
            case R.id.action_delete:
                // There is nothing to delete when no goal is open; otherwise deletion waits for
                // the confirmation (action 1).
                if (goalManager.getGoalDirName().isEmpty() == true) {
                    return true;
                }

                String msg = "Are you sure to delete the goal \"" +
                        goalManager.getHeaderName() + "\"?";

                showConfirmDialog(msg, 1);
                return true;
            case R.id.action_sync: {
                // Sync first asks for the accounts permission (code 1). onRequestPermissionsResult
                // does not start the sync, so the user taps again after granting it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (checkSelfPermission(Manifest.permission.GET_ACCOUNTS) !=
                            PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.GET_ACCOUNTS},
                                1);

                        return true;
                    }
                }

                syncWithDrive();
                return true;
            }
            case R.id.action_file_export: {
                // Export asks for write storage permission (code 2) and import for read permission
                // (code 3), and neither resumes after the grant.
                if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
                    if(checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {

                        requestPermissions(
                                new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                2);

                        return true;
                    }
                }

                exportGoalFile();
                return true;
            }
            case R.id.action_file_import: {
                if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
                    if(checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {

                        requestPermissions(
                                new String[]{ Manifest.permission.READ_EXTERNAL_STORAGE },
                                3);

                        return true;
                    }
                }

                showImportDialog();
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    // Android 6.0 M permission callback
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Only reports denials; granting a permission does not resume the action that asked for
        // it.
        for (String s : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, s) ||
                    ContextCompat.checkSelfPermission(this, s) != PackageManager.PERMISSION_GRANTED) {
                // Toast
                showToast("Access denied. Please check the app's permission settings.");
            }
        }
    }

    /**
     * An empty date from the picker is treated as a refusal; otherwise the page control's name and
     * the date are passed into the page script.
     */
    @Override
    public void onDateChosen(String controlName, String formattedDate) {
        // Handle failure
        if(formattedDate.isEmpty()) {
            showToast("Please select a future date.");
            return;
        }

        webView.loadUrl("javascript:setDateFromPicker('" + controlName + "', '" + formattedDate + "')");
    }

    // Check whether the current task may only be started later
    boolean isTaskLocked(boolean showHint) {
        // Reads the startafter attribute of the current task, and an unset value means the task is
        // open. Otherwise the task is locked while that time is after now, and the hint shows it
        // as day-month-year hours:minutes.
        String startAfter = goalManager.queryString("/goal/sub[@id=" + currentTask + "]/@startafter");
        if (!startAfter.isEmpty()) {
            Date date = GoalSub.parseDate(startAfter, null);
            if (date.after(new Date())) {
                if (showHint) {
                    showToast("Be patient. You can only proceed on " + new SimpleDateFormat("dd-MM-yyyy HH:mm").format(date)
                            + ".");
                }

                return true;
            }
        }

        return false;
    }

    /**
     * Milliseconds from start to end; negative when end is earlier.
     */
    public static long millisBetween(Date start, Date end) {
        return end.getTime() - start.getTime();
    }

    public void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(title);
    }

    /**
     * Lets the screen rotate according to the user's rotation setting; every navigation calls it
     * first.
     */
    public void lockOrientation() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
    }

    /**
     * Allows only flips within the current orientation: landscape stays landscape either way
     * round, and anything else stays portrait.
     */
    public void unlockOrientation() {
        // Keep the current orientation (sensor landscape or sensor portrait)
        setRequestedOrientation(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }

    /**
     * Shows the toast directly on the calling thread, unlike showMessage, which posts it to the UI
     * thread.
     */
    void showToast(String toast) {
        Toast.makeText(getApplicationContext(), toast, Toast.LENGTH_SHORT).show();
    }

    /**
     * Resolves both paths canonically and accepts the name only when the resolved goal directory's
     * parent is exactly mygoals. Names with separators or .. that point elsewhere therefore fail,
     * and an I/O error also fails.
     */
    private boolean isGoalDirName(String goalName) {
        try {
            java.io.File goalsDir = new java.io.File(goalManager.getBasePath(getApplicationContext()) + "goals/mygoals").getCanonicalFile();
            java.io.File goalDirFile = new java.io.File(goalsDir, goalName).getCanonicalFile();
            return goalsDir.equals(goalDirFile.getParentFile());
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Returns whether goalName is on the deleted list; with delete true the name is also removed.
     * For A|B|, wrapping gives |A|B||, removing |A| leaves |B||, and collapsing double pipes gives
     * |B|, which is stored. When the last name goes, the leftover | or || becomes empty, and
     * Pattern.quote makes regex characters in a name match literally.
     */
    boolean consumeDeletedGoal(String goalName, boolean delete) {
        if (goalName.isEmpty()) {
            return false;
        }

        // Check if the goal name is marked to be deleted
        String deleteList = prefs.getString("deleted_goals", "");
        deleteList = "|" + deleteList + "|";
        if (deleteList.contains("|" + goalName + "|") == false) {
            return false;
        }

        if (delete == true) {
            // Consume it from the delete list.
            deleteList = deleteList.replaceAll("\\|" + Pattern.quote(goalName) + "\\|", "|");

            // Replace duplicates
            deleteList = deleteList.replaceAll("\\|\\|", "|");

            if(deleteList.equals("|") || deleteList.equals("||")) {
                deleteList = "";
            }

            prefsEditor = prefs.edit();
            prefsEditor.putString("deleted_goals", deleteList);
            prefsEditor.commit();
        }

        return true;
    }

    /******************
     * JavaScript bridge
     *****************/
    public class JsBridge {
        /**
         * Methods run on the WebView's JavaScript thread, not the UI thread. host is the activity
         * that built the bridge; some calls use host and others the enclosing instance, which are
         * the same object for the bridge created in onCreate.
         */
        MyGoals host;

        public JsBridge(MyGoals localMain) {
            host = localMain;
        }

        @JavascriptInterface
        public int getGoalsCount(int goalType) {
            // A fresh store is loaded, so counting does not disturb the open goal in goalManager.
            GoalStore loader = new GoalStore();
            loader.load(getApplicationContext(), "", goalType, "");

            return loader.countGoals(goalType);
        }

        @JavascriptInterface
        public String getMyGoal(int index, int goalType) {
            return host.getMyGoalHelper(index, goalType);
        }

        @JavascriptInterface
        public int motivateMe() {
            Intent intent = new Intent(host, MotivatePopUpActivity.class);
            intent.putExtra("Message", "<center>" + "<br>" + "Motivate Me! will come soon .... " +
                    "<br><br>" + "<a href=\"http://www.goalapp.example\">goalapp.example</a></center>");
            startActivity(intent);

            return 0;
        }

        /**
         * Sets the open goal to the active type and returns requestCopy's result; goalTypePage
         * follows, so later pages treat it as My Goals.
         */
        @JavascriptInterface
        public int createGoal() {
            host.goalManager.setGoalType(2);
            goalTypePage = 2;
            return host.goalManager.requestCopy();
        }

        @JavascriptInterface
        public String getTaskNameById(int index) {
            return host.goalManager.getName(index);
        }

        @JavascriptInterface
        public String getTaskDescriptionById(int index) {
            return host.goalManager.getDescription(index);
        }

        @JavascriptInterface
        public String getTaskInformationById(int index) {
            return host.goalManager.getInfo(index);
        }

        @JavascriptInterface
        public String getTaskNotesById(int index) {
            return host.goalManager.getNotes(index);
        }

        @JavascriptInterface
        public String getTaskNextActionById(int index) {
            return host.goalManager.getActionNote(index);
        }

        @JavascriptInterface
        public String getTaskNextActionNotesById(int index) {
            return host.goalManager.getActionsNotes(index);
        }

        /**
         * Dates go to the page in yyyy-MM-dd'T'HH:mm:ss form, and an unset date becomes an empty
         * string, as in the other date getters.
         */
        @JavascriptInterface
        public String getTaskStartTimeById(int index) {
            Date date = host.goalManager.getStart(index);

            if(date == null) {
                return "";
            }

            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(date);
        }

        @JavascriptInterface
        public String getTaskFinishTimeById(int index) {
            Date date = host.goalManager.getFinish(index);

            if(date == null) {
                return "";
            }

            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(date);
        }

        @JavascriptInterface
        public String getTaskDeadlineById(int index) {
            Date date = host.goalManager.getDeadline(index);

            if(date == null) {
                return "";
            }

            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(date);
        }

        @JavascriptInterface
        public int showDatePicker(String currentDate, String controlName) {
            DatePickerFragment date = new DatePickerFragment();
            date.showPicker(getSupportFragmentManager(), controlName, currentDate);
            return 0;
        }

        @JavascriptInterface
        public String getTaskStartAfterById(int index) {
            Date date = host.goalManager.getStartAfter(index);

            if(date == null) {
                return "";
            }

            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(date);
        }

        @JavascriptInterface
        public int setTaskNextActionById(int index, String actionNote) {
            int result = host.goalManager.setActionNote(index, actionNote);
            // updateStreak(true) runs before the save, so the streak change is stored together
            // with the note.
            goalManager.updateStreak(true);

            host.goalManager.save();
            return result;
        }

        @JavascriptInterface
        public int setTaskNextActionNotesById(int index, String actionNotes) {
            int result = host.goalManager.setActionsNotes(index, actionNotes);
            goalManager.updateStreak(true);

            host.goalManager.save();
            return result;
        }

        @JavascriptInterface
        public int setParameterValue(String key, String value) {
            // Only the goal-order key is stored, in the GoalOrder preference; other keys are
            // ignored and 0 is returned.
            if(key.equals("goal-order")) {
                // Update the preference value
                prefsEditor = prefs.edit();
                prefsEditor.putString("GoalOrder", value);
                prefsEditor.commit();
            }

            return 0;
        }

        @JavascriptInterface
        public String getParameterValue(String key) {
            String value = "";

            if(key.equals("goal-order")) {
                value = prefs.getString("GoalOrder", "");
            }

            return value;
        }

        @JavascriptInterface
        public int setCurrentTaskNextAction(String actionNote) {
            int result = host.goalManager.setActionNote(currentTask, actionNote);
            goalManager.updateStreak(true);

            host.goalManager.save();
            return result;
        }

        @JavascriptInterface
        public int setCurrentTaskNextActionNotes(String actionNotes) {
            int result = host.goalManager.setActionsNotes(currentTask, actionNotes);
            goalManager.updateStreak(true);

            host.goalManager.save();
            return result;
        }

        @JavascriptInterface
        public int setGoalDeadline(String deadline) {
            int result = host.goalManager.setHeaderDeadline(deadline);
            host.goalManager.save();
            return result;
        }

        @JavascriptInterface
        public int getTasksCount() {
            return host.goalManager.countSubs();
        }

        @JavascriptInterface
        public String getCurrentTaskName() {
            return host.goalManager.getName(currentTask);
        }

        @JavascriptInterface
        public String getCurrentTaskDescription() {
            return host.goalManager.getDescription(currentTask);
        }

        @JavascriptInterface
        public String getCurrentTaskNextAction() {
            return host.goalManager.getActionNote(currentTask);
        }

        @JavascriptInterface
        public String getCurrentTaskNextActionNotes() {
            return host.goalManager.getActionsNotes(currentTask);
        }

        @JavascriptInterface
        public String getCurrentTaskInformation() {
            return host.goalManager.getInfo(currentTask);
        }

        @JavascriptInterface
        public String getCurrentTaskStartTime() {
            return getTaskStartTimeById(currentTask);
        }

        @JavascriptInterface
        public String getCurrentTaskFinishTime() {
            return getTaskFinishTimeById(currentTask);
        }

        @JavascriptInterface
        public String getCurrentTaskDeadline() {
            return getTaskDeadlineById(currentTask);
        }

        @JavascriptInterface
        public String getCurrentTaskStartAfter() {
            return getTaskStartAfterById(currentTask);
        }

        @JavascriptInterface
        public String getCurrentTaskNotes() {
            return getTaskNotesById(currentTask);
        }

        @JavascriptInterface
        public int getCurrentTaskStatus() {
            return getTaskStatusById(currentTask);
        }

        @JavascriptInterface
        public int setCurrentTaskNotes(String text) {
            int result = setTaskNotesById(currentTask, text);
            host.goalManager.save();
            return result;
        }

        @JavascriptInterface
        public int setCurrentTaskStatus(int statusValue) {
            int result = setTaskStatusById(currentTask, statusValue);
            host.goalManager.save();
            return result;
        }

        @JavascriptInterface
        public int setCurrentTaskFinishTimeNow() {
            int result = host.goalManager.setSubFinish(currentTask, new Date());
            host.goalManager.save();
            return result;
        }

        /**
         * The argument is not used; the lookup always uses the zalsadex-goal- prefix that
         * attachImage writes.
         */
        @JavascriptInterface
        public String getImagePath(String startsWith) {
            return host.goalManager.getGoalFileUrl("zalsadex-goal-");
        }

        @JavascriptInterface
        public String getCurrentGoalXmlString() {
            return goalManager.toXmlString();
        }

        @JavascriptInterface
        public int saveGoal(String xmlStr) {
            // Replaces the open goal's content with the page's XML and saves it; always returns 0.
            host.goalManager.parseXml(xmlStr);
            host.goalManager.save();

            return 0;
        }

        @JavascriptInterface
        public String getGoalName() {
            return host.goalManager.getHeaderName();
        }

        @JavascriptInterface
        public int setCurrentTaskDeadline(String value) {
            return setTaskDeadlineById(currentTask, value);
        }

        @JavascriptInterface
        public String getGoalDeadline() {
            Date date = host.goalManager.getHeaderDeadline();

            if(date == null) {
                return "";
            }

            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(date);
        }

        @JavascriptInterface
        public int setTaskStatusById(int index, int statusValue) {
            int result = host.goalManager.setSubStatus(index, statusValue);
            host.goalManager.save();
            return result;
        }

        /**
         * Switches the open goal and list type and persists the goal name. An empty name resets
         * goalManager to a fresh store; either way the type is set afterwards, so the store
         * reports the requested type even when loading failed.
         */
        @JavascriptInterface
        public int setCurrentGoal(String newGoal, int newGoalType) {
            currentGoal = newGoal;
            goalTypePage = newGoalType;

            prefsEditor = prefs.edit();
            prefsEditor.putString("CurrentGoal", currentGoal);
            prefsEditor.commit();

            int result;
            if (newGoal.isEmpty()) {
                host.goalManager = new GoalStore();
                result = 0;
            } else {
                // Load goal
                result = host.goalManager.load(getApplicationContext(), currentGoal, newGoalType, "");
            }

            host.goalManager.setGoalType(newGoalType);

            return result;
        }

        @JavascriptInterface
        public int showToast(String message) {
            host.showToast(message);
            return 0;
        }

        @JavascriptInterface
        public int setTaskDeadlineById(int index, String deadline) {
            int result = host.goalManager.setSubDeadline(index, deadline);
            host.goalManager.save();
            return result;
        }

        @JavascriptInterface
        public int setTaskNotesById(int index, String value) {
            int result = host.goalManager.setSubNotes(index, value);
            host.goalManager.save();
            return result;
        }

        /**
         * Old zalsadex-goal- files in the goal directory are removed first, so a goal keeps one
         * image.
         */
        @JavascriptInterface
        public int addImage(String goalDir) {
            host.goalManager.deleteFilesMatching(host.goalManager.getGoalDir(), "zalsadex-goal-");
            host.launchImageCapture(goalDir);

            return 0;
        }

        /**
         * Marks the current task done with checkValue as its status and moves on. Returns 2 when
         * the task was never started or the goal is now finished and archived, 0 when called
         * within 2 s of the task's start, 3 when the next task is still locked, and 1 when it can
         * start. With 5 tasks, finishing task 4 (the fifth) gives 5 == 4 + 1 and archives the
         * goal.
         */
        @JavascriptInterface
        public int incrementProgressLevel(int checkValue) {
            Date startDate = host.goalManager.loadSub(currentTask).getStart();
            if (startDate == null) {
                return 2;
            }

            // Check if fast click
            long millis = millisBetween(startDate, new Date());
            if(millis < 2000) {
                // Fast click
                showToast("That was quick. Please take your time.");

                return 0;
            }

            // Update streak
            goalManager.updateStreak(true);

            // Mark achievement. Milestone - partially completed or Completed
            host.goalManager.incrementProgress();
            host.goalManager.setSubStatus(currentTask, checkValue);
            host.goalManager.setSubFinish(currentTask, new Date());

            host.goalManager.save();
            host.updateWidget();

            if (getTasksCount() == currentTask + 1) {
                // Finished
                host.showToast("Congratulations! Goal accomplished.");

                // Close the goal
                host.goalManager.archiveGoal();

                return 2;
            }

            // Handle Start-After option and get next task id
            host.goalManager.applyStartAfter();
            // applyStartAfter has already run when currentTask moves on, and the lock check below
            // reads the next task's startafter value.
            currentTask++;

            // Check if next task is available in the future
            if(isTaskLocked(false) == true) {
                if(checkValue == 1) {
                    host.showToast("Congratulations! Milestone accomplished.");
                } else {
                    host.showToast("OK. Maybe next time.");
                }

                return 3;
            }

            if(checkValue == 1) {
                host.showToast("Congratulations. Proceed with the next milestone ...");
            } else {
                host.showToast("OK. Proceed with the next milestone ...");
            }

            return 1;
        }

        @JavascriptInterface
        public int getTaskStatusById(int index) {
            return host.goalManager.getStatus(index);
        }

        /**
         * Returns 1 on the first call after the app started and 0 from then on.
         */
        @JavascriptInterface
        public int isJustStarted() {
            if (justStartedApi) {
                justStartedApi = false;
                return 1;
            }

            return 0;
        }

        @JavascriptInterface
        public String getCurrentGoal() {
            return host.goalManager.getGoalDirName();
        }

        /**
         * Builds a template from the page's XML under the name custom-goal and saves it; the list
         * type switches to templates.
         */
        @JavascriptInterface
        public int createTemplate(String docXmlStr) {
            GoalStore loader = new GoalStore();
            loader.load(getApplicationContext(), "custom-goal", 5, docXmlStr);
            goalTypePage = 5;
            loader.save();

            return 0;
        }

        /**
         * Unlike most setters this does not save, so the level is stored only when a later call
         * saves the goal.
         */
        @JavascriptInterface
        public int setProgressLevel(int progress) {
            int result = host.goalManager.setProgressLevel(progress);
            return result;
        }

        @JavascriptInterface
        public int getProgressLevel() {
            return host.goalManager.getProgressLevel();
        }

        /**
         * Calls updateStreak(true), saves at once, and returns the resulting streak.
         */
        @JavascriptInterface
        public int getSetStreak() {
            int streak = host.goalManager.updateStreak(true);
            host.goalManager.save();

            return streak;
        }

        @JavascriptInterface
        public String getGoalOptions() {
            return host.goalManager.getOptions();
        }

        @JavascriptInterface
        public String getGoalInformation() {
            return host.goalManager.getHeaderInfo();
        }

        @JavascriptInterface
        public String getGoalDescription() {
            return host.goalManager.getHeaderDescription();
        }

        /**
         * Like createTemplate but with type 4, and goalTypePage is left unchanged.
         */
        @JavascriptInterface
        public int createNew(String docXmlStr) {
            GoalStore loader = new GoalStore();
            loader.load(getApplicationContext(), "custom-goal", 4, docXmlStr);
            loader.save();

            return 0;
        }

        @JavascriptInterface
        public int getCurrentGoalTypePage() {
            return goalTypePage;
        }

        @JavascriptInterface
        public int getCurrentTask() {
            return currentTask;
        }

        /**
         * The page sends its own HTML body, which shareText reduces to plain text.
         */
        @JavascriptInterface
        public void onGetHtmlBody(String htmlBody) {
            shareText("ZalsaDex", htmlBody);
        }
    }

    /******************
     * WebClient
     *****************/

    private class MyGoalsPageClient extends BaseWebClient {
        /**
         * Adds no overrides, so its link routing is entirely BaseWebClient's.
         */
        MyGoals host;

        MyGoalsPageClient(MyGoals localMain) {
            host = localMain;
        }
    }
}
