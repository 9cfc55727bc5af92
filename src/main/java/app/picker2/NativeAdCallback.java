/*
 * Receives each loaded native ad, or the error from a failed load.
 */
package app.picker2;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;

public interface NativeAdCallback {
    void onAdLoadFailed(LoadAdError adError);

    void onNativeAdLoaded(NativeAd ad);
}
