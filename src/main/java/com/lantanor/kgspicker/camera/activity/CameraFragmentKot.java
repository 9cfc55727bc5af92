/*
 * Runs the camera screen: it wires the buttons, then, once the camera opens, applies the flash
 * mode and facing stored in the activity-scoped PickerViewModel. Because that state lives in the
 * view model and not in the fragment, it outlasts this fragment's view. The flash button advances
 * the stored mode and then mirrors it onto the camera and the icon. A capture tap must pass a time
 * throttle and a storage check before takePicture runs. The result arrives in onPictureTaken, is
 * decoded to a bitmap, is published through the view model's captured-image value, and the screen
 * navigates to the preview destination.
 */
package com.lantanor.kgspicker.camera.activity;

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
import com.otaliastudios.cameraview.BitmapCallback;
import com.otaliastudios.cameraview.CameraUtils;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.PictureResult;
import com.otaliastudios.cameraview.controls.Facing;
import com.otaliastudios.cameraview.controls.Flash;
import com.seldarel.dazzcam.R;

import app.picker2.CameraFacing;
import app.picker2.DebouncedClickListener;
import app.picker2.FlashMode;
import directions.PhotoDirections;
import orientation.DeviceOrientation;
import util.StorageUtils;
import viewmodel.PickerViewModel;

import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;
import java.util.Collection;

/**
 * Camera screen. It opens the camera through CameraView and applies the flash mode and facing
 * stored in the shared PickerViewModel. Each captured photo reaches PreviewFragmentKot
 * through that view model.
 */
public final class CameraFragmentKot extends Fragment implements Camera.PreviewCallback {
   /**
    * Set in onViewCreated; navigateToPreview throws UninitializedPropertyAccessException if it is
    * still null.
    */
   public NavController navController;
   public PickerViewModel pickerViewModel;
   /**
    * Maps view ids (autoboxed Integer keys) to looked-up views. It is created lazily by
    * findCachedView and emptied in onDestroyView, so entries never outlive the view hierarchy they
    * came from.
    */
   private HashMap viewCache;
   private View rootView;
   /**
    * Set to true whenever facing is toggled, either by the flip button or by checkCameraFacing. In
    * this class it is read only in log messages.
    */
   private boolean cameraFlipped;
   /**
    * Holds SystemClock.elapsedRealtime() of the last accepted capture. It starts at 0, so the
    * first tap passes once the device has been up longer than captureIntervalMs.
    */
   private long lastCaptureTime;
   /**
    * Minimum gap in milliseconds between two accepted capture taps.
    */
   private final long captureIntervalMs = 1500;

   public CameraFragmentKot() {
      DeviceOrientation orientation = DeviceOrientation.PotraitUp;
   }

   /**
    * Runs on each flash button tap. The camera flash follows the mode the view model reports after
    * advanceFlashMode(). The icon is refreshed last so it shows the same mode.
    */
   private final void applyFlashMode() {
      PickerViewModel viewModel = this.pickerViewModel;
      if (viewModel != null) {
         // Advances the mode before reading it back, so the camera and the icon receive the new
         // mode and not the previous one.
         viewModel.advanceFlashMode();
         FlashMode flashMode = viewModel.getFlashMode();
         Log.d("whatsapflash", "in" + flashMode);
         CameraView cameraView;
         if (flashMode == FlashMode.OFF) {
            // The OFF branch skips silently when the camera view is missing. In the AUTO and ON
            // branches, checkNotNull throws a NullPointerException instead.
            cameraView = (CameraView)this.findCachedView(R.id.camera);
            if (cameraView != null) {
               cameraView.setFlash(Flash.OFF);
            }

            Log.d("whatsapflash", "off");
         } else {
            if (flashMode == FlashMode.AUTO) {
               cameraView = (CameraView)this.findCachedView(R.id.camera);
               Intrinsics.checkNotNull(cameraView);
               cameraView.set(Flash.AUTO);
               Log.d("whatsapflash", "audto");
            } else if (flashMode == FlashMode.ON) {
               cameraView = (CameraView)this.findCachedView(R.id.camera);
               Intrinsics.checkNotNull(cameraView);
               cameraView.setFlash(Flash.ON);
               Log.d("whatsapflash", "on");
            }

         }

         this.updateFlashIcon();
      } else {
         // pickerViewModel is assigned in onCreate, so this branch only runs if the method is
         // called before that. The Kotlin intrinsic throws UninitializedPropertyAccessException,
         // and the following throw is never reached.
         Intrinsics.throwUninitializedPropertyAccessException("pickerActivityViewModel");
         throw null;
      }
   }

