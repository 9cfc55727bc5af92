/*
 * Converts density-independent pixels to pixels using the system display density, and joins
 * strings into one text with a newline after each.
 */
package app.util;

import android.content.res.Resources;
import android.util.Log;

import java.util.List;

public class DisplayUtils {

    public static Boolean enabled = true;

    public static int dpToPx(float dp) {
        // densityDpi / 160 is the scale factor, so at 480 dpi 10 dp becomes 30 px.
        return Math.round(dp * (Resources.getSystem().getDisplayMetrics().densityDpi / 160f));
    }
    public static String joinLines(List<String> lines){

        // An empty list gives an empty string.
        String joinedLine = "";
        for (String s : lines) {
            joinedLine += s;
            joinedLine += "\n";
        }
        Log.d("Rowan",joinedLine);
        return joinedLine;

    }
}
