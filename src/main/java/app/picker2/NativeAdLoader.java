/*
 * Loads native ads for one ad unit and keeps every ad it receives, so destroy can release them
 * together. loadAds builds a fresh AdLoader on each call, with video starting muted. Each
 * delivered ad is appended to nativeAds before the callback sees it, and failures reach the
 * callback through AdListenerAdapter. The callback may be null; ads are still stored.
 */
package app.picker2;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;


import java.util.ArrayList;
import java.util.Iterator;

public final class NativeAdLoader {
    private final Context context;
    private String adUnitId;
    private ArrayList<NativeAd> nativeAds;

    public NativeAdLoader(Context context, String adUnitId) {
        this.context = context;
        this.adUnitId = adUnitId;
        this.nativeAds = new ArrayList<>();
    }

    /**
     * Storing before notifying means getNativeAds already contains the ad inside onNativeAdLoaded.
     */
    private static final void addAndNotify(NativeAdLoader loader, NativeAdCallback listener, NativeAd ad) {
        loader.nativeAds.add(ad);
        if (listener != null) {
            listener.onNativeAdLoaded(ad);
        }

    }

    public final void destroy() {

        NativeAd ad;
        // The update clause runs ad.destroy() after each ad is taken, so every stored ad gets one call.
        // The list keeps its entries afterward.
        for (Iterator<NativeAd> iterator = this.nativeAds.iterator(); iterator.hasNext(); ad.destroy()) {
            ad = iterator.next();
        }

    }

    public final void loadAds(
            NativeAdCallback listener) {
        VideoOptions videoOptions =
                (new VideoOptions.Builder()).setStartMuted(true).build();
        NativeAdOptions nativeAdOptions =
                (new NativeAdOptions.Builder()).setVideoOptions(videoOptions).build();
        AdLoader adLoader =
                new AdLoader.Builder(this.context, this.adUnitId).forNativeAd(ad -> addAndNotify(this,
                        listener, ad)).withAdListener(new AdListenerAdapter(listener)).withNativeAdOptions(nativeAdOptions).build();
        // Ads from repeated calls pile up in the same list, which this class does not clear.
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Returns the live list, so a caller's changes also affect what destroy releases.
     */
    public final ArrayList<NativeAd> getNativeAds() {
        return this.nativeAds;
    }

    /**
     * Forwards only load failures; other AdListener events keep their default behavior.
     */
    public static final class AdListenerAdapter extends AdListener {
        final NativeAdCallback listener;

        AdListenerAdapter(NativeAdCallback listener) {
            super();
            this.listener = listener;
        }

        @Override
        public void onAdFailedToLoad(LoadAdError error) {
            NativeAdCallback callback = this.listener;
            if (callback != null) {
                callback.onAdLoadFailed(error);
            }

        }
    }
}
