// Plain stand-in for Play services' UserRecoverableAuthException (sign-in, not rebuilt here): the
// user must grant access through the Intent it carries.
package com.google.android.gms.auth;

import android.content.Intent;

public class d extends Exception {
    private final Intent intent;

    public d(Intent intent) {
        this.intent = intent;
    }

    // getIntent
    public Intent a() {
        return intent;
    }
}
