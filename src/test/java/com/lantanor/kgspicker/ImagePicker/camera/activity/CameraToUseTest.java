/*
 * Drives the newer picker from its camera button through a capture to the preview, then taps
 * confirm. It checks that the saved file comes back through the picker callback, which is set to
 * record each delivered path list. TestHost prepares the environment and supplies JPEG writing and
 * condition polling.
 */
package com.lantanor.kgspicker.ImagePicker.camera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.lantanor.kgspicker.ImagePicker.ui.Picker2Activity;
import com.lantanor.kgspicker.builder.ImageFormatClass;
import com.lantanor.kgspicker.builder.PickerInfo;
import com.seldarel.dazzcam.R;
import com.seldarel.dazzcam.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.picker2.PickerCallbackHolder;

@RunWith(RobolectricTestRunner.class)
public class CameraToUseTest {

    /**
     * Returns the fragment the navigation host is showing, which is the primary navigation
     * fragment of its child manager.
     */
    private static Fragment shown(Picker2Activity picker) {
        NavHostFragment host = (NavHostFragment) picker.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    @Test
    public void aTakenPictureShowsOnThePreviewAndUseDeliversTheSavedFile() throws Exception {
        TestHost.setUp();
        // Both permissions are granted first, so neither the storage prompt nor the camera prompt
        // interrupts the flow.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        List<ArrayList<String>> delivered = new ArrayList<>();
        PickerCallbackHolder.INSTANCE.setPickerCallback(delivered::add);
        // Uses the same argument layout as PickerTest.openPicker, with multi-select off (first
        // argument) and a limit of 1 (eighth argument).
        PickerInfo info = new PickerInfo(false, 3, 0f, false, null, "Dazz Cam", 1, 1, true, R.style.AlertDialogTheme);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Picker2Activity.class)
                .putExtra("picker_info", info).putExtra("format", new ImageFormatClass.Default());
        Picker2Activity picker = Robolectric.buildActivity(Picker2Activity.class, intent).setup().get();
        // Two seconds of main-looper time let the picker load before the camera button is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        picker.findViewById(R.id.cameraButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        CameraFragmentKot camera = (CameraFragmentKot) shown(picker);

        File jpeg = TestHost.writeJpeg(File.createTempFile("capture", ".jpg"), 320, 240, 1);
        // Hands the JPEG bytes to the camera fragment as a capture, so no camera hardware is
        // involved.
        CameraFragmentKot.forwardJpeg(camera, Files.readAllBytes(jpeg.toPath()));
        // waitFor keeps checking until the condition holds, because the switch to the preview does
        // not happen at once.
        assertTrue("the preview shows", TestHost.waitFor(() -> shown(picker) instanceof PreviewFragmentKot));
        PreviewFragmentKot preview = (PreviewFragmentKot) shown(picker);

        // The click is repeated inside the poll, so a tap that lands before the photo is ready is
        // simply tried again.
        assertTrue("the photo is saved to the gallery and handed back", TestHost.waitFor(() -> {
            preview.requireView().findViewById(R.id.confirm_text).performClick();
            return !delivered.isEmpty();
        }));
        File saved = new File(delivered.get(0).get(0));
        assertTrue(saved.exists());
        // The saved file must sit in the album folder under Pictures, not in the temporary file
        // the bytes came from.
        assertTrue(saved.getPath().contains("Pictures/DazzCam"));
        // Delivering the result also finishes the picker.
        assertTrue(picker.isFinishing());
    }
}
