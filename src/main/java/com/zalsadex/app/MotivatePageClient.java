/*
 * After each page load, injects a script that sends the document's full HTML to the HtmlViewer
 * bridge, which stores it for sharing.
 */
package com.zalsadex.app;

import android.webkit.WebView;

class MotivatePageClient extends MotivatePopUpActivity.LinkWebViewClient {
    final MotivatePopUpActivity activity;
    MotivatePageClient(MotivatePopUpActivity owner)
    {
        // LinkWebViewClient is an inner class, so it needs this enclosing instance.
        owner.super();
        activity = owner;
    }

    @Override
    public void onPageFinished(WebView view, String url)
    {
        // hand the loaded page's HTML to the JavaScript bridge
        activity.webView.loadUrl("javascript:window.HtmlViewer.getHTML('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
    }
}
