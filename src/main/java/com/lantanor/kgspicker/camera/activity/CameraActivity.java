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

import lib.picker.core.Drawables;
import lib.picker.core.Ids;
import lib.picker.core.Layouts;
import lib.picker.core.camera.CameraSettings;
import lib.picker.core.camera.orientation.Orientation;
import lib.picker.core.camera.frame.FrameProcessor;
import lib.picker.core.camera.util.AppExecutors;
import lib.picker.core.camera.util.BitmapDecoder;
import lib.picker.core.camera.util.ImageStorage;

import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.Flash;
import com.otaliastudios.cameraview.h_2;

import java.io.File;

import util.log.DebugLog;

public class CameraActivity extends AppCompatActivity implements SensorEventListener, Camera.PreviewCallback, View.OnClickListener, EditorFragment.EditorCallback {

    private RelativeLayout previewLayout;
    private ImageButton captureButton, flipButton;
    private CameraView cameraView;
    private FrameProcessor frameProcessor;
    private ImageView closeButton, flashButton;
    private Orientation orientation = Orientation.PotraitUp;
    private CameraSettings cameraSettings = new CameraSettings();

    /**
     * Passed unchanged to the editor. Nothing here reassigns it.
     */
    private int facingMode = 1;
    private EditorFragment editorFragment;
    private String savedImagePath;


    /**
     * Hands the saved file back to the caller as a file URI in the result Intent with RESULT_OK,
     * then closes.
     */
    private void returnImageResult(String imagePath) {
        Uri imageUri = Uri.fromFile(new File(imagePath));
        Log.d("imageUri ",imagePath);
        Intent returnIntent = new Intent();
        returnIntent.setData(imageUri);
        setResult(RESULT_OK, returnIntent);
        this.finish();
    }

    /**
     * Advances to the next flash mode and mirrors it in both the camera view and the button icon.
     */
    private void updateFlashMode() {
        CameraSettings.FlashMode nextFlash = cameraSettings.nextFlashMode();

        if (nextFlash == CameraSettings.FlashMode.FLASH_OFF) {
            cameraView.setFlash(Flash.OFF);
            flashButton.setBackgroundResource(Drawables.ic_flash_off);

        } else if (nextFlash == CameraSettings.FlashMode.FLASH_AUTO) {
            cameraView.set(Flash.AUTO);
            flashButton.setBackgroundResource(Drawables.ic_flash_auto);
        } else if (nextFlash == CameraSettings.FlashMode.FLASH_ON) {
            cameraView.setFlash(Flash.ON);
            flashButton.setBackgroundResource(Drawables.ic_flash_on);
        }
    }


    private void bindViews() {
        previewLayout = (RelativeLayout) findViewById(Ids.preview);
        captureButton = (ImageButton) findViewById(Ids.capture_imgbutton);
        flipButton = (ImageButton) findViewById(Ids.cameraflip_imagebutton);
        closeButton = (ImageView) findViewById(Ids.button_close);
        closeButton.setOnClickListener(view -> finish());
        captureButton.setOnClickListener(this);
        flipButton.setOnClickListener(this);
        flashButton = (ImageView) findViewById(Ids.button_flash);
        flashButton.setOnClickListener(view -> {
            updateFlashMode();
        });


    }


    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == Ids.capture_imgbutton) {
            cameraView.a();
        }
        if (id == Ids.cameraflip_imagebutton) {
            cameraView.f();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(Layouts.camera_activity);
        bindViews();
        cameraView = (CameraView) findViewById(Ids.camera);
        // Lets the camera view follow this activity's lifecycle, so onPause and onResume add
        // nothing here.
        cameraView.setLifecycleOwner(this);
        cameraView.a(new CameraListener() {
            @Override
            public void onVideoTaken(File jpeg) {
                super.onVideoTaken(jpeg);
            }

            @Override
            public void a(h_2 result) {

            }

            @Override
            public void onPictureTaken(byte[] jpeg) {
                // Captured JPEG bytes take the same decode path as preview frames, with no Camera.
                processCapturedBytes(jpeg);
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
        // Only accelerometer readings change the orientation.
        if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) return;

        // Both x and y within ±3 m/s² means gravity lies mostly on z, for example (1, -2, 9.6)
        // gives Flat.
        if (event.values[0] < 3 && event.values[0] > -3 && event.values[1] < 3 && event.values[1] > -3) {
            //device lying flat
            orientation = Orientation.Flat;

            return;
        }

        // The larger in-plane axis decides portrait or landscape. For example, (4, -8) gives
        // PotraitDown. When |x| equals |y| the landscape branch is taken.
        if (Math.abs(event.values[1]) > Math.abs(event.values[0])) {
            if (event.values[1] < 0) {
                //potrait down
                orientation = Orientation.PotraitDown;
            } else {
                //potrait up
                orientation = Orientation.PotraitUp;

            }
        } else {
            if (event.values[0] < 0) {
                //landscape down
                orientation = Orientation.LandscapeDown;

            } else {
                orientation = Orientation.LandscapeUp;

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
        // The result is set and the activity finishes before the log line runs.
        returnImageResult(imagePath);
        DebugLog.log("capturedimage: camera activity");
    }

    private void processCapturedBytes(byte[] capturedBytes) {
        processFrameBytes(capturedBytes,null);
    }

    private void processFrameBytes(byte[] frameData, Camera camera) {
        BitmapDecoder.decode(frameData, 3000, 3000, new BitmapDecoder.DecodeCallback() {
            @Override
            public void onDecoded(Bitmap frameImg) {
                //after the frame is processed show the image in editor fragment
                showEditor(frameImg);


                AppExecutors.runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        savedImagePath=ImageStorage.saveBitmap(frameImg,CameraActivity.this);
                        // Called on the background thread, after the editor is already shown.
                        editorFragment.setSavedImagePath(savedImagePath);}
                });


            }
        });
    }

    private void showEditor(Bitmap processedImg) {
        editorFragment
                = EditorFragment.newInstance("", processedImg,facingMode, this);

        FragmentTransaction transaction
                = getSupportFragmentManager()
                .beginTransaction();

        transaction.a(
                Ids.container,
                editorFragment,
                EditorFragment.class.getName());

        // On the back stack, so back removes the editor and returns to the camera.
        transaction.addToBackStack(null);
        transaction.b();

    }
}