   /**
    * Binds the close, flash, capture and flip controls. A control whose view is not found is left
    * without a listener.
    */
   private final void setupClickListeners() {
      ImageView imageView = (ImageView)this.findCachedView(R.id.button_close);
      if (imageView != null) {
         imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View clicked) {
               // Leaves this screen through the activity's own back handling.
               CameraFragmentKot.this.requireActivity().onBackPressed();
            }
         });
      }

      imageView = (ImageView)this.findCachedView(R.id.button_flash);
      if (imageView != null) {
         imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View clicked) {
               CameraFragmentKot.this.applyFlashMode();
            }
         });
      }

      ImageButton imageButton = (ImageButton)this.findCachedView(R.id.capture_imgbutton);
      if (imageButton != null) {
         imageButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
               // canCapture also records the time when it accepts a tap, so an accepted tap counts
               // toward the interval even if the storage check below then fails.
               if (!CameraFragmentKot.this.canCapture()) {
                  return;
               }

               Log.d("CameraTest", "captureClick......");
               // takePicture is asynchronous; the photo comes back through the onPictureTaken
               // listener registered in onViewCreated.
               if (StorageUtils.hasEnoughStorage(CameraFragmentKot.this.getContext())) {
                  ((CameraView)CameraFragmentKot.this.findCachedView(R.id.camera)).takePicture();
               } else {
                  Toast.makeText(CameraFragmentKot.this.getContext(), "Insufficient storage to save image", Toast.LENGTH_SHORT).show();
               }
            }
         });
      }

      imageButton = (ImageButton)this.findCachedView(R.id.cameraflip_imagebutton);
      if (imageButton != null) {
         imageButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
               CameraView cameraView = (CameraView)CameraFragmentKot.this.findCachedView(R.id.camera);
               if (cameraView != null) {
                  // The live camera is toggled first, then the view model is told through
                  // switchCamera. On the next open, checkCameraFacing compares the view model's
                  // facing with the camera's.
                  cameraView.toggleFacing();
               }

               CameraFragmentKot.this.setCameraFlipped(true);
               CameraFragmentKot.this.getPickerViewModel().switchCamera();
               Log.d("CameraState", "ChangeFlash: " + CameraFragmentKot.this.getPickerViewModel().getFlashMode());
            }
         });
      }

   }

   /**
    * Pushes the view model's current flash mode onto the camera without changing it, and is used
    * when the camera opens. Unlike applyFlashMode it does not call advanceFlashMode().
    */
   private final void resetFlash() {
      StringBuilder message = (new StringBuilder()).append("resetFlash: ");
      PickerViewModel viewModel = this.pickerViewModel;
      if (viewModel != null) {
         Log.d("CameraState", message.append(viewModel.getFlashMode()).toString());
         FlashMode flashMode = viewModel.getFlashMode();
         CameraView cameraView;
         // Each case maps one FlashMode value to the CameraView Flash constant of the same name.
         // As in applyFlashMode, only the ON case throws when the camera view is missing.
         switch (flashMode) {
            case ON:
               cameraView = (CameraView)this.findCachedView(R.id.camera);
               Intrinsics.checkNotNull(cameraView);
               cameraView.setFlash(Flash.ON);
               break;
            case AUTO:
               cameraView = (CameraView)this.findCachedView(R.id.camera);
               if (cameraView != null) {
                  cameraView.setFlash(Flash.AUTO);
               }
               break;
            case OFF:
               cameraView = (CameraView)this.findCachedView(R.id.camera);
               if (cameraView != null) {
                  cameraView.setFlash(Flash.OFF);
               }
               break;
            default:
               break;
         }

         this.updateFlashIcon();
      } else {
         Intrinsics.throwUninitializedPropertyAccessException("pickerActivityViewModel");
         throw null;
      }
   }

   /**
    * Runs after the camera opens. When the view model asks for FRONT but the camera opened on
    * BACK, it toggles once and marks cameraFlipped. Any other combination leaves the camera as it
    * is.
    */
   private final void checkCameraFacing() {
      StringBuilder message = (new StringBuilder()).append("checkCameraFace: ");
      PickerViewModel viewModel = this.pickerViewModel;
      if (viewModel != null) {
         Log.d("CameraState", message.append(viewModel.getFacing()).append(" ").append(this.cameraFlipped).toString());
         if (viewModel.getFacing() == CameraFacing.FRONT) {
            CameraView cameraView = (CameraView)this.findCachedView(R.id.camera);
            Facing facing;
            if (cameraView != null) {
               facing = cameraView.getFacing();
            } else {
               // Without a camera view the facing is null, which never equals BACK, so nothing is
               // toggled.
               facing = null;
            }

            if (facing == Facing.BACK) {
               cameraView = (CameraView)this.findCachedView(R.id.camera);
               if (cameraView != null) {
                  cameraView.toggleFacing();
               }

               this.cameraFlipped = true;
            }
         }

      } else {
         Intrinsics.throwUninitializedPropertyAccessException("pickerActivityViewModel");
         throw null;
      }
   }

   /**
    * Sets the flash button background to match the view model's mode. Each of the three branches
    * casts the lookup without a null check.
    */
   private final void updateFlashIcon() {
      PickerViewModel viewModel = this.pickerViewModel;
      if (viewModel != null) {
         FlashMode flashMode = viewModel.getFlashMode();
         if (flashMode == FlashMode.OFF) {
            ((ImageView)this.findCachedView(R.id.button_flash)).setBackgroundResource(R.drawable.flash_off);
         } else if (flashMode == FlashMode.AUTO) {
            ((ImageView)this.findCachedView(R.id.button_flash)).setBackgroundResource(R.drawable.flash_auto);
         } else if (flashMode == FlashMode.ON) {
            ((ImageView)this.findCachedView(R.id.button_flash)).setBackgroundResource(R.drawable.flash_on);
         }

      } else {
         Intrinsics.throwUninitializedPropertyAccessException("pickerActivityViewModel");
         throw null;
      }
   }

   // Ignores capture clicks that come sooner than captureIntervalMs after the last accepted one.
   private final boolean canCapture() {
      long now = SystemClock.elapsedRealtime();
      // Example with the 1500 ms interval: a tap at 10000 is accepted, a tap at 11000 is rejected
      // (gap 1000), and a tap at 11600 is accepted (gap 1600).
      if (now - this.lastCaptureTime < this.captureIntervalMs) {
         return false;
      } else {
         this.lastCaptureTime = SystemClock.elapsedRealtime();
         return true;
      }
   }

   @Override
   public void onPause() {
      Log.d("CameraState", "onPause: " + this.cameraFlipped);
      super.onPause();
   }

   public final void setCameraFlipped(boolean cameraFlipped) {
      this.cameraFlipped = cameraFlipped;
   }

   /**
    * Used by the listener callbacks. Like the private methods, it throws if called before onCreate
    * has assigned the view model.
    */
   public final PickerViewModel getPickerViewModel() {
      PickerViewModel viewModel = this.pickerViewModel;
      if (viewModel != null) {
         return viewModel;
      } else {
         Intrinsics.throwUninitializedPropertyAccessException("pickerActivityViewModel");
         throw null;
      }
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // The provider is keyed on the activity, so this fragment and PreviewFragmentKot receive the
      // same PickerViewModel instance. That instance carries flash mode, facing and the captured
      // image between the two screens.
      PickerViewModel viewModel = (new ViewModelProvider(this.requireActivity())).get(PickerViewModel.class);
      this.pickerViewModel = viewModel;
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // The view is also kept in rootView, but findCachedView looks views up through getView()
      // instead.
      return this.rootView = inflater.inflate(R.layout.fragment_picker_camera, container, false);
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      // findNavController walks up from this view to its NavHost, so this must run after the view
      // is attached to one.
      NavController controller = Navigation.findNavController(view);
      this.navController = controller;
      // Listeners are attached here, not in onCreateView, because findCachedView needs
      // getView(), which is set only after onCreateView returns.
      this.setupClickListeners();
      Log.d("cameraTest", "oncreateview");
      CameraView cameraView = (CameraView)this.findCachedView(R.id.camera);
      if (cameraView != null) {
         cameraView.addCameraListener(new CameraListener() {
            @Override
            public void onCameraOpened(CameraOptions options) {
               Log.d("cameraTest", "opencamera " + CameraFragmentKot.this.findCachedView(R.id.camera));
               // An empty collection means the camera reports no flash support; the flash button
               // is then hidden.
               Collection<Flash> supportedFlash = options.getSupportedFlash();
               if (supportedFlash.size() > 0) {
                  ImageView flashButton = (ImageView)CameraFragmentKot.this.findCachedView(R.id.button_flash);
                  if (flashButton != null) {
                     flashButton.setVisibility(View.VISIBLE);
                  }

                  CameraView openedCamera = (CameraView)CameraFragmentKot.this.findCachedView(R.id.camera);
                  if (openedCamera != null) {
                     // Flash is set to ON and then immediately overwritten by resetFlash with the
                     // stored mode. For example, a stored OFF ends as OFF.
                     openedCamera.setFlash(Flash.ON);
                  }

                  CameraFragmentKot.this.resetFlash();
               } else {
                  ImageView flashButton = (ImageView)CameraFragmentKot.this.findCachedView(R.id.button_flash);
                  flashButton.setVisibility(View.GONE);
               }

               // Runs whether or not flash is supported, after the flash setup.
               CameraFragmentKot.this.checkCameraFacing();
            }

            @Override
            public void onPictureTaken(PictureResult result) {
               super.onPictureTaken(result);
               // getData() holds the encoded JPEG bytes of the captured picture.
               CameraFragmentKot.this.processJpeg(result.getData());
            }
         });
      }

      cameraView = (CameraView)this.findCachedView(R.id.camera);
      if (cameraView != null) {
         // Binds the camera to the view's lifecycle, not the fragment's, so it opens and closes
         // together with this view.
         cameraView.setLifecycleOwner(this.getViewLifecycleOwner());
      }

   }

   private final void processJpeg(byte[] jpeg) {
      Log.d("kotosizenowq", "" + jpeg.length);
      // No Camera instance is involved with CameraView, so null is passed for that parameter.
      this.decodeCapturedJpeg(jpeg, null);
   }

   /**
    * Decodes the JPEG asynchronously. The callback copies the result, publishes it and then
    * navigates.
    */
   private final void decodeCapturedJpeg(byte[] jpeg, Camera camera) {
      BitmapCallback decodeCallback = new BitmapCallback() {
         @Override
         public final void onBitmapReady(Bitmap bitmap) {
            // Makes a mutable ARGB_8888 bitmap of the same size and draws the decoded one onto it
            // with an identity matrix. The view model therefore holds this copy, not the decoder's
            // bitmap.
            Bitmap copy = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            (new Canvas(copy)).drawBitmap(bitmap, new Matrix(), null);
            // The value is published before navigating. The preview screen's observer then
            // receives it as the current LiveData value as soon as it starts observing.
            CameraFragmentKot.this.getPickerViewModel().getCapturedImage().setValue(copy);
            CameraFragmentKot.this.navigateToPreview(copy);
         }
      };
      // Passes 3000 as both the maximum width and maximum height for the decode.
      CameraUtils.decodeBitmap(jpeg, 3000, 3000, decodeCallback);
   }

   private final void navigateToPreview(Bitmap bitmap) {
      NavDirections directions = PhotoDirections.INSTANCE.toPreview();

      try {
         NavController controller = this.navController;
         if (controller != null) {
            controller.navigate(directions);
         } else {
            Intrinsics.throwUninitializedPropertyAccessException("navController");
            throw null;
         }
      } catch (IllegalArgumentException e) {
         Context context = this.getContext();
         if (context != null) {
            Toast.makeText(context, "Error : can not take photo", Toast.LENGTH_LONG).show();
         }
      }

      Log.d("workerthread", " commited");
   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      // Drops cached views of the destroyed hierarchy, so a recreated view is looked up fresh.
      this.clearViewCache();
   }

   // Looks up views once and caches them until the view is destroyed.
   public View findCachedView(int id) {
      // A null from findViewById is stored too, but get then returns null again, so that id is
      // simply looked up again on the next call.
      if (this.viewCache == null) {
         this.viewCache = new HashMap();
      }

      View view = (View)this.viewCache.get(id);
      if (view == null) {
         View root = this.getView();
         // Before onCreateView returns, or after the view is destroyed, there is no root; nothing
         // is cached and null is returned.
         if (root == null) {
            return null;
         }

         view = root.findViewById(id);
         this.viewCache.put(id, view);
      }

      return view;
   }

   @Override
   public void onPreviewFrame(byte[] data, Camera camera) {
   }

   public void clearViewCache() {
      HashMap cache = this.viewCache;
      if (cache != null) {
         cache.clear();
      }

   }
}
