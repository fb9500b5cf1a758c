/*
 * When a page finishes loading and MyGoals has flagged a share request, calls the page's
 * getHtmlBody script once, then clears the flag.
 */
package com.zalsadex.app;

import android.webkit.WebView;

class MyGoalsPageClient extends MyGoals.BaseWebClient {
    final MyGoals myGoals;
    MyGoalsPageClient(MyGoals mg)
    {
        mg.super();
        myGoals = mg;
    }

    @Override
    public void onPageFinished(WebView view, String url)
    {
        if (myGoals.shareRequested == 1) {
            myGoals.webView.loadUrl("javascript:getHtmlBody('')");
            myGoals.shareRequested = 0;
        }
    }
}
