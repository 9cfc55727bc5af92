/*
 * Holds an interstitial ad with a loaded flag fixed at construction; both fields are final, so a
 * changed load state needs a new holder.
 */
package ads;

import com.google.android.gms.ads.interstitial.InterstitialAd;

/**
 * An interstitial ad with whether it has loaded.
 */
public final class InterstitialHolder {
    private final InterstitialAd ad;
    private final boolean loaded;

    public InterstitialHolder(InterstitialAd ad, boolean loaded) {
        this.ad = ad;
        this.loaded = loaded;
    }

    public InterstitialAd getAd() {
        return ad;
    }

    public boolean isLoaded() {
        return loaded;
    }
}
