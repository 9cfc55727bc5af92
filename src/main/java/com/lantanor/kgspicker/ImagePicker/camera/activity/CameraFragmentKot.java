/*
 * Shows a CameraView preview with flash, switch-camera, back and capture controls, and turns each
 * captured picture into a bitmap that is stored in the shared PickerViewModel before navigating to
 * the preview screen. Flash mode and camera facing are kept in the view model, and each time the
 * camera opens the listener applies them again to the CameraView and the flash icon. A capture
 * passes a time-window check, then a storage check, then takePicture. The result then flows
 * through forwardJpeg, processJpeg, decodeJpeg and onBitmapDecoded into commitPhotoNavigation.
 * Views are found through a per-id cache that is emptied when the view hierarchy is destroyed.
 */
package com.lantanor.kgspicker.ImagePicker.camera.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.NavDirections;
import androidx.navigation.Navigation;

import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraOptions;
import com.otaliastudios.cameraview.CameraUtils;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.PictureResult;
import com.otaliastudios.cameraview.controls.Facing;
import com.otaliastudios.cameraview.controls.Flash;

import directions.PhotoDirections;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Collection;

import kotlin.jvm.internal.Intrinsics;

import orientation.DeviceOrientation;
import app.picker2.CameraFacing;
import app.picker2.DebouncedClickListener;
import app.picker2.FlashMode;
import com.seldarel.dazzcam.R;
import util.StorageUtils;
import viewmodel.PickerViewModel;

public final class CameraFragmentKot extends Fragment implements Camera.PreviewCallback {


    /**
     * Set in onViewCreated from the fragment's own view and read through getNavController, which
     * throws until then.
     */
    public NavController navController;
    /**
     * Activity-scoped view model obtained in onCreate; it holds the flash mode, the facing and the
     * captured image, shared beyond this fragment.
     */
    public PickerViewModel pickerActivityViewModel;

    /**
     * Maps view ids to views found under getView(). Only non-null results are stored, and
     * onDestroyView empties the map so views from a destroyed hierarchy are not reused.
     */
    public Map<Integer,View> viewCache=new LinkedHashMap<Integer, View>();
    private final int displayMode = 1;
    private DeviceOrientation deviceOrientation=DeviceOrientation.PotraitUp;

    /** Time window to swallow extra capture taps (ms). */
    private final long clickIntervalMs = 1500;

    /** Timestamp (ms) of last accepted capture tap. */
    private long lastCaptureTime = 0L;

    private View rootView;

    public CameraFragmentKot() {
    }

    /**
     * Aligns the CameraView with a front-facing choice stored in the view model: when the model
     * says FRONT but the view reports BACK, the view is toggled and facingReset is set. A missing
     * CameraView makes the comparison null against BACK, so nothing happens.
     */
    private void checkCameraFace(){
        Log.d("CameraState", "checkCameraFace: "+getPickerActivityViewModel().getFacing()+" "+facingReset);
                if(getPickerActivityViewModel().getFacing()==CameraFacing.FRONT){
                    int cameraViewId = R.id.cameraView;
                    CameraView cameraView = (CameraView) findCachedView(cameraViewId);
                    if((cameraView!=null?(cameraView.getFacing()):null)==Facing.BACK){
                        CameraView currentView=(CameraView) findCachedView(cameraViewId);
                        if(currentView!=null){
                            currentView.toggleFacing();
                        }
                        facingReset=true;
                    }
                }
    }

    /**
     * Mirrors the view model's flash mode onto the flash icon background, with one drawable per
     * mode. checkNotNull throws if the icon cannot be found, so this must run only while the view
     * exists.
     */
    private void updateFlashIcon(){
        FlashMode mode=getPickerActivityViewModel().getFlashMode();
        if(mode==FlashMode.OFF){
            View flashIcon=findCachedView(R.id.flashIcon);
            Intrinsics.checkNotNull(flashIcon);
            flashIcon.setBackgroundResource(R.drawable.flash_off);
        }else if(mode==FlashMode.AUTO){
            View flashIcon=findCachedView(R.id.flashIcon);
            Intrinsics.checkNotNull(flashIcon);
            flashIcon.setBackgroundResource(R.drawable.flash_auto);

        }else if(mode==FlashMode.ON){
            View flashIcon=findCachedView(R.id.flashIcon);
            Intrinsics.checkNotNull(flashIcon);
            flashIcon.setBackgroundResource(R.drawable.flash_on);
        }
    }

