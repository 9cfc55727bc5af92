// Stand-in for Google Mobile Ads (not served by the registry).
package com.google.android.gms.ads;

public interface MediaContent {
}
