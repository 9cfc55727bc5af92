/*
 * PickerConfig is a data class, so configs with equal options compare equal and copy() can change
 * one option. deliverResult hands the paths to the held picker callback and then finishes the
 * given activity.
 */
package lib.picker.core.config

import android.app.Activity
import app.picker2.PickerCallbackHolder

/**
 * The options a host gives the config-driven picker activities, and where their result goes: the
 * picker callback that the launcher keeps.
 */
data class PickerConfig(
    val toolbar: String,
    val crop: Boolean,
    val imageCompression: Int,
    val displayYearDigit: Boolean,
    val isGalleryMode: Boolean,
    val customBatchSize: Int,
    val displayShareMenu: Boolean
) {
    fun deliverResult(paths: ArrayList<String>, activity: Activity) {
        PickerCallbackHolder.INSTANCE.pickerCallback.OnImagesSelected(paths)
        activity.finish()
    }
}
