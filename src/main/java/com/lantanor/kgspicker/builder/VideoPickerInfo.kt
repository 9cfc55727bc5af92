/*
 * Holds the same mutable picker settings as PickerInfo, plus audio, dark-theme and interstitial-ad
 * options, as one serializable value with no field checks.
 */
package com.lantanor.kgspicker.builder

import androidx.annotation.Keep
import java.io.Serializable
import ads.InterstitialAdsInterface

/**
 * Java serialization writes every field, so it succeeds only when interstitialAdsInterface is null
 * or refers to a serializable object.
 */
@Keep
data class VideoPickerInfo(
    var isMultiple : Boolean,
    var noOfColumn : Int,
    var cornerRadius : Float,
    var shouldShowNativeAd : Boolean,
    var nativeAdsId : String?,
    var appName : String,
    var minNoOfImage : Int,
    var maxNoOfImage : Int,
    var isCameraEnabled : Boolean,
    var alertDialogTheme : Int,
    var isAudioneed : Boolean,
    var darkThemeEnabled : Boolean,
    var interstitialAdsInterface: InterstitialAdsInterface?

) : Serializable {
}
