// Stand-in for androidx.appcompat's ActionBar (not served here): the platform action bar under the
// support library's obfuscated member names.
package androidx.appcompat.app;

import android.content.Context;

public class ActionBar {
    public static final int NAVIGATION_MODE_STANDARD = android.app.ActionBar.NAVIGATION_MODE_STANDARD;

    private final android.app.ActionBar bar;

    public ActionBar(android.app.ActionBar bar) {
        this.bar = bar;
    }

    // setDisplayHomeAsUpEnabled
    public void d(boolean showHomeAsUp) {
        bar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    // setHomeButtonEnabled
    public void f(boolean enabled) {
        bar.setHomeButtonEnabled(enabled);
    }

    // setDisplayShowTitleEnabled
    public void e(boolean showTitle) {
        bar.setDisplayShowTitleEnabled(showTitle);
    }

    // setNavigationMode
    public void c(int mode) {
        bar.setNavigationMode(mode);
    }

    // setTitle from a string resource
    public void d(int resId) {
        bar.setTitle(resId);
    }

    // setTitle
    public void a(CharSequence title) {
        bar.setTitle(title);
    }

    public Context getThemedContext() {
        return bar.getThemedContext();
    }
}
