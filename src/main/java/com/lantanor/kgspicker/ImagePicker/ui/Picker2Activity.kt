/*
 * Hosts an image picker. It reads PickerInfo and ImageFormatClass from the launching intent and
 * passes them as start arguments to a navigation graph. It talks to the graph through a shared
 * PickerViewModel. Codes posted to navigationEvents (23 storage, 25 camera) become runtime
 * permission requests. Their outcome is written back as a boolean into storagePermission or
 * cameraPermission. Selected images are passed to PickerCallbackHolder's callback.
 */
package com.lantanor.kgspicker.ImagePicker.ui

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.app.ActivityCompat
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.Navigation
import app.picker2.PickerCallbackHolder
import com.lantanor.kgspicker.builder.ImageFormatClass
import com.lantanor.kgspicker.builder.PickerInfo
import com.seldarel.dazzcam.R
import viewmodel.PickerViewModel

class Picker2Activity : AppCompatActivity() {
    /**
     * Assigned in onCreate before any observer or permission result can use it;
     * onRequestPermissionsResult depends on that.
     */
    lateinit var pickerActivityViewModel: PickerViewModel

    override fun onSupportNavigateUp(): Boolean {
        return Navigation.findNavController(this, R.id.nav_host_fragment).navigateUp()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A recreated instance is finished rather than restored. finish() does not leave onCreate,
        // so the steps below still run for this instance.
        if (savedInstanceState != null) {
            finish()
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)

        }
        setContentView(R.layout.activity_picker2)
        // Both extras are required: if either is absent, the cast of null to a non-null type
        // throws.
        val pickerInfo = (intent.extras?.getSerializable("picker_info") as PickerInfo)
        val imageFormatClass = (intent.extras?.getSerializable("format") as ImageFormatClass)
        Log.d(
            "picker_debug_avi",
            "onCreate: is camera : ${pickerInfo.isCameraEnabled} is multiple : ${pickerInfo.isMultiple}" +
                    "column: ${pickerInfo.noOfColumn} maxcount : ${pickerInfo.maxNoOfImage} " +
                    "mincount: ${pickerInfo.minNoOfImage} native ad: ${pickerInfo.shouldShowNativeAd} " +
                    "native ad id : ${pickerInfo.nativeAdsId} format falseradius : ${pickerInfo.cornerRadius}"
        )
        pickerActivityViewModel = ViewModelProvider(this).get(PickerViewModel::class.java)
        // The picked images go to the shared callback and close the picker, so the first
        // emission ends the activity.
        pickerActivityViewModel.selectedImages.observe(
            this
        ) {
            Log.d("isjinspati", "$it")
            PickerCallbackHolder.INSTANCE.pickerCallback.OnImagesSelected(it)
            finish()
        }


        // The graph is inflated and set here, not declared in the layout, so that setGraph can
        // hand the bundle to the start destination as its arguments.
        val navHost = this.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        val navInflater = navHost.navController.navInflater
        val graph = navInflater.inflate(R.xml.main_nav_graph)
        val bundle = Bundle()
        bundle.putSerializable("picker_info", pickerInfo)
        bundle.putSerializable("format", imageFormatClass)
        navHost.navController.setGraph(graph, bundle)
        // Each event value is a permission code; requestPermission ignores codes other than 23 and
        // 25.
        pickerActivityViewModel.navigationEvents.observe(
            this
        ) {
            requestPermission(it)
        }

    }

    /**
     * Pinning fontScale to 1.0 keeps the system font size setting from resizing the picker. The
     * override must be applied before super.attachBaseContext, ahead of any resource lookup.
     */
    override fun attachBaseContext(newBase: Context?) {
        val overrideConfiguration = Configuration(newBase?.resources?.configuration)
        overrideConfiguration.fontScale = 1.0f
        applyOverrideConfiguration(overrideConfiguration)
        super.attachBaseContext(newBase)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // The request codes match those sent by requestPermission. An interrupted request can
        // return empty grantResults, which is recorded as false rather than indexed.
        when (requestCode) {

            23 -> {

                pickerActivityViewModel.storagePermission.setValue(
                    (grantResults.isNotEmpty()) && grantResults[0] == PackageManager.PERMISSION_GRANTED
                )
            }
            25 -> {
                pickerActivityViewModel.cameraPermission.setValue(
                    (grantResults.isNotEmpty()) &&
                            (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                )
            }
        }

    }

    /**
     * Each code asks for exactly one permission, so grantResults[0] above is that permission's
     * result.
     */
    private fun requestPermission(type: Int) {
        when (type) {

            23 -> {
                ActivityCompat.requestPermissions(
                    this, arrayOf(android.Manifest.permission.READ_EXTERNAL_STORAGE),
                    23
                )
            }
            25 -> {

                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.CAMERA),
                    25
                )

            }

        }
    }

    companion object

}
