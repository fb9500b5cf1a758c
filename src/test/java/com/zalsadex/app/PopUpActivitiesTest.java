/*
 * Checks the two pop-up activities. The message pop-up renders its HTML extra with tappable links,
 * and its share button opens MyGoals. The motivation pop-up loads a page, reads its HTML back
 * through the HtmlViewer JavaScript interface, and shares the page's text. It shows an offline
 * message when loading fails and does not crash on links that no app opens.
 */
package com.zalsadex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// The message pop-up and the Motivate me pop-up.
@RunWith(RobolectricTestRunner.class)
public class PopUpActivitiesTest {
    @Test
    public void popUpShowsMessageWithLinksAndShareOpensApp() {
        PopUpActivity activity = Robolectric.buildActivity(PopUpActivity.class,
                new Intent().putExtra("Message", "New goals are here: <a href=\"https://goalapp.example/new\">see them</a>")).setup().get();
        TextView message = activity.findViewById(R.id.textViewMessage);
        // Tags are rendered away, and the anchor becomes a URLSpan that LinkMovementMethod makes
        // tappable.
        assertEquals("New goals are here: see them", message.getText().toString());
        URLSpan[] links = ((Spanned) message.getText()).getSpans(0, message.length(), URLSpan.class);
        assertEquals("https://goalapp.example/new", links[0].getURL());
        assertTrue(message.getMovementMethod() instanceof LinkMovementMethod);

        // Share in this pop-up finishes it and starts MyGoals.
        activity.findViewById(R.id.button_share).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(MyGoals.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void motivateLoadsPageAndSharesItsText() throws Exception {
        MotivatePopUpActivity activity = Robolectric.buildActivity(MotivatePopUpActivity.class,
                new Intent().putExtra("Message", "Motivate Me!")).setup().get();
        // The message makes the pop-up load the first motivation page.
        assertEquals("https://www.motivator.example/motivation/1.html", shadowOf(activity.webView).getLastLoadedUrl());
        WebViewClient client = shadowOf(activity.webView).getWebViewClient();
        client.onPageFinished(activity.webView, "https://www.motivator.example/motivation/1.html");
        // When loading finishes, the activity injects a script that passes the page's HTML to the
        // HtmlViewer interface.
        assertTrue(shadowOf(activity.webView).getLastLoadedUrl().startsWith("javascript:window.HtmlViewer.getHTML("));

        MotivatePopUpActivity.HtmlBridge page = (MotivatePopUpActivity.HtmlBridge) shadowOf(activity.webView).getJavascriptInterface("HtmlViewer");
        // The bridge receives the markup, and the share below sends only its text.
        page.getHTML("<html><body><p>Small steps every day.</p></body></html>");
        // a device with an app that takes shared text
        ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.Compose");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(mail);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(mail, filter);
        activity.findViewById(R.id.button_share).performClick();
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // Trimmed because whitespace from the markup may surround the text.
        assertEquals("Small steps every day.", sent.getStringExtra(Intent.EXTRA_TEXT).trim());

        // A host lookup failure replaces the content with an offline message loaded as data.
        client.onReceivedError(activity.webView, WebViewClient.ERROR_HOST_LOOKUP, "offline", "https://www.motivator.example/motivation/1.html");
        assertTrue(shadowOf(activity.webView).getLastLoadData().data.contains("Cannot connect to the Internet."));

        // A link that no app on the device opens does not crash the pop-up.
        shadowOf(activity.getApplication()).checkActivities(true);
        // The client reports the link as handled even though no app resolves it.
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, "market://details?id=com.example.books"));
    }
}
