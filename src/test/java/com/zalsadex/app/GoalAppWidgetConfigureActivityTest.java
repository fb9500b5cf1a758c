/*
 * Runs the widget configuration activity for a widget created by Robolectric's AppWidgetManager
 * shadow, with GoalAppWidgetTest's HomeScreen shadow applying partial updates. The main test
 * enters text, picks a colour through ColorPickerDialog and confirms. It then checks the result,
 * the stored text and colour, and the text drawn on the widget. The second test checks that
 * starting without a widget id cancels and finishes.
 */
package com.zalsadex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GoalAppWidgetTest.HomeScreen.class)
public class GoalAppWidgetConfigureActivityTest {
    @Test
    public void savesTextAndPickedColourAndReturnsWidgetId() {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(TestGoals.context()));
        int id = widgets.createWidget(GoalAppWidget.class, R.layout.goal_app_widget);
        GoalAppWidgetConfigureActivity activity = Robolectric.buildActivity(GoalAppWidgetConfigureActivity.class,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();
        ((EditText) activity.findViewById(R.id.appwidget_text)).setText("Keep going");

        activity.findViewById(R.id.buttonBackgroundColor).performClick();
        // The dialog's content frame holds the swatch row as its first child.
        ViewGroup swatches = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        swatches = (ViewGroup) swatches.getChildAt(0);
        // Index 5 is white: index 0 is the current colour, indexes 1 to 4 are the four parsed
        // colours, then white at 5 and black at 6.
        swatches.getChildAt(5).performClick();
        activity.findViewById(R.id.add_button).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(id, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        assertTrue(activity.isFinishing());
        assertEquals("Keep going", GoalAppWidgetConfigureActivity.loadText(activity, id));
        assertEquals(Color.WHITE, GoalAppWidgetConfigureActivity.loadColor(activity, id));

        // goalIndex is static, so it is reset to start from the first goal whatever ran before.
        GoalAppWidget.goalIndex = 0;
        // Advancing the main looper by one second lets pending widget updates run before the views
        // are read.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TextView text = widgets.getViewFor(id).findViewById(R.id.appwidget_text1);
        assertEquals("Keep going", text.getText().toString());
        // After a white background was picked, the widget's text is drawn black.
        assertEquals(Color.BLACK, text.getCurrentTextColor());
    }

    @Test
    public void finishesWithoutWidgetId() {
        GoalAppWidgetConfigureActivity activity = Robolectric.buildActivity(GoalAppWidgetConfigureActivity.class).setup().get();
        // With no EXTRA_APPWIDGET_ID the activity finishes during setup with RESULT_CANCELED.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
