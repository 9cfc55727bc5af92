/*
 * Holds the mutable settings of an image picker as one Java-serializable value, with no checks on
 * any field.
 */
package com.lantanor.kgspicker.builder

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class PickerInfo(
    var isMultiple : Boolean,
    var noOfColumn : Int,
    var cornerRadius : Float,
    var shouldShowNativeAd : Boolean,
    var nativeAdsId : String?,
    var appName : String,
    var minNoOfImage : Int,
    var maxNoOfImage : Int,
    var isCameraEnabled : Boolean,
    var alertDialogTheme : Int
) : Serializable {
}
