/*
 * Tests GoalAppWidget against Robolectric's AppWidgetManager shadow, extended by HomeScreen so
 * that partial updates reach the widget's views. Goal folders, each with a goal file and a JPEG,
 * are written to storage, and tapping the widget's text steps through them. The test records each
 * shown text together with its image width, which tells the images apart. It then checks the
 * widget's own text, and that a delete broadcast resets the stored text.
 */
package com.zalsadex.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GoalAppWidgetTest.HomeScreen.class)
public class GoalAppWidgetTest {
    // The home screen's part that Robolectric leaves out: a partial update is laid over the widget's views.
    @Implements(AppWidgetManager.class)
    public static class HomeScreen extends ShadowAppWidgetManager {
        @Implementation
        protected void partiallyUpdateAppWidget(int appWidgetId, RemoteViews views) {
            // Applies the RemoteViews onto the views the shadow already holds for this widget, so
            // fields a partial update does not set keep their earlier values.
            views.reapply(RuntimeEnvironment.getApplication(), getViewFor(appWidgetId));
        }
    }

    private ShadowAppWidgetManager widgets;

    @Before
    public void firstGoal() {
        // goalIndex is static and shared between tests, so each test starts from the first goal.
        GoalAppWidget.goalIndex = 0;
        widgets = shadowOf(AppWidgetManager.getInstance(TestGoals.context()));
        // As a home screen that builds each widget anew from the last views it was sent.
        widgets.setAlwaysRecreateViewsDuringUpdate(true);
    }

    private TextView text(int id) {
        return widgets.getViewFor(id).findViewById(R.id.appwidget_text1);
    }

    private void broadcast(Intent intent) {
        // Setting the class makes the broadcast explicit to GoalAppWidget; idling delivers it
        // before the caller asserts.
        TestGoals.context().sendBroadcast(intent.setClass(TestGoals.context(), GoalAppWidget.class));
        TestGoals.idle();
    }

    private void writeGoal(String dir, String name, int imageWidth) throws Exception {
        // Folders differ only in the goal name and in the image width that marks each one.
        File goal = TestGoals.writeGoal("mygoals", dir, TestGoals.GOAL_XML.replace("Run a 5k", name));
        FileOutputStream image = new FileOutputStream(new File(goal, "zalsadex-goal-1.jpeg"));
        // Saves a 20 by 10 or 30 by 10 bitmap as JPEG; the decoded width is read back later as the
        // marker.
        Bitmap.createBitmap(imageWidth, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, image);
        image.close();
    }

    @Test
    public void showsGoalsInTurnThenOwnTextAndForgetsDeletedWidget() throws Exception {
        writeGoal("run", "Run a 5k", 20);
        writeGoal("swim", "Swim", 30);

        int id = widgets.createWidget(GoalAppWidget.class, R.layout.goal_app_widget);
        GoalAppWidgetConfigureActivity.saveText(TestGoals.context(), id, "Go!");
        // Each tap on the text shows the next goal with its own image, in the order the goal folders are listed; then the
        // widget's own text.
        Map<String, Integer> shown = new HashMap<>();
        for (int tap = 0; tap < 2; tap++) {
            ImageView goalImage = widgets.getViewFor(id).findViewById(R.id.appwidget_goalimage);
            // Recorded before the tap, so the map holds what each of the two steps showed.
            shown.put(text(id).getText().toString(), ((BitmapDrawable) goalImage.getDrawable()).getBitmap().getWidth());
            text(id).performClick();
            TestGoals.idle();
        }
        // Comparing maps checks that each name came with its own image width, but not which name
        // came first.
        assertEquals(Map.of("Run a 5k\nWalk", 20, "Swim\nWalk", 30), shown);
        assertEquals("Go!", text(id).getText().toString());

        broadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        // loadText now returns the fallback "ZalsaDex", so the saved "Go!" was removed.
        assertEquals("ZalsaDex", GoalAppWidgetConfigureActivity.loadText(TestGoals.context(), id));
    }
}
