/*
 * Shows a just-captured photo and lets the user confirm it, go back or close the flow. It gets an
 * activity-scoped PickerViewModel in onCreate, then in onViewCreated wires the buttons and
 * observes the captured bitmap. Each bitmap is drawn into the preview once the ImageView has been
 * laid out, and is saved to the gallery on a worker thread, which fills in imagePath. Confirming
 * checks that the saved file exists, publishes its path as the selected images and pops the
 * navigation back stack.
 */
package com.lantanor.kgspicker.ImagePicker.camera.activity;

import android.graphics.Bitmap;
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

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.seldarel.dazzcam.R;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import viewmodel.PickerViewModel;

import utils.GalleryUtils;
import utils.ThreadUtils;

import app.picker2.DebouncedClickListener;

public final class PreviewFragmentKot extends Fragment {
    /**
     * Views looked up by resource id; emptied in onDestroyView so a recreated view never receives
     * views from the destroyed one.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<Integer, View>();
    public PickerViewModel pickerActivityViewModel;
    /**
     * Latest captured bitmap, kept so the layout listener in loadImageWithGlide can load it after
     * the view has been measured.
     */
    private Bitmap bitmap;
    /**
     * Assigned on the background thread in onViewCreated; it stays null until that save finishes,
     * and openExternalImage does nothing while it is null or empty.
     */
    private String imagePath;

    public void clearViewCache() {
        this.viewCache.clear();
    }

    /**
     * Returns a cached view when present; otherwise searches the fragment's root view and caches
     * only a non-null result, so a miss is retried on the next call. Returns null when there is no
     * root view or the id is not in it.
     */
    public View findViewCached(int viewId) {
        Map<Integer, View> map = this.viewCache;
        View view = map.get(Integer.valueOf(viewId));
        if (view == null && (view = getView()) != null && (view = view.findViewById(viewId)) != null) {
            map.put(Integer.valueOf(viewId), view);
        }
        return view;
    }

    /**
     * Each listener is attached only if its view exists in the inflated layout. Back text defers
     * to the activity's back handling, confirm goes to openExternalImage, and close pops the back
     * stack up to and including close_destination.
     */
    private void initClickListeners() {
        TextView textView = (TextView) this.findViewCached(R.id.back_text);
        if (textView != null) {
            textView.setOnClickListener(v -> PreviewFragmentKot.this.requireActivity().onBackPressed());
        }

        TextView confirmText = (TextView) this.findViewCached(R.id.confirm_text);
        if (confirmText != null) {
            confirmText.setOnClickListener( v -> this.openExternalImage());
        }

        Button closeButton = (Button) this.findViewCached(R.id.close_button);
        if (closeButton != null) {
            closeButton.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    View view = PreviewFragmentKot.this.getView();
                    NavController navController = null;
                    if (view != null) {
                        navController = Navigation.findNavController(view);
                    }
                    if (navController != null) {
                        navController.popBackStack(R.id.close_destination,true);
                    }
                }

            });
        }


    }

    /**
     * If the saved file is missing, pops back to return_destination but keeps it (inclusive false)
     * and shows a toast. Otherwise it publishes a one-element list holding the path and pops
     * return_destination as well (inclusive true).
     */
    private void openExternalImage() {
        if (imagePath != null) {
            if(!(imagePath.length() == 0)) {
           if(!isImageFileExists(imagePath)){
               View view = getView();
               NavController navController = null;
               if (view != null) {
                   navController = Navigation.findNavController(view);
               }
               if (navController != null) {
                   navController.popBackStack(R.id.return_destination,false);
               }

               Toast.makeText(this.getContext(),"Image Is Not Found in Gallery", Toast.LENGTH_LONG).show();

           } else {
               ArrayList<String> mutableSet =new ArrayList<>();
               mutableSet.add(imagePath);
               // setValue must run on the main thread; this is reached only from the confirm click
               // listener.
               getPickerActivityViewModel().getSelectedImages().setValue(mutableSet);

               View view = getView();
               NavController navController = null;
               if (view != null) {
                   navController = Navigation.findNavController(view);
               }
               if (navController != null) {
                   navController.popBackStack(R.id.return_destination,true);
               }
           }

            }

        }
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Scoped to the activity, so the captured image and selected images are shared with other
        // fragments of the same activity.
        PickerViewModel viewModel = new ViewModelProvider(requireActivity()).get(PickerViewModel.class);
        setPickerActivityViewModel(viewModel);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_preview, container, false);

    }



    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache(); // Cleanup resources
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initClickListeners();

        PickerViewModel viewModel = getPickerActivityViewModel();


        // The observer is tied to the view lifecycle and stops at onDestroyView. Each emitted
        // bitmap is shown at once, then written to the gallery off the main thread, where
        // imagePath gets the saved path.
        viewModel.getCapturedImage().observe(getViewLifecycleOwner(), (Observer<Bitmap>) bitmap -> {
            this.bitmap = bitmap;
            loadImageWithGlide();
            ThreadUtils.runInBackground(() -> {
                Log.d("workerthread"," worker");

                imagePath = GalleryUtils.saveBitmap(bitmap, getActivity());
                GalleryUtils.addToGallery(getActivity(), imagePath);
            });
        });


    }

    public final boolean isImageFileExists(String mExternalImagePath) {
        File file = new File(mExternalImagePath);
        return file.exists();
    }

    /**
     * Throws until onCreate has stored the view model, so nothing may call it before onCreate.
     */
    public final PickerViewModel getPickerActivityViewModel() {
        PickerViewModel viewModel = this.pickerActivityViewModel;
        if (viewModel != null) return viewModel;
        throw new IllegalStateException("pickerActivityViewModel has not been initialized");
    }

    public final void setPickerActivityViewModel(PickerViewModel value) {
        this.pickerActivityViewModel = value;
    }

    /**
     * Defers the Glide load to the next global layout, when the ImageView has a measured size;
     * override then requests exactly that size, e.g. a 1080x1440 view gets a 1080x1440 load. The
     * listener removes itself after its first call, so each bitmap triggers one load.
     */
    private void loadImageWithGlide() {
        ((ImageView) this.findViewCached(R.id.preview_image)).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Log.d("rationneed", ((ImageView) PreviewFragmentKot.this.findViewCached(R.id.preview_image)).getWidth()+" "+((ImageView) PreviewFragmentKot.this.findViewCached(R.id.preview_image)).getHeight());

                Glide.with(PreviewFragmentKot.this)
                        .applyDefaultRequestOptions(new RequestOptions().override(
                                ((ImageView) PreviewFragmentKot.this.findViewCached(R.id.preview_image)).getWidth(),
                                ((ImageView) PreviewFragmentKot.this.findViewCached(R.id.preview_image)).getHeight()))
                        .load(PreviewFragmentKot.this.bitmap)
                        .into((ImageView) PreviewFragmentKot.this.findViewCached(R.id.preview_image));

                // Remove the listener to avoid repeated calls
                ((ImageView) PreviewFragmentKot.this.findViewCached(R.id.preview_image)).getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

}
