/*
 * Headless fragment that launches the system image picker and turns its result into file paths for
 * PickerGalleryCallback. onCreate starts the pick only when there is no saved state, so
 * re-creation after a configuration change does not open a second picker. setCallback has to be
 * called before the result arrives, otherwise the result is dropped. An empty path list is
 * reported as a cancel, whether it comes from a user cancel or from a result that carries no data.
 */
package com.lantanor.kgspicker.camera.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import app.util.FileStorage;

/**
 * Gallery mode of the config-driven pickers: opens the phone's gallery to pick images and hands
 * back their file paths, or reports a cancel.
 */
public class PickerGalleryFragment extends Fragment {

    public interface PickerGalleryCallback {
        void onImagesPicked(ArrayList<String> imagePaths);

        void onPickerCancelled();
    }

    /**
     * This request code ties the result in onActivityResult to this fragment's pick and no other.
     */
    private static final int REQUEST_PICK = 31;
    private PickerGalleryCallback callback;

    public static PickerGalleryFragment newInstance(int containerId) {
        return new PickerGalleryFragment();
    }

    public void setCallback(PickerGalleryCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                    .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            startActivityForResult(pick, REQUEST_PICK);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK || callback == null) {
            return;
        }
        ArrayList<String> paths = new ArrayList<>();
        if (resultCode == Activity.RESULT_OK && data != null) {
            ClipData clips = data.getClipData();
            // A pick of several images arrives as ClipData, while a single pick may arrive only
            // through getData(). ClipData is read first, and getData() is the fallback.
            if (clips != null) {
                for (int i = 0; i < clips.getItemCount(); i++) {
                    paths.add(FileStorage.getRealPathFromUri(requireContext(), clips.getItemAt(i).getUri()));
                }
            } else if (data.getData() != null) {
                Uri uri = data.getData();
                paths.add(FileStorage.getRealPathFromUri(requireContext(), uri));
            }
        }
        if (paths.isEmpty()) {
            callback.onPickerCancelled();
        } else {
            callback.onImagesPicked(paths);
        }
    }
}
