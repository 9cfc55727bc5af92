package app.picker2;

import app.ads.api.LoadError;

public interface NativeAdCallback {
    /**
     * NativeAdLoader calls this with the error when a native ad fails to load.
     */
    void onAdLoaded(LoadError adError);

    void onNativeAdLoaded(com.google.android.gms.ads.nativead.a_2 ad);
}
