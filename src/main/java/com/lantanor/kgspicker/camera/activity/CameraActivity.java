/*
 * Full-screen camera screen that captures a photo, lets the user review it, and returns its file
 * as the activity result. A capture delivers JPEG bytes in onPictureTaken, which are decoded to a
 * bounded bitmap. The bitmap is shown in a new EditorFragment while a background task saves it and
 * passes the saved path to that fragment. When the editor confirms, the path comes back through
 * onImageConfirmed and the activity finishes with RESULT_OK. Flash mode cycles through the
 * PickerViewModel, and accelerometer readings update the device orientation field.
 */
package com.lantanor.kgspicker.camera.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import app.log.Logger;
import app.picker2.FlashMode;
import lib.picker.core.camera.frame.FrameProcessor;
import orientation.DeviceOrientation;
import utils.GalleryUtils;
import utils.ThreadUtils;
import viewmodel.PickerViewModel;

import com.otaliastudios.cameraview.BitmapCallback;
import com.otaliastudios.cameraview.CameraException;
import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraUtils;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.PictureResult;
import com.otaliastudios.cameraview.VideoResult;
import com.otaliastudios.cameraview.controls.Flash;
import com.seldarel.dazzcam.R;

import java.io.File;

public class CameraActivity extends AppCompatActivity implements SensorEventListener, Camera.PreviewCallback, View.OnClickListener, EditorFragment.EditorCallback {

    private RelativeLayout previewLayout;
    private ImageButton captureButton, flipButton;
    private CameraView cameraView;
    private FrameProcessor frameProcessor;
    private ImageView closeButton, flashButton;
    /**
     * Updated by onSensorChanged and stays PotraitUp until the first accelerometer reading.
     */
    private DeviceOrientation orientation = DeviceOrientation.PotraitUp;
    private PickerViewModel cameraSettings;

    /**
     * Passed unchanged to every EditorFragment this activity creates.
     */
    private int facingMode = 1;
    private EditorFragment editorFragment;
    private String savedImagePath;


    private void returnImageResult(String imagePath) {
        // The image is returned as a file Uri in the result intent with RESULT_OK, then the screen
        // closes.
        Uri imageUri = Uri.fromFile(new File(imagePath));
        Log.d("imageUri ",imagePath);
        Intent returnIntent = new Intent();
        returnIntent.setData(imageUri);
        setResult(RESULT_OK, returnIntent);
        this.finish();
    }

    private void updateFlashMode() {
        // The mode is advanced before it is read, so the icon shows the new mode. Any value other
        // than OFF, AUTO or ON leaves both flash and icon as they were.
        cameraSettings.advanceFlashMode();
        FlashMode nextFlash = cameraSettings.getFlashMode();

        if (nextFlash == FlashMode.OFF) {
            cameraView.setFlash(Flash.OFF);
            flashButton.setBackgroundResource(R.drawable.flash_off);

        } else if (nextFlash == FlashMode.AUTO) {
            cameraView.set(Flash.AUTO);
            flashButton.setBackgroundResource(R.drawable.flash_auto);
        } else if (nextFlash == FlashMode.ON) {
            cameraView.setFlash(Flash.ON);
            flashButton.setBackgroundResource(R.drawable.flash_on);
        }
    }


