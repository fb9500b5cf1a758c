// Stand-in for androidx.core's ContextCompat (not served here): whether this process holds a permission.
package b.g.d;

import android.content.Context;
import android.os.Process;

public class a_2 {
    // checkSelfPermission
    public static int a(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
