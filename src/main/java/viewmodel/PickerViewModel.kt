/*
 * Keeps the picker's state in a ViewModel, so it survives configuration changes and is shared by
 * every fragment that takes it from the same activity scope. Most fields are public
 * MutableLiveData that any holder may set. The two picker-info holders are private behind
 * read-only getters and overloaded setters. Flash and facing are plain properties that change only
 * through the two cycling methods.
 */
package viewmodel

import android.graphics.Bitmap
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.picker2.CameraFacing
import app.picker2.FlashMode
import com.lantanor.kgspicker.builder.PickerInfo
import com.lantanor.kgspicker.builder.VideoPickerInfo

/**
 * The picker's state, shared by its activity and fragments: permission requests (23 storage,
 * 25 camera) and their results, the picked paths, the captured photo, the picker options (image or
 * video picker) and the camera's flash and facing.
 */
class PickerViewModel : ViewModel() {

    /**
     * Like the other LiveData fields, it replays its last value to each new observer.
     */
    val navigationEvents = MutableLiveData<Int>()

    val storagePermission = MutableLiveData<Boolean>()

    val cameraPermission = MutableLiveData<Boolean>()

    val selectedImages = MutableLiveData<ArrayList<String>>()

    val capturedImage = MutableLiveData<Bitmap>()

    private val pickerInfo = MutableLiveData<PickerInfo>()

    private val videoPickerInfo = MutableLiveData<VideoPickerInfo>()

    var flashMode = FlashMode.OFF
        private set

    var facing = CameraFacing.REAR
        private set

    fun getPickerInfo(): LiveData<PickerInfo> = pickerInfo

    fun setPickerInfo(info: PickerInfo) {
        // Setting value must happen on the main thread; a background caller would need postValue.
        pickerInfo.value = info
    }

    fun getVideoPickerInfo(): LiveData<VideoPickerInfo> = videoPickerInfo

    /**
     * Has the same name as the setter above, and Kotlin picks by argument type: a VideoPickerInfo
     * goes here and a PickerInfo goes above.
     */
    fun setPickerInfo(info: VideoPickerInfo) {
        videoPickerInfo.value = info
    }

    /** OFF, then AUTO, then ON, then OFF again. */
    fun advanceFlashMode() {
        flashMode = when (flashMode) {
            FlashMode.OFF -> FlashMode.AUTO
            FlashMode.AUTO -> FlashMode.ON
            FlashMode.ON -> FlashMode.OFF
        }
    }

    fun switchCamera() {
        // Every facing other than FRONT, including REAR, switches to FRONT.
        facing = if (facing == CameraFacing.FRONT) CameraFacing.REAR else CameraFacing.FRONT
    }
}
