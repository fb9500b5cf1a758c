package com.zalsadex.app;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;

/**
 * The configuration screen for the {@link GoalAppWidget GoalAppWidget} AppWidget.
 */
public class GoalAppWidgetConfigureActivity extends Activity implements ColorPickerDialog.OnColorPickedListener {

    int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    EditText goalTextInput;

    ColorPickerDialog colorDialog = null;

    Paint previewPaint = new Paint();

    View.OnClickListener colorButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final Context context = GoalAppWidgetConfigureActivity.this;

            String widgetText = goalTextInput.getText().toString();
            // Saves the current text and color before opening the dialog, so they are kept even if
            // the activity is left from there.
            saveText(context, widgetId, widgetText);

            saveColor(context, widgetId, previewPaint.getColor());

            colorDialog = new ColorPickerDialog(GoalAppWidgetConfigureActivity.this, GoalAppWidgetConfigureActivity.this, previewPaint.getColor());
            colorDialog.show();
        }

    };

    View.OnClickListener addButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final Context context = GoalAppWidgetConfigureActivity.this;

            // Update the App Widget:
            String widgetText = goalTextInput.getText().toString();
            saveText(context, widgetId, widgetText);
            saveColor(context, widgetId, previewPaint.getColor());

            // Refresh the widget after a short delay:
            Handler h = new Handler();
            // Refreshes one second after finish(), and then broadcasts an update to every instance
            // so their click handlers are set.
            long delay= 1000; // 1000ms = 1sec

            h.postDelayed(new Runnable(){
                @Override
                public void run() {
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    GoalAppWidget.updateAppWidgetView(context, appWidgetManager, widgetId);

                    Intent intent_uid = new Intent(context, GoalAppWidget.class);
                    intent_uid.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

                    int[] ids = AppWidgetManager.getInstance(getApplication())
                            .getAppWidgetIds(new ComponentName(getApplication(), GoalAppWidget.class));
                    intent_uid.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
                    sendBroadcast(intent_uid);
                }
            }, delay);

            // Make sure we pass back the original appWidgetId
            Intent resultValue = new Intent();
            // The host needs the same widget ID with RESULT_OK to keep the widget; otherwise the
            // CANCELED result set in onCreate removes it.
            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
            setResult(RESULT_OK, resultValue);

            finish();
        }
    };

    // Write the prefix to the SharedPreferences object for this widget
    static void saveText(Context context, int appWidgetId, String text) {
        SharedPreferences.Editor prefs = context.getSharedPreferences("com.zalsadex.app.GoalAppWidget", Context.MODE_PRIVATE).edit();
        prefs.putString(PREF_PREFIX_KEY + appWidgetId, text);
        // commit() writes synchronously, so the values are stored before the delayed refresh reads
        // them.
        prefs.commit();
    }

    static void saveColor(Context context, int appWidgetId, int backgroundColor) {
        SharedPreferences.Editor prefs = context.getSharedPreferences("com.zalsadex.app.GoalAppWidget", Context.MODE_PRIVATE).edit();
        prefs.putInt(PREF_PREFIX_COLOR + appWidgetId, backgroundColor);
        prefs.commit();
    }

    // Read the color from the SharedPreferences object for this widget.
    // If there is no preference saved, use the default color
    static int loadColor(Context context, int appWidgetId) {
        SharedPreferences prefs = context.getSharedPreferences("com.zalsadex.app.GoalAppWidget", Context.MODE_PRIVATE);
        // The default #4687F4 matches the preview color set in onCreate.
        int returnColor = prefs.getInt(PREF_PREFIX_COLOR + appWidgetId, Color.parseColor("#4687F4"));

        return returnColor;
    }

    // Read the prefix from the SharedPreferences object for this widget.
    // If there is no preference saved, get the default from a resource
    static String loadText(Context context, int appWidgetId) {
        SharedPreferences prefs = context.getSharedPreferences("com.zalsadex.app.GoalAppWidget", Context.MODE_PRIVATE);
        String titleValue = prefs.getString(PREF_PREFIX_KEY + appWidgetId, null);

        if (titleValue != null) {
            return titleValue;
        } else {
            return context.getString(R.string.appwidget_text);
        }
    }

    @Override
    public void onColorPicked(int color) {
        // Only updates the preview; the color is saved when a button is pressed.
        previewPaint.setColor(color);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set the result to CANCELED.  This will cause the widget host to cancel
        // out of the widget placement if the user presses the back button.
        setResult(RESULT_CANCELED);

        setContentView(R.layout.goal_app_widget_configure);

        goalTextInput = findViewById(R.id.appwidget_text);

        findViewById(R.id.add_button).setOnClickListener(addButtonListener);
        findViewById(R.id.buttonBackgroundColor).setOnClickListener(colorButtonListener);

        // A default color first, then replaced below by the saved color for this widget.
        previewPaint.setColor(Color.parseColor("#4687F4"));

        // Find the widget id from the intent.
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        // If this activity was started with an intent without an app widget id,
        // finish with an error.
        if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }

        goalTextInput.setText(loadText(this, widgetId));
        previewPaint.setColor(loadColor(this, widgetId));
    }

    // Remove the prefix from the SharedPreferences object for this widget
    static void removePrefs(Context context, int appWidgetId) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(
                "com.zalsadex.app.GoalAppWidget", Context.MODE_PRIVATE).edit();

        // Only the text key is removed; the COLOR_ key for this widget stays stored.
        prefs.remove(PREF_PREFIX_KEY + appWidgetId);

        prefs.commit();
    }

    private static final String PREF_PREFIX_KEY = "appwidget_";
    private static final String PREF_PREFIX_COLOR = "COLOR_appwidget_";

}
