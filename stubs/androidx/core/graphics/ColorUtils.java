// Stand-in for androidx.core's ColorUtils (not served here): a colour's relative luminance, 0 to 1.
package androidx.core.graphics;

import android.graphics.Color;

public class ColorUtils {
    public static double calculateLuminance(int color) {
        return Color.luminance(color);
    }
}
