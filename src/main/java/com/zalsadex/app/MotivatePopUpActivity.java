/*
 * Shows a motivational web page in a popup-sized window and lets the user share its text. onCreate
 * sizes the window. Only when the launching intent carries a Message extra does it load the page
 * into a WebView. That WebView has JavaScript on, HtmlBridge registered as HtmlViewer, and a
 * MotivatePageClient. After each load, that client's script calls the bridge, which writes the
 * page HTML into message. The share button later reads message and sends it as plain text through
 * an ACTION_SEND intent.
 */
package com.zalsadex.app;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

public class MotivatePopUpActivity extends AppCompatActivity implements View.OnClickListener {

    WebView webView = null;
    Button shareButton = null;
    /**
     * Marked volatile because the bridge writes it from the WebView's JavaScript thread while
     * onClick reads it on the UI thread; it stays null until a page has been captured.
     */
    volatile String message = null;

    public int shareMessage(String subject, String msg)
    {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        // Html.fromHtml turns the captured markup into plain text, so the receiving app gets no
        // tags.
        sendIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(msg).toString());
        // Starts the intent only when some app can handle it, which avoids
        // ActivityNotFoundException; the method returns 0 in every case.
        if (sendIntent.resolveActivity(getPackageManager()) != null) {
            startActivity(sendIntent);
        }
        return 0;
    }

    @Override
    public void onClick(View v) {
        if (v == shareButton) {
            finish();
            // Skips sharing when no page has been captured yet.
            if (message != null && !message.isEmpty()) {
                shareMessage("Motivation", message);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_motivate_pop_up);
        // When a launcher start lands in an already running task, this popup closes so the
        // existing task stays in front.
        if (!isTaskRoot()) {
            final Intent intent = getIntent();
            final String intentAction = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intentAction != null && intentAction.equals(Intent.ACTION_MAIN)) {
                finish();
                return;
            }
        }

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        int width = dm.widthPixels;
        int height = dm.heightPixels;

        // Example: a 1080x1920 screen gives an 864x960 window.
        getWindow().setLayout((int) (width * 0.8), (int) (height * 0.5));

        shareButton = findViewById(R.id.button_share);
        shareButton.setOnClickListener(this);

        Intent i = getIntent();
        // Without a Message extra no page loads, so message stays null and the share button only
        // closes the popup.
        if (i != null && i.hasExtra("Message")) {
            webView = findViewById(R.id.webViewMessage);

            MotivatePageClient pageClient = new MotivatePageClient(this);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.addJavascriptInterface(new HtmlBridge(this), "HtmlViewer");
            // The client is installed before loadUrl so its onPageFinished runs for the first
            // load.
            webView.setWebViewClient(pageClient);
            webView.loadUrl("https://www.motivator.example/motivation/1.html");
        }
    }

    @JavascriptInterface
    public void processHTML(String html)
    {
    }

    class HtmlBridge
    {
        HtmlBridge(Context context)
        {
        }

        @JavascriptInterface
        public void getHTML(String html)
        {
            message = html;
        }
    }

    class LinkWebViewClient extends WebViewClient {
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // Any link tapped inside the page opens in an external app instead of the WebView;
            // returning true cancels the in-view load even when no app resolves the link.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            }
            return true;
        }

        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
        {
            // Replaces the failed page with a fixed offline notice in the same WebView.
            view.loadData("<center><br>Cannot connect to the Internet.<br><br>Please check your connection and try again.</center>", "text/html; charset=utf-8", "UTF-8");
        }
    }
}
