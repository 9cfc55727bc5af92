/*
 * Shows the captured photo and handles retake, use and close. On view creation it observes the
 * shared view model's captured-image value. Each delivered bitmap is stored, drawn into the
 * preview once that view has been laid out, and then saved to the gallery on a background thread
 * that fills imagePath. The Use button acts only once imagePath is set and the file exists: it
 * publishes a one-element path list through the view model and pops back to return_destination.
 */
package com.lantanor.kgspicker.camera.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.ComponentActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;

import com.seldarel.dazzcam.R;

import app.picker2.DebouncedClickListener;
import utils.GalleryUtils;
import utils.ThreadUtils;
import viewmodel.PickerViewModel;

import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shows the captured photo and processes and saves it in the background. A chosen path goes back
 * to the picker through the shared PickerViewModel.
 */
public final class PreviewFragmentKot extends Fragment {
   /**
    * Maps view ids to looked-up views. It is created lazily and emptied in onDestroyView so no
    * view of a destroyed hierarchy is returned.
    */
   private HashMap viewCache;
   /**
    * Assigned in onCreate from the activity-scoped provider, so it is the same instance the camera
    * screen writes to.
    */
   public PickerViewModel pickerViewModel;
   /**
    * Assigned by the observer on the main thread.
    */
   private Bitmap previewBitmap;
   /**
    * Set by the background save; read by validateAndOpenPicker. A null or empty value makes the Use
    * button do nothing.
    */
   private String imagePath;

   // Looks up views once and caches them until the view is destroyed.
   public View findCachedView(int id) {
      // A null from findViewById is stored too, but get then returns null, so that id is looked up
      // again on the next call.
      if (this.viewCache == null) {
         this.viewCache = new HashMap();
      }

      View view = (View)this.viewCache.get(id);
      if (view == null) {
         View root = this.getView();
         // With no view yet, or after it is destroyed, null is returned and nothing is cached.
         if (root == null) {
            return null;
         }

         view = root.findViewById(id);
         this.viewCache.put(id, view);
      }

      return view;
   }

