// Stand-in for the unknown SDK that LandingPageActivity calls as com.android.facebook.ads (not in
// any registry): get(activity) does nothing here.
package com.android.facebook;

import android.app.Activity;

public final class ads {
    private ads() {
    }

    public static void get(Activity activity) {
    }
}
