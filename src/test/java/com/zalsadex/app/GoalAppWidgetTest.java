package com.zalsadex.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class GoalAppWidgetTest {
    private TextView text(ShadowAppWidgetManager widgets, int id) {
        View view = widgets.getViewFor(id);
        return view.findViewById(R.id.appwidget_text1);
    }

    @Test
    public void textColourFollowsBackgroundLuminance() {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(TestGoals.context()));
        int dark = widgets.createWidget(GoalAppWidget.class, R.layout.goal_app_widget);
        assertEquals(Color.WHITE, text(widgets, dark).getCurrentTextColor());

        int light = widgets.createWidget(GoalAppWidget.class, R.layout.goal_app_widget);
        GoalAppWidgetConfigureActivity.saveColor(TestGoals.context(), light, Color.WHITE);
        GoalAppWidget.updateAppWidgetView(TestGoals.context(), AppWidgetManager.getInstance(TestGoals.context()), light);
        assertEquals(Color.BLACK, text(widgets, light).getCurrentTextColor());
    }
}
