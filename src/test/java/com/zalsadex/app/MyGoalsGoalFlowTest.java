/*
 * Drives the goal screens end to end under Robolectric, with no real browser behind the WebView.
 * Each test launches MyGoals and moves between bundled pages by handing URLs to the activity's own
 * WebViewClient. Where a page script would call the JavaScript bridge, the test calls it directly.
 * Goal state is read back through bridge getters and, for start times and archiving, through
 * GoalStore on the saved goal files. WebPages hands over the current page as an HtmlUnit page, so
 * some steps click the page's real buttons and links instead. The helpers share the activity and
 * bridge fields, so start must run before link or adopt.
 */
package com.zalsadex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.webkit.WebViewClient;

import org.htmlunit.html.HtmlInput;
import org.htmlunit.html.HtmlPage;
import org.htmlunit.html.HtmlTextArea;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

// The goal pages as they drive MyGoals, through the bridge and the links it intercepts.
@RunWith(RobolectricTestRunner.class)
public class MyGoalsGoalFlowTest {
    /**
     * Every bundled page is compared as this prefix plus the file name and whatever query the
     * activity keeps.
     */
    private static final String HTML = "file:///android_asset/html/";

    /**
     * Set by start and read by every helper below.
     */
    private MyGoals activity;
    private MyGoals.JsBridge bridge;

    private void start() {
        activity = TestGoals.launch();
        bridge = TestGoals.bridge(activity);
    }