    /**
     * Returns true if a new capture should be allowed.
     * Records the timestamp when true.
     */
    private boolean shouldAllowCapture() {
        // elapsedRealtime is monotonic, so wall-clock changes cannot open or close the window.
        // With taps at 10000 and 11000 ms, the second gives 1000 < 1500 and is rejected; a tap at
        // 11600 gives 1600 and is accepted.
        long now = SystemClock.elapsedRealtime();
        if (now - lastCaptureTime < clickIntervalMs) return false;
        // Only accepted taps move the timestamp, so rejected taps do not extend the window.
        lastCaptureTime = now;
        return true;
    }

    /**
     * Cycles to the next flash mode and applies it. The model is advanced first, so the mode read
     * back and pushed to the camera and the icon is the new one.
     */
    private void toggleFlash(){
        getPickerActivityViewModel().advanceFlashMode();
        FlashMode mode=getPickerActivityViewModel().getFlashMode();
        Log.d("whatsapflash","in"+mode);
        if(mode==FlashMode.OFF){
            CameraView cameraView=(CameraView) findCachedView(R.id.cameraView);
            if(cameraView!=null){
                cameraView.setFlash(Flash.OFF);
            }
            Log.d("whatsapflash","off");
        }else if(mode==FlashMode.AUTO){
            CameraView cameraView=(CameraView) findCachedView(R.id.cameraView);
            Intrinsics.checkNotNull(cameraView);

            cameraView.set(Flash.AUTO);
            Log.d("whatsapflash","audto");
        }else if(mode==FlashMode.ON){
            CameraView cameraView=(CameraView) findCachedView(R.id.cameraView);
            Intrinsics.checkNotNull(cameraView);
            cameraView.setFlash(Flash.ON);
            Log.d("whatsapflash","on");
        }
        updateFlashIcon();
    }