   /**
    * Retake goes back one step through the activity's back handling. Close pops the back stack up
    * to close_destination.
    */
   private final void bindButtons() {
      TextView textView = (TextView)this.findCachedView(R.id.tv_retake);
      if (textView != null) {
         textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View clicked) {
               ComponentActivity activity = PreviewFragmentKot.this.requireActivity();
               Intrinsics.checkNotNull(activity);
               activity.onBackPressed();
            }
         });
      }

      textView = (TextView)this.findCachedView(R.id.tv_use);
      if (textView != null) {
         textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View clicked) {
               PreviewFragmentKot.this.validateAndOpenPicker();
            }
         });
      }

      Button closeButton = (Button)this.findCachedView(R.id.button_close);
      if (closeButton != null) {
         closeButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
               View root = PreviewFragmentKot.this.getView();
               NavController controller;
               if (root != null) {
                  controller = Navigation.findNavController(root);
               } else {
                  controller = null;
               }

               if (controller != null) {
                  // Inclusive pop: close_destination itself is removed along with everything above
                  // it.
                  controller.popBackStack(R.id.close_destination, true);
               }

            }
         });
      }

   }

   /**
    * Does nothing while imagePath is null or empty. This includes a tap made before the background
    * save has assigned it.
    */
   private final void validateAndOpenPicker() {
      CharSequence path = this.imagePath;
      if (path != null) {
         Intrinsics.checkNotNull(path);
         boolean isEmpty;
         if (path.length() == 0) {
            isEmpty = true;
         } else {
            isEmpty = false;
         }

         if (!isEmpty) {
            String currentPath = this.imagePath;
            Intrinsics.checkNotNull(currentPath);
            boolean exists = this.fileExists(currentPath);
            NavController controller = null;
            // If the saved file is gone, it pops back to return_destination and keeps that
            // destination (inclusive false), then shows a toast.
            if (!exists) {
               View root = this.getView();
               if (root != null) {
                  controller = Navigation.findNavController(root);
               }

               if (controller != null) {
                  controller.popBackStack(R.id.return_destination, false);
               }

               Toast.makeText(this.getContext(), "Image Is Not Found in Gallery", Toast.LENGTH_LONG).show();
               return;
            }

            ArrayList<String> paths = new ArrayList<>();
            currentPath = this.imagePath;
            Intrinsics.checkNotNull(currentPath);
            paths.add(currentPath);
            PickerViewModel viewModel = this.pickerViewModel;
            if (viewModel != null) {
               // The picker receives a list that always has exactly one path, the photo just
               // saved.
               viewModel.getSelectedImages().setValue(paths);
               View root = this.getView();
               if (root != null) {
                  controller = Navigation.findNavController(root);
               }

               if (controller != null) {
                  // Inclusive pop: unlike the missing-file branch, return_destination itself is
                  // removed as well.
                  controller.popBackStack(R.id.return_destination, true);
               }

               return;
            }

            // Reached only when the view model is null; the intrinsic throws
            // UninitializedPropertyAccessException.
            Intrinsics.throwUninitializedPropertyAccessException("pickerActivityViewModel");
            throw null;
         }
      }

   }

   /**
    * Waits for a global layout pass so the ImageView has real width and height. It then asks Glide
    * for an image sized to exactly those dimensions.
    */
   private final void loadPreviewImage() {
      ImageView preview = (ImageView)this.findCachedView(R.id.image_preview);
      Intrinsics.checkNotNull(preview);
      preview.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
         @Override
         public void onGlobalLayout() {
            ImageView imageView = (ImageView)PreviewFragmentKot.this.findCachedView(R.id.image_preview);
            Intrinsics.checkNotNull(imageView);
            int width = imageView.getWidth();
            imageView = (ImageView)PreviewFragmentKot.this.findCachedView(R.id.image_preview);
            Intrinsics.checkNotNull(imageView);
            Log.d("rationneed", width + " " + imageView.getHeight());
            RequestManager requestManager = Glide.with(PreviewFragmentKot.this);
            RequestOptions requestOptions = new RequestOptions();
            ImageView target = (ImageView)PreviewFragmentKot.this.findCachedView(R.id.image_preview);
            Intrinsics.checkNotNull(target);
            int targetWidth = target.getWidth();
            target = (ImageView)PreviewFragmentKot.this.findCachedView(R.id.image_preview);
            Intrinsics.checkNotNull(target);
            // Sets default options on the RequestManager that Glide.with ties to this fragment.
            // The load below picks up the override size.
            requestManager.applyDefaultRequestOptions(requestOptions.override(targetWidth, target.getHeight()));
            // Loads the previewBitmap current when layout fires, not when this listener was
            // registered.
            RequestBuilder<Drawable> requestBuilder = requestManager.load(PreviewFragmentKot.this.previewBitmap);
            target = (ImageView)PreviewFragmentKot.this.findCachedView(R.id.image_preview);
            Intrinsics.checkNotNull(target);
            requestBuilder.into(target);
            target = (ImageView)PreviewFragmentKot.this.findCachedView(R.id.image_preview);
            Intrinsics.checkNotNull(target);
            // Removing the listener makes each loadPreviewImage call draw once, instead of
            // reloading on every later layout pass.
            target.getViewTreeObserver().removeOnGlobalLayoutListener(this);
         }
      });
   }

   /**
    * Returns true when anything exists at the path, as reported by File.exists.
    */
   public final boolean fileExists(String mExternalImagePath) {
      File file = new File(mExternalImagePath);
      if (file.exists()) {
         return true;
      } else {
         return false;
      }
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      PickerViewModel viewModel = (new ViewModelProvider(this.requireActivity())).get(PickerViewModel.class);
      this.pickerViewModel = viewModel;
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View view = inflater.inflate(R.layout.fragment_picker_preview, container, false);
      return view;
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      // Buttons are bound before the observer is registered, so they are in place before any image
      // arrives.
      this.bindButtons();
      PickerViewModel viewModel = this.pickerViewModel;
      if (viewModel != null) {
         LiveData<Bitmap> liveData = viewModel.getCapturedImage();
         LifecycleOwner owner = this.getViewLifecycleOwner();
         // Observation is tied to the view lifecycle, so callbacks stop after onDestroyView.
         // LiveData hands the current value to a new observer, so the bitmap published by the
         // camera screen arrives here.
         liveData.observe(owner, new Observer<Bitmap>() {
            @Override
            public final void onChanged(Bitmap it) {
               // The bitmap is stored before loadPreviewImage so that the deferred layout callback
               // loads this image.
               PreviewFragmentKot.this.previewBitmap = it;
               PreviewFragmentKot.this.loadPreviewImage();
               // Saving runs off the main thread. Until it finishes, imagePath keeps its previous
               // value, which is null on the first photo, so Use does nothing until then.
               ThreadUtils.runInBackground(new Runnable() {
                  @Override
                  public final void run() {
                     Log.d("workerthread", " worker");
                     PreviewFragmentKot.this.imagePath = GalleryUtils.saveBitmap(it, PreviewFragmentKot.this.getActivity());
                     // Registers the path returned by saveBitmap with the gallery, after the save
                     // has completed on this same thread.
                     GalleryUtils.addToGallery(PreviewFragmentKot.this.getActivity(), PreviewFragmentKot.this.imagePath);
                  }
               });
            }
         });
      } else {
         Intrinsics.throwUninitializedPropertyAccessException("pickerActivityViewModel");
         throw null;
      }
   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      // Clears cached views so a recreated view hierarchy is looked up fresh.
      this.clearViewCache();
   }

   public void clearViewCache() {
      HashMap cache = this.viewCache;
      if (cache != null) {
         cache.clear();
      }

   }
}