    private void bindViews() {
        previewLayout = (RelativeLayout) findViewById(R.id.preview);
        captureButton = (ImageButton) findViewById(R.id.capture_imgbutton);
        flipButton = (ImageButton) findViewById(R.id.cameraflip_imagebutton);
        closeButton = (ImageView) findViewById(R.id.button_close);
        // Close and flash use their own lambdas, while capture and flip are routed through
        // onClick.
        closeButton.setOnClickListener(view -> finish());
        captureButton.setOnClickListener(this);
        flipButton.setOnClickListener(this);
        flashButton = (ImageView) findViewById(R.id.button_flash);
        flashButton.setOnClickListener(view -> {
            updateFlashMode();
        });


    }


    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.capture_imgbutton) {
            // This only starts the shot; the picture arrives later in onPictureTaken.
            cameraView.takePicture();
        }
        if (id == R.id.cameraflip_imagebutton) {
            cameraView.toggleFacing();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.camera_activity);
        cameraSettings = new ViewModelProvider(this).get(PickerViewModel.class);
        bindViews();
        cameraView = (CameraView) findViewById(R.id.camera);
        // Ties camera open and close to this activity's lifecycle. The activity's own onResume,
        // onPause and onDestroy do nothing beyond calling super.
        cameraView.setLifecycleOwner(this);
        cameraView.addCameraListener(new CameraListener() {
            @Override
            public void onVideoTaken(VideoResult jpeg) {
                super.onVideoTaken(jpeg);
            }

            @Override
            public void onCameraError(CameraException result) {

            }

            @Override
            public void onPictureTaken(PictureResult jpeg) {
                // The captured JPEG bytes take the same decode path as preview frames, with no
                // Camera object.
                processCapturedBytes(jpeg.getData());
            }
        });



    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
         frameProcessor.process(data);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Readings from any other sensor type are ignored.
        if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) return;

        // Flat when both x and y lie strictly between -3 and 3 m/s². For example, x=1, y=2 gives
        // Flat, while x=3 does not, because the bounds are exclusive.
        if (event.values[0] < 3 && event.values[0] > -3 && event.values[1] < 3 && event.values[1] > -3) {
            //device lying flat
            orientation = DeviceOrientation.Flat;

            return;
        }

        // The axis with the larger magnitude picks portrait or landscape, and its sign picks the
        // direction. For example, x=-5, y=2 gives LandscapeDown and x=2, y=8 gives PotraitUp;
        // equal magnitudes take the landscape branch.
        if (Math.abs(event.values[1]) > Math.abs(event.values[0])) {
            if (event.values[1] < 0) {
                //potrait down
                orientation = DeviceOrientation.PotraitDown;
            } else {
                //potrait up
                orientation = DeviceOrientation.PotraitUp;

            }
        } else {
            if (event.values[0] < 0) {
                //landscape down
                orientation = DeviceOrientation.LandscapeDown;

            } else {
                orientation = DeviceOrientation.LandscapeUp;

            }
        }

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onEditorClosed() {

    }

    @Override
    public void onImageConfirmed(String imagePath) {
        returnImageResult(imagePath);
        Logger.debug("capturedimage: camera activity");
    }

    private void processCapturedBytes(byte[] capturedBytes) {
        processFrameBytes(capturedBytes,null);
    }

    private void processFrameBytes(byte[] frameData, Camera camera) {
        // Decodes to a bitmap no larger than 3000 by 3000, scaling down bigger images.
        CameraUtils.decodeBitmap(frameData, 3000, 3000, new BitmapCallback() {
            @Override
            public void onBitmapReady(Bitmap frameImg) {
                //after the frame is processed show the image in editor fragment
                showEditor(frameImg);


                // The editor is shown before this save starts, so editorFragment is already set
                // when the task uses it. The fragment receives its path only after it is on
                // screen.
                ThreadUtils.runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        // The save runs off the UI thread, and the returned path is also kept in
                        // savedImagePath.
                        savedImagePath=GalleryUtils.saveBitmap(frameImg,CameraActivity.this);
                        editorFragment.setSavedImagePath(savedImagePath);}
                });


            }
        });
    }

    private void showEditor(Bitmap processedImg) {
        // A new fragment is built for each capture, given the bitmap, facingMode and this activity
        // as its EditorCallback.
        editorFragment
                = EditorFragment.newInstance("", processedImg,facingMode, this);

        FragmentTransaction transaction
                = getSupportFragmentManager()
                .beginTransaction();

        transaction.add(
                R.id.container,
                editorFragment,
                EditorFragment.class.getName());

        // The editor is on the back stack, so Back removes it and shows the camera again.
        transaction.addToBackStack(null);
        transaction.commit();

    }
}
