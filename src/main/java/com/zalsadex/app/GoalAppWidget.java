/*
 * Drives a home-screen widget that cycles through the user's goals, one goal per refresh. onUpdate
 * sets the tap handlers in one full update, then calls updateAppWidgetView for each widget, which
 * fills in text, tint and image through a partial update so the handlers set first are kept. Taps
 * on the text, image or layout send "selfClick" back to onReceive, which reruns onUpdate and so
 * shows the next goal; a tap on appwidget_image opens the MyGoals activity instead. The static
 * goalIndex is the state shared across these calls.
 */
package com.zalsadex.app;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.Html;
import android.widget.RemoteViews;

import androidx.core.graphics.ColorUtils;

/**
 * Implementation of App Widget functionality.
 */
public class GoalAppWidget extends AppWidgetProvider {
    /**
     * Static, so it is one counter for all widgets: with several widgets, each widget's update
     * advances it and they show consecutive goals.
     */
    static int goalIndex = 0;

    /**
     * Returns "<b>header</b><br/>goal|path" for goal number goalIndex and advances the index, or
     * returns "" and resets the index to 0 once past the last goal. With two goals, successive
     * calls give goal 0, goal 1, "", then goal 0 again, so every third refresh falls back to the
     * widget's saved text.
     */
    public static String buildGoalText(Context con) {
        // The goal text and the image file path are returned separated by "|".
        String returnGoalText  =  "";

        GoalStore goalStore = new GoalStore();
        goalStore.load(con,"", 2, "");

        String goalFilePath = goalStore.getMyGoalName(goalIndex);
        if (goalFilePath.isEmpty()) {
            goalIndex = 0;
            return "";
        }

        goalStore.load(con,goalFilePath, 2, "");

        String headerText = goalStore.getHeaderName();
        String goalText = goalStore.getPendingName();

        String imageFilePath = goalStore.getGoalFileUrl("zalsadex-goal-");
        // Strip the file URL scheme from the path:
        imageFilePath = imageFilePath.replace("file://", "");

        returnGoalText = "<b>"+headerText+"</b><br/>"+goalText;

        // The "|" part is added only when an image path exists.
        if (!imageFilePath.isEmpty())
            returnGoalText +=  "|" + imageFilePath;

        goalIndex++;
        return returnGoalText;
    }

    static void updateAppWidgetView(Context context, AppWidgetManager appWidgetManager,
                                int appWidgetId) {

        String widgetText = GoalAppWidgetConfigureActivity.loadText(context, appWidgetId);
        int color = GoalAppWidgetConfigureActivity.loadColor(context, appWidgetId);

        // Construct the RemoteViews object
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.goal_app_widget);

        String goalText = GoalAppWidget.buildGoalText(context);
        String imageFilePath = "";

        // Splits at the first "|", with the text before it and the image path after it.
        if (goalText.indexOf("|") != -1) {
            imageFilePath = goalText.substring(goalText.indexOf("|") + 1);
            goalText = goalText.substring(0, goalText.indexOf("|"));
        }

        if (goalText.isEmpty()) {
            goalText = widgetText;
        }

        views.setTextViewText(R.id.appwidget_text1, Html.fromHtml(goalText));

        views.setInt(R.id.widget_imageView, "setColorFilter", color);

        // Picks readable text over the tint: the default #4687F4 has a luminance of about 0.25, so
        // it gets white text.
        if (ColorUtils.calculateLuminance(color) < 0.8) {
            views.setTextColor(R.id.appwidget_text1, Color.WHITE); // 0xffffffff
        } else {
            views.setTextColor(R.id.appwidget_text1, Color.BLACK); // 0xff000000
        }

        // With no path, or a file that cannot be decoded, decodeFile returns null and the image is
        // cleared.
        views.setImageViewBitmap(R.id.appwidget_goalimage, BitmapFactory.decodeFile(imageFilePath));

        // Instruct the widget manager to update the widget
        appWidgetManager.partiallyUpdateAppWidget(appWidgetId, views);
    }

    protected PendingIntent createActionIntent(Context context, String ACTION) {
        Intent intent = new Intent(context, GoalAppWidget.class);
        intent.setAction(ACTION);

        // The same action with request code 0 and flags 0 gives an equal intent on each call, so
        // the system hands back the existing PendingIntent.
        PendingIntent result = PendingIntent.getBroadcast(context, 0, intent, 0);

        return result;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // Any other broadcast, including the standard widget update, goes to AppWidgetProvider's
        // own dispatch.
        if ("selfClick".equals(intent.getAction())) { // ACTION: "selfClick"

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            ComponentName thisWidgetComp = new ComponentName(context, GoalAppWidget.class);
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidgetComp);
            onUpdate(context, appWidgetManager, appWidgetIds);

        } else {
            super.onReceive(context, intent);
        }
    }


    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.goal_app_widget);

        try {
            Intent intentGoalApp = new Intent(Intent.ACTION_MAIN);
            intentGoalApp.addCategory(Intent.CATEGORY_LAUNCHER);
            intentGoalApp.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intentGoalApp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intentGoalApp.setComponent(new ComponentName("com.zalsadex.app", "com.zalsadex.app.MyGoals"));
            intentGoalApp.putExtra("NotifID", 0);
            PendingIntent pendingIntentGoalApp = PendingIntent.getActivity(context, 0, intentGoalApp, 0);
            views.setOnClickPendingIntent(R.id.appwidget_image, pendingIntentGoalApp);

            //A series of pending intents used to catch user taps on various parts of the widget.
            views.setOnClickPendingIntent(R.layout.goal_app_widget, createActionIntent(context, "selfClick"));
            views.setOnClickPendingIntent(R.id.appwidget_text1, createActionIntent(context, "selfClick"));
            views.setOnClickPendingIntent(R.id.appwidget_goalimage, createActionIntent(context, "selfClick"));
            views.setOnClickPendingIntent(R.id.layout_main, createActionIntent(context, "selfClick"));
        }
        catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }

        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetIds, views);

        // There may be multiple widgets active, so update all of them
        for (int appWidgetId : appWidgetIds) {
            updateAppWidgetView(context, appWidgetManager, appWidgetId);
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        // When the user deletes the widget, delete the preference associated with it.
        for (int appWidgetId : appWidgetIds) {
            GoalAppWidgetConfigureActivity.removePrefs(context, appWidgetId);
        }
    }

    @Override
    public void onEnabled(Context context) {
        // Enter relevant functionality for when the first widget is created
    }

    @Override
    public void onDisabled(Context context) {
        // Enter relevant functionality for when the last widget is disabled
    }
}
