package ads;

import java.io.Serializable;

/**
 * What a host app hands the video picker to show its interstitial ads; it travels inside
 * VideoPickerInfo, so it is Serializable.
 */
public interface InterstitialAdsInterface extends Serializable {
}
