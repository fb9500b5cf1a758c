// Plain stand-in for Google sign-in's UserRecoverableAuthIOException (not rebuilt here): the user
// must grant access through the Intent it carries.
package c.a.b.a.b.d.a.b.a;

import android.content.Intent;

import java.io.IOException;

public class d extends IOException {
    private final Intent intent;

    public d(Intent intent) {
        this.intent = intent;
    }

    // getIntent
    public Intent a() {
        return intent;
    }
}
