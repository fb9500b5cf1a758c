// Stand-in for androidx.core's NavUtils (not served here): Up to the parent the manifest names.
package androidx.core.app;

import android.app.Activity;
import android.content.Intent;

public class NavUtils {
    public static void navigateUpFromSameTask(Activity activity) {
        Intent upIntent = activity.getParentActivityIntent();
        if (upIntent != null) {
            activity.navigateUpTo(upIntent);
        }
    }
}