    /**
     * Wires the four controls by id. Each one is skipped if its view is not found.
     */
    private void setupClickListeners(){
        View imageView = findCachedView(R.id.backButton);
        if(imageView!=null){
            imageView.setOnClickListener(view -> handleBackClick(this, view));
        }
        imageView=findCachedView(R.id.flashIcon);
        if(imageView!=null){
            imageView.setOnClickListener((View view) -> handleFlashClick(this, view));
        }
        imageView=findCachedView(R.id.captureButton);
        if(imageView!=null){
            imageView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    // Guard first so extra taps are ignored

                    if (!checkCaptureAllowed(CameraFragmentKot.this)) return;

                    Log.d("CameraTest", "captureClick......");
                    // Quick storage gate
                    if (StorageUtils.hasEnoughStorage(CameraFragmentKot.this.getContext())) {
                        ((CameraView)findCachedView(R.id.cameraView)).takePicture();
                    } else {
                        Toast.makeText(
                                CameraFragmentKot.this.getContext(),
                                "Insufficient storage to save image",
                                Toast.LENGTH_SHORT
                        ).show();
                    }
                }
            });
        }
        imageView=findCachedView(R.id.switchButton);
        if(imageView!=null){
            imageView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    // Flips the live camera and records the switch in the view model through
                    // switchCamera, so the stored facing follows what the user chose.
                    CameraView cameraView=(CameraView) findCachedView(R.id.cameraView);
                    if(cameraView!=null){
                        cameraView.toggleFacing();
                    }
                    CameraFragmentKot.this.setFacingReset(true);
                    CameraFragmentKot.this.getPickerActivityViewModel().switchCamera();
                    Log.d("CameraState","ChangeFlash: "+CameraFragmentKot.this.getPickerActivityViewModel().getFlashMode());
                }
            });
        }
    }

    private void processJpeg(byte[] jpeg){
        Log.d("kotosizenowq", ""+jpeg.length);
        this.decodeJpeg(jpeg, null);
    }

    /**
     * Runs after the bitmap is already in the view model. navigate throws IllegalArgumentException
     * when the action cannot be reached from the current destination; that case shows a toast
     * instead of propagating.
     */
    private void commitPhotoNavigation(Bitmap bitmap){

        NavDirections nav = PhotoDirections.INSTANCE.toPreview();

        try {
            getNavController().navigate(nav);
        } catch (IllegalArgumentException e) {
            Context context = this.getContext();
            if(context!=null){
                Toast.makeText(context,"Error : can not take photo",Toast.LENGTH_LONG).show();
            }
        }
        Log.d("workerthread"," commited");
    }

    /**
     * Pushes the view model's stored flash mode onto the CameraView and refreshes the icon, so a
     * mode chosen earlier survives reopening the camera. The ON branch throws through checkNotNull
     * if the CameraView is missing, while AUTO and OFF skip the call.
     */
    private void resetFlashMode(){
        Log.d("CameraState", "resetFlash: "+getPickerActivityViewModel().getFlashMode());
        FlashMode mode=getPickerActivityViewModel().getFlashMode();
        switch (mode){
            case ON:
                CameraView onView=(CameraView)findCachedView(R.id.cameraView);
                Intrinsics.checkNotNull(onView);
                onView.setFlash(Flash.ON);
                break;
            case AUTO:
                CameraView autoView=(CameraView)findCachedView(R.id.cameraView);
                if(autoView!=null){
                    autoView.setFlash(Flash.AUTO);
                }
                break;
            case OFF:
                CameraView offView=(CameraView)findCachedView(R.id.cameraView);
                if(offView!=null){
                    offView.setFlash(Flash.OFF);
                }
                break;
        }
        CameraFragmentKot.this.updateFlashIcon();
    }

    private void decodeJpeg(byte[] jpeg, Camera camera){
        // Decodes the JPEG with its size capped at 3000 by 3000 pixels and passes the bitmap to
        // onBitmapDecoded.
        CameraUtils.decodeBitmap(jpeg, 3_000, 3_000, bitmap -> onBitmapDecoded(this, bitmap));
    }

    /**
     * These static forwarders let the anonymous listeners and lambdas reach private instance
     * methods.
     */
    public static final boolean checkCaptureAllowed(final CameraFragmentKot fragment) {
        return fragment.shouldAllowCapture();
    }

    public static final void forwardJpeg(final CameraFragmentKot fragment, byte[] jpeg) {
        fragment.processJpeg(jpeg);
    }

    public static final void callResetFlash(final CameraFragmentKot fragment) {
        fragment.resetFlashMode();
    }

    public static final void callCheckCameraFace(final CameraFragmentKot fragment) {
        fragment.checkCameraFace();
    }

    private static final void handleFlashClick(CameraFragmentKot fragment, View it) {
        fragment.toggleFlash();
    }

    private static final void handleBackClick(CameraFragmentKot fragment, View it) {
        fragment.requireActivity().onBackPressed();
    }

    private static final void onBitmapDecoded(CameraFragmentKot fragment, Bitmap bitmap) {
        // Draws the decoded bitmap through an identity Matrix into a new mutable ARGB_8888 bitmap
        // of the same size. The stored image is therefore a separate copy in a fixed pixel format.
        Bitmap copy = Bitmap.createBitmap(
                bitmap.getWidth(),
                bitmap.getHeight(),
                Bitmap.Config.ARGB_8888
        );

        // Draw bitmap on the new one
        Canvas canvas = new Canvas(copy);
        canvas.drawBitmap(bitmap, new Matrix(), null);
        // The copy is published before navigating, so the preview destination can read it on
        // arrival.
        fragment.getPickerActivityViewModel().getCapturedImage().setValue(copy);

            fragment.commitPhotoNavigation(copy);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("cameraTest", "onCreate: ");
        // Scoped to the activity, so every request made through the same activity's provider
        // returns this same instance.
        PickerViewModel viewModel = new ViewModelProvider(this.requireActivity()).get(PickerViewModel.class);
        this.setPickerActivityViewModel(viewModel);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view= inflater.inflate(R.layout.fragment_camera, container, false);
        this.rootView=view;
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The fragment can outlive its view, so cached views from the destroyed hierarchy are
        // dropped here.
        this.clearViewCache();
    }

    /**
     * Set to true whenever checkCameraFace or the switch button toggles the facing; otherwise it
     * is only logged.
     */
    private boolean facingReset;

    @Override
    public void onPause() {
        Log.d("CameraState", "onPause: "+this.facingReset);
        super.onPause();
    }

    public void clearViewCache() {
        this.viewCache.clear();
    }

    /**
     * Returns the cached view for an id, or looks it up under getView(). It returns null before a
     * view exists or when the id is absent. Such misses are not cached, so a later call tries
     * again.
     */
    public View findCachedView(int cacheId) {
        Map<Integer,View> map = this.viewCache;
        Integer key = cacheId;
        Object cached = map.get(key);
        if (cached == null) {
            View root = this.getView();
            if (root == null || (cached = root.findViewById(cacheId)) == null) {
                return null;
            }

            map.put(key, (View) cached);
        }

        return (View)cached;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The controller is found from the fragment's view, so this must run once the view exists.
        NavController navController = Navigation.findNavController(view);
        this.setNavController(navController);
        Log.d("cameraTest", "oncreateview");
        // Listeners are attached here because findCachedView needs getView() to be non-null.
        setupClickListeners();
        int cameraViewId= R.id.cameraView;
        CameraView cameraView=(CameraView)findCachedView(cameraViewId);
        if(cameraView!=null){
            cameraView.addCameraListener((new CameraListener() {
                @Override
                public void onCameraOpened(CameraOptions options) {
                    Log.d("cameraTest", "opencamera " + CameraFragmentKot.this.findCachedView(cameraViewId));
                    // The flash icon is shown only when the opened camera reports at least one
                    // flash mode; otherwise it is hidden.
                    Collection<Flash> supportedFlash = options.getSupportedFlash();
                    if (supportedFlash.size() > 0) {
                        ImageView flashIcon = (ImageView)CameraFragmentKot.this.findCachedView(R.id.flashIcon);
                        if (flashIcon != null) {
                            flashIcon.setVisibility(View.VISIBLE);
                        }

                        CameraView openedView = (CameraView)CameraFragmentKot.this.findCachedView(cameraViewId);
                        if (openedView != null) {
                            // The view is set to ON first, then callResetFlash replaces that with
                            // the mode stored in the view model, so the stored mode is what stays.
                            openedView.setFlash(Flash.ON);
                        }

                        CameraFragmentKot.callResetFlash(CameraFragmentKot.this);
                    } else {
                        ((ImageView)CameraFragmentKot.this.findCachedView(R.id.flashIcon)).setVisibility(View.GONE);
                    }

                    // Runs on every camera open, outside the flash branch, so a stored front
                    // facing is restored even on cameras without flash.
                    CameraFragmentKot.callCheckCameraFace(CameraFragmentKot.this);
                }

                @Override
                public void onPictureTaken(PictureResult result) {
                    super.onPictureTaken(result);
                    // Hands the raw picture bytes into the decode-and-navigate path.
                    CameraFragmentKot.forwardJpeg(CameraFragmentKot.this, result.getData());
                }
            }));

        }
        try{
            CameraView lifecycleView = (CameraView)this.findCachedView(cameraViewId);
            if (lifecycleView != null) {
                // Binding to the view's lifecycle lets CameraView open and close the camera along
                // with this fragment's view. Any failure here is only logged.
                lifecycleView.setLifecycleOwner(this.getViewLifecycleOwner());
            }
        }catch (Exception e){
            Log.d("camera","onViewCreated: "+e);
        }


    }

    /**
     * Throws UninitializedPropertyAccessException until setNavController has run in onViewCreated.
     */
    public final NavController getNavController() {
        NavController controller = this.navController;
        if (controller == null) {
            Intrinsics.throwUninitializedPropertyAccessException("navController");
        }

        return controller;
    }

    /**
     * Throws UninitializedPropertyAccessException until onCreate has set the view model.
     */
    public final PickerViewModel getPickerActivityViewModel() {
        PickerViewModel viewModel = this.pickerActivityViewModel;
        if (viewModel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("pickerActivityViewModel");
        }

        return viewModel;
    }


    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
    }

    public final void setNavController(NavController navController) {
        this.navController = navController;
    }

    public final void setPickerActivityViewModel(PickerViewModel viewModel) {
        this.pickerActivityViewModel = viewModel;
    }

    public final void setFacingReset(boolean facingReset) {
        this.facingReset = facingReset;
    }


}
