/*
 * A dialog-sized activity that shows an HTML message from the launching intent, with tappable
 * links. Dismiss closes it and ends the app process; Share closes it and opens MyGoals.
 */
package com.zalsadex.app;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class PopUpActivity extends AppCompatActivity implements View.OnClickListener {

    Button dismissButton, shareButton;

    @Override
    public void onClick(View v) {
        if (v == dismissButton)
        {
            finish();
            // System.exit ends the whole app process, not only this popup.
            System.exit(0);
        }
        else if (v == shareButton) {
            finish();
            Intent intent = new Intent(getApplicationContext(), MyGoals.class);
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pop_up);
        // A launcher start into an already running task just closes this popup, leaving that task
        // in front.
        if (!isTaskRoot())
        {
            final Intent intent = getIntent();
            final String intentAction = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intentAction != null && intentAction.equals(Intent.ACTION_MAIN))
            {
                finish();
                return;
            }
        }

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        int width = dm.widthPixels;
        int height = dm.heightPixels;

        // Example: a 1080x1920 screen gives a 918x960 window.
        getWindow().setLayout((int) (width*.85), (int)(height*.5));

        dismissButton = findViewById(R.id.button_dismiss);
        shareButton = findViewById(R.id.button_share);
        dismissButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);

        Intent i = getIntent();
        // Without a Message extra the text view keeps the text from its layout.
        if (i != null && i.hasExtra("Message")) {
            String m = i.getStringExtra("Message");
            TextView tv = findViewById(R.id.textViewMessage);
            // LinkMovementMethod makes links in the rendered HTML respond to taps.
            tv.setMovementMethod(LinkMovementMethod.getInstance());
            tv.setText(Html.fromHtml(m), TextView.BufferType.EDITABLE);
        }
    }
}
