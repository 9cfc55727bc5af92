// Stand-in for Google Mobile Ads (not served by the registry): starting the SDK does nothing here.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context) {
    }
}