    /**
     * Hands the URL to the client as a tapped link would and asserts that the client takes over
     * the load by returning true. It then idles, so the link's effects are in place before the
     * test checks them.
     */
    private void link(String page) {
        WebViewClient client = shadowOf(activity.webView).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, HTML + page));
        TestGoals.idle();
    }

    /**
     * Opens the goal's type-1 description and creates it as the page's button would, then goes to
     * the goal list. After this, getGoalsCount(2) includes the goal, as
     * adoptedGoalIsListedInMyGoals shows.
     */
    private void adopt(String goal) {
        link("desc1.html?goal=" + goal + "&type=1");
        bridge.createGoal();
        link("goal1.html");
    }

    // Starts the task earlier than now, so marking it is not "too quick".
    private void startedEarlier(String goal, int task) {
        // Type 2 is the list that adopt puts goals in. The task is addressed by the id attribute
        // of its sub element. Saving writes the new start back, so the activity's next read sees
        // it.
        GoalStore store = new GoalStore();
        store.load(TestGoals.context(), goal, 2, "");
        store.setNodeText("/goal/sub[@id=" + task + "]/@start", "2026-01-01T08:00:00");
        store.save();
    }

    @Test
    public void browsePredefinedGoalsAndOpenDescription() {
        start();
        // Drawer row 2 lands on goal type page 1 with the Predefined Goals title, and a
        // description link keeps that title.
        activity.selectDrawerItem(2);
        assertEquals(1, bridge.getCurrentGoalTypePage());
        link("desc1.html?goal=run-5k&type=1");
        // The shown URL loses its query, yet the bridge still knows the goal that the query named.
        assertEquals(HTML + "desc1.html", TestGoals.page(activity));
        assertEquals("Run Your First 5K", bridge.getGoalName());
        assertEquals("Predefined Goals", activity.getTitle().toString());
    }

    @Test
    public void adoptedGoalIsListedInMyGoals() {
        start();
        adopt("run-5k");
        assertEquals(HTML + "goal1.html", TestGoals.page(activity));
        assertEquals("My Goals", activity.getTitle().toString());
        assertEquals(1, bridge.getGoalsCount(2));
        // An entry is pipe-separated: name, id, then further fields. Only the first four are
        // checked here.
        assertTrue(bridge.getMyGoal(0, 2).startsWith("Run Your First 5K|run-5k|3|0|"));
    }

    @Test
    public void taskOpensWithStartTimeAndNoListGoalsGoStraightToTask() {
        start();
        adopt("run-5k");
        link("task1.html?id=1&meta=open");
        // The id is taken from the URL, and only meta stays on the page.
        assertEquals(HTML + "task1.html?meta=open", TestGoals.page(activity));
        assertEquals("Run 1 km", bridge.getCurrentTaskName());
        assertFalse(bridge.getCurrentTaskStartTime().isEmpty());

        // daily-reading is opened as a second goal. Asking for its list page lands directly on
        // task1.html.
        adopt("daily-reading");
        assertEquals(HTML + "task1.html", TestGoals.page(activity));

        // Turned, the screen is built anew on the page it showed.
        assertEquals(HTML + "task1.html", TestGoals.page(TestGoals.rebuilt(activity)));
    }

    @Test
    public void workingTaskKeepsActionNotesStreakAndDeadlines() {
        start();
        adopt("run-5k");
        link("task1.html?id=0&meta=open");
        bridge.setCurrentTaskNextAction("Buy shoes");
        // Setting the next action writes through to the stored goal, so field 6 of the list entry
        // shows it without a page reload.
        assertEquals("Buy shoes", bridge.getMyGoal(0, 2).split("\\|")[6]);
        assertEquals("1", bridge.getMyGoal(0, 2).split("\\|")[7]);
        link("notes1.html");
        assertEquals(HTML + "notes1.html", TestGoals.page(activity));
        bridge.setCurrentTaskNotes("Felt good");
        assertEquals("Felt good", bridge.getTaskNotesById(0));

        // With an empty current value the picker opens on its own date. The test moves that date a
        // year ahead so it is in the future.
        bridge.showDatePicker("", "taskDeadline");
        TestGoals.idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar next = Calendar.getInstance();
        next.add(Calendar.YEAR, 1);
        picker.updateDate(next.get(Calendar.YEAR), next.get(Calendar.MONTH), next.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestGoals.idle();
        String url = TestGoals.page(activity);
        // Accepting hands the date back to the page as a setDateFromPicker call with the target
        // field name. Only the year prefix is checked, so the month and day format may vary.
        assertTrue(url, url.startsWith("javascript:setDateFromPicker('taskDeadline', '" + next.get(Calendar.YEAR) + "-"));

        // A past current value preloads the picker with that date, here 2020. Accepting it
        // unchanged brings up the future-date toast.
        bridge.showDatePicker("2020-05-01T00:00:00", "goalDeadline");
        TestGoals.idle();
        picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertEquals(2020, picker.getDatePicker().getYear());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestGoals.idle();
        assertEquals("Please select a future date.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void markingTasksMovesOnLocksAndArchives() throws Exception {
        start();
        adopt("learn-language");
        link("task1.html?id=0&meta=open");
        // Marking right after opening counts as too quick: the progress level stays 0 and a toast
        // asks the user to take their time.
        assertEquals(0, bridge.incrementProgressLevel(1));
        assertEquals("That was quick. Please take your time.", ShadowToast.getTextOfLatestToast());

        // Moving the recorded start into the past, then reopening the task, lets the next mark
        // count.
        startedEarlier("learn-language", 0);
        link("task1.html?id=0&meta=open");
        // From here the real page is clicked through HtmlUnit, so the Done button's own script
        // calls the bridge.
        WebPages pages = new WebPages(activity);
        WebPages.button(pages.page(), "Done").click();
        // The goal list that Done leads to is kept so its task link can be clicked below.
        HtmlPage list = pages.page();
        assertEquals(HTML + "goal1.html", TestGoals.page(activity));
        assertEquals(1, bridge.getTaskStatusById(0));
        assertEquals(1, bridge.getProgressLevel());
        // A task done or not done is not marked again.
        list.getAnchorByText("Learn 20 words").click();
        assertFalse(WebPages.button(pages.page(), "Done").isDisplayed());
        // Opening task 1 brings up a toast starting with "Be patient."; only that prefix is
        // checked.
        link("task1.html?id=1&meta=open");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Be patient."));

        // daily-reading opens straight on its task, so task1.html without an id shows its current
        // task.
        adopt("daily-reading");
        startedEarlier("daily-reading", 0);
        link("task1.html?meta=open");
        // Here the argument 2 becomes task 0's status, and the return value is the goal's new
        // progress level, 1.
        assertEquals(1, bridge.incrementProgressLevel(2));
        assertEquals(2, bridge.getTaskStatusById(0));
        startedEarlier("daily-reading", 1);
        link("task1.html?meta=open");
        assertEquals("Finish the book", bridge.getCurrentTaskName());
        // Marking the second task brings the level to 2 and finishes the goal. The finished goal
        // is then counted under type 3, the archive list.
        assertEquals(2, bridge.incrementProgressLevel(1));
        assertEquals("Congratulations! Goal accomplished.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, bridge.getGoalsCount(3));
        // The welcome page sets the title back to My Goals.
        link("welcome.html");
        assertEquals("My Goals", activity.getTitle().toString());
    }

    @Test
    public void goalIsKeptWhenItCannotBeCopiedIntoTheArchive() throws Exception {
        // Goal files live under files/goals, with one folder per list, such as mygoals and
        // archive.
        java.io.File goals = new java.io.File(TestGoals.context().getFilesDir(), "goals");
        TestGoals.writeGoal("mygoals", "run_1", TestGoals.GOAL_XML);
        // A file where the archive folder belongs, so the copy fails.
        new java.io.File(goals, "archive").createNewFile();
        GoalStore store = new GoalStore();
        store.load(TestGoals.context(), "run_1", 2, "");
        // archiveGoal reports the failed copy as -1. The goal's own file must still exist
        // afterwards.
        assertEquals(-1, store.archiveGoal());
        assertTrue(new java.io.File(goals, "mygoals/run_1/goal.xml").exists());
    }

    @Test
    public void archiveListsFinishedGoalsWithDescriptionAndStatistics() throws Exception {
        // The goal is written straight into the archive folder before launch, so drawer row 3
        // lists it without finishing it first.
        TestGoals.writeGoal("archive", "run_1", TestGoals.GOAL_XML);
        start();
        activity.selectDrawerItem(3);
        assertEquals("Archive", activity.getTitle().toString());
        assertTrue(bridge.getMyGoal(0, 3).startsWith("Run a 5k|run_1|"));
        link("desc1.html?goal=run_1&type=3");
        assertEquals("Run a 5k", bridge.getGoalName());
        // Statistics accept an archived goal of type 3. "Walk" is the first task in the sample
        // goal XML.
        link("statistics.html?goal=run_1&type=3");
        assertEquals(HTML + "statistics.html", TestGoals.page(activity));
        assertEquals("Walk", bridge.getTaskNameById(0));
    }

    @Test
    public void newGoalTemplateEditAndBackAsksToSave() throws Exception {
        start();
        // Drawer row 4 opens the new-goal form.
        activity.selectDrawerItem(4);
        assertEquals(HTML + "new.html", TestGoals.page(activity));
        WebPages pages = new WebPages(activity);
        HtmlPage page = pages.page();
        ((HtmlInput) page.getElementById("name")).type("Grow tomatoes");
        ((HtmlTextArea) page.getElementById("tasks")).type("Sow");
        // The form creates the goal. Following its link from the list shows its name on the goal
        // page under the My Goals title.
        WebPages.button(page, "Create goal").click();
        pages.page().getAnchorByText("Grow tomatoes").click();
        assertEquals("Grow tomatoes", pages.page().getElementById("name").getTextContent());
        assertEquals("My Goals", activity.getTitle().toString());

        // A template is built from the sample XML with a new name. Its id is field 1 of the first
        // type-5 entry.
        bridge.createTemplate(TestGoals.GOAL_XML.replace("Run a 5k", "Swim"));
        String template = bridge.getMyGoal(0, 5).split("\\|")[1];
        link("desc1.html?goal=" + template + "&type=5");
        bridge.createGoal();
        link("goal1.html");
        bridge.setCurrentGoal(bridge.getCurrentGoal(), 2);
        // Selecting the goal again by its own id as type 2 shows that it was adopted under a
        // custom-from-template id.
        assertTrue(bridge.getCurrentGoal().startsWith("custom-from-template-goal_"));
        // There are now two adopted goals: the one from the form and the one from the template.
        assertEquals(2, bridge.getGoalsCount(2));

        // saveGoal takes the whole goal XML, here with the name changed. Selecting the goal again
        // reads the edited name back.
        shadowOf(activity).clickMenuItem(R.id.action_edit);
        assertEquals("Edit Goal", activity.getTitle().toString());
        bridge.saveGoal(bridge.getCurrentGoalXmlString().replace("Swim", "Swim 1 km"));
        bridge.setCurrentGoal(bridge.getCurrentGoal(), 2);
        assertEquals("Swim 1 km", bridge.getGoalName());

        // With history available, Back on the edit page asks to save first. Confirming runs the
        // page's createOrSaveGoal script.
        shadowOf(activity.webView).setCanGoBack(true);
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestGoals.idle();
        assertEquals("javascript:createOrSaveGoal();", TestGoals.page(activity));
    }
}
