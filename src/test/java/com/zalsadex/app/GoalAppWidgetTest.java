package com.zalsadex.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class GoalAppWidgetTest {
    private ShadowAppWidgetManager widgets;

    @Before
    public void firstGoal() {
        GoalAppWidget.goalIndex = 0;
        widgets = shadowOf(AppWidgetManager.getInstance(TestGoals.context()));
    }

    private TextView text(int id) {
        return widgets.getViewFor(id).findViewById(R.id.appwidget_text1);
    }

    private void broadcast(Intent intent) {
        TestGoals.context().sendBroadcast(intent.setClass(TestGoals.context(), GoalAppWidget.class));
        TestGoals.idle();
    }

    @Test
    public void showsGoalsInTurnThenOwnTextAndForgetsDeletedWidget() throws Exception {
        File run = TestGoals.writeGoal("mygoals", "run", TestGoals.GOAL_XML);
        FileOutputStream image = new FileOutputStream(new File(run, "zalsadex-goal-1.jpeg"));
        Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, image);
        image.close();
        TestGoals.writeGoal("mygoals", "swim", TestGoals.GOAL_XML.replace("Run a 5k", "Swim"));
        String first = new File(run.getParentFile().list()[0]).getName().equals("run") ? "Run a 5k" : "Swim";

        int id = widgets.createWidget(GoalAppWidget.class, R.layout.goal_app_widget);
        GoalAppWidgetConfigureActivity.saveText(TestGoals.context(), id, "Go!");
        assertEquals(first + "\nWalk", text(id).getText().toString());
        if (first.equals("Swim")) {
            broadcast(new Intent("selfClick"));
            assertEquals("Run a 5k\nWalk", text(id).getText().toString());
        }
        ImageView goalImage = widgets.getViewFor(id).findViewById(R.id.appwidget_goalimage);
        assertEquals(20, ((BitmapDrawable) goalImage.getDrawable()).getBitmap().getWidth());
        if (first.equals("Run a 5k")) {
            broadcast(new Intent("selfClick"));
            assertEquals("Swim\nWalk", text(id).getText().toString());
        }
        broadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id}));
        assertEquals("Go!", text(id).getText().toString());

        broadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        assertEquals("ZalsaDex", GoalAppWidgetConfigureActivity.loadText(TestGoals.context(), id));
    }

    @Test
    public void textColourFollowsBackgroundLuminance() {
        int dark = widgets.createWidget(GoalAppWidget.class, R.layout.goal_app_widget);
        assertEquals(Color.WHITE, text(dark).getCurrentTextColor());

        int light = widgets.createWidget(GoalAppWidget.class, R.layout.goal_app_widget);
        GoalAppWidgetConfigureActivity.saveColor(TestGoals.context(), light, Color.WHITE);
        GoalAppWidget.updateAppWidgetView(TestGoals.context(), AppWidgetManager.getInstance(TestGoals.context()), light);
        assertEquals(Color.BLACK, text(light).getCurrentTextColor());
    }
}
