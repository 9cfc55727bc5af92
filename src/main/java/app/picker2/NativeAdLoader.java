package app.picker2;

import android.content.Context;

import app.ads.api.AdEventListener;
import app.ads.api.AdFetcher;
import app.ads.api.AdRequestSpec;
import app.ads.api.LoadError;
import app.ads.api.VideoConfig;
import app.ads.formats.NativeAdConfig;
import app.runtime.Preconditions;

import java.util.ArrayList;
import java.util.Iterator;

public final class NativeAdLoader {
    private final Context context;
    private String adUnitId;
    /**
     * Every loaded ad is appended here, and no shown code removes entries.
     */
    private ArrayList<com.google.android.gms.ads.nativead.a_2> nativeAds;

    public NativeAdLoader(Context context, String native_ad_id) {
        Preconditions.checkNotNullParameter(context, "context");
        Preconditions.checkNotNullParameter(native_ad_id, "native_ad_id");
        this.context = context;
        this.adUnitId = native_ad_id;
        this.nativeAds = new ArrayList<>();
    }

    /**
     * The ad is stored before the listener runs, so getNativeAds already includes it. A null
     * listener is allowed.
     */
    private static final void addAndNotify(NativeAdLoader loader, NativeAdCallback listener, com.google.android.gms.ads.nativead.a_2 ad) {
        Preconditions.checkNotNullParameter(loader, "this$0");
        Preconditions.checkNotNullParameter(ad, "ad");
        loader.nativeAds.add(ad);
        if (listener != null) {
            listener.onNativeAdLoaded(ad);
        }

    }

    public final void destroy() {

        com.google.android.gms.ads.nativead.a_2 ad;
        // The update clause runs ad.a() after each ad is taken, so every stored ad gets one call.
        // The list keeps its entries afterward.
        for (Iterator<com.google.android.gms.ads.nativead.a_2> iterator = this.nativeAds.iterator(); iterator.hasNext(); ad.a()) {
            ad = iterator.next();
        }

    }

    /**
     * Videos start muted. Success goes through addAndNotify and failure through AdListenerAdapter.
     * The listener may be null, in which case results are only stored.
     */
    public final void loadAds(
            NativeAdCallback listener) {
        VideoConfig videoOptions =
                (new VideoConfig.Builder()).setStartMuted(true).build();
        Preconditions.checkNotNullExpressionValue(videoOptions, "Builder().setStartMuted(true).build()");
        NativeAdConfig nativeAdOptions =
                (new NativeAdConfig.Builder()).setVideoOptions(videoOptions).build();
        Preconditions.checkNotNullExpressionValue(nativeAdOptions, "Builder().setVideoOptions(videoOptions).build()");
        AdFetcher adLoader =
                new AdFetcher.Builder(this.context, this.adUnitId).forNativeAd(ad -> addAndNotify(this,
                        listener, ad)).withAdListener(new AdListenerAdapter(listener)).withNativeAdOptions(nativeAdOptions).build();
        Preconditions.checkNotNullExpressionValue(adLoader, "listener: PickerAdsListe\u2026(nativeAdOptions).build()");
        adLoader.loadAd(new AdRequestSpec.Builder().build());
    }

    /**
     * Returns the live list, so callers see later additions and can modify it.
     */
    public final ArrayList<com.google.android.gms.ads.nativead.a_2> getNativeAds() {
        return this.nativeAds;
    }

    public static final class AdListenerAdapter extends AdEventListener {
        final NativeAdCallback listener;

        AdListenerAdapter(NativeAdCallback listener) {
            super();
            this.listener = listener;
        }

        @Override
        public void onAdFailedToLoad(LoadError error) {
            Preconditions.checkNotNullParameter(error, "p0");
            NativeAdCallback callback = this.listener;
            if (callback != null) {
                callback.onAdLoaded(error);
            }

        }
    }
}
