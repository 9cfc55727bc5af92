package app.picker2;

import android.content.res.Configuration;
import android.content.res.Resources;

public class ScreenUtils {

    public static int defaultSize = 150;
    public static boolean isXLargeScreen() {
        // Resources.getSystem reads the system configuration, not the app's or the activity's, so
        // any per-app configuration override is ignored.
        int screenLayout = Resources.getSystem().getConfiguration().screenLayout;
        boolean isXLarge = ((screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK) ==
                Configuration.SCREENLAYOUT_SIZE_XLARGE);

        return isXLarge;
    }
}
