/*
 * Robolectric tests of the older camera screens. One taps the flash button on CameraActivity once
 * and expects both the CameraView and the button image to show AUTO. The other puts a bitmap into
 * the PickerViewModel shared with a hosted PreviewFragmentKot, taps use, and checks that the path
 * written to selectedImages is an existing file.
 */
package com.lantanor.kgspicker.camera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.controls.Flash;
import com.seldarel.dazzcam.R;
import com.seldarel.dazzcam.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;

import viewmodel.PickerViewModel;

@RunWith(RobolectricTestRunner.class)
public class OlderCameraTest {

    @Test
    public void cameraActivityCyclesTheFlash() {
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();

        camera.findViewById(R.id.button_flash).performClick();

        // One click moves flash from its starting mode to AUTO, on the camera and on the button
        // background.
        assertEquals(Flash.AUTO, ((CameraView) camera.findViewById(R.id.camera)).getFlash());
        assertEquals(R.drawable.flash_auto, shadowOf(camera.findViewById(R.id.button_flash).getBackground()).getCreatedFromResId());
    }

    @Test
    public void previewSavesTheCapturedPhotoAndUseHandsItsPathBack() {
        TestHost.setUp();
        PreviewFragmentKot preview = new PreviewFragmentKot();
        FragmentActivity host = TestHost.host(preview);
        // Taken from the same activity scope as the fragment, so both hold one instance.
        PickerViewModel viewModel = new ViewModelProvider(host).get(PickerViewModel.class);

        // setValue runs on the test thread, which Robolectric treats as the main thread.
        viewModel.getCapturedImage().setValue(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        // The click is retried until selectedImages gets a value, since the bitmap reaches the
        // view later.
        assertTrue(TestHost.waitFor(() -> {
            preview.requireView().findViewById(R.id.tv_use).performClick();
            return viewModel.getSelectedImages().getValue() != null;
        }));
        // Lets the remaining main-thread work finish before the file is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertTrue(new File(viewModel.getSelectedImages().getValue().get(0)).exists());
    }
}
