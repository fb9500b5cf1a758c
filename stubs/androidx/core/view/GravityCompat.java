// Stand-in for androidx.core's GravityCompat (not served here): the platform's start gravity.
package androidx.core.view;

import android.view.Gravity;

public class GravityCompat {
    public static final int START = Gravity.START;
}
