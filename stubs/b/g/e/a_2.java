// Stand-in for androidx.core's ColorUtils (not served here): a colour's relative luminance, 0 to 1.
package b.g.e;

import android.graphics.Color;

public class a_2 {
    // calculateLuminance
    public static double a(int color) {
        return Color.luminance(color);
    }
}
