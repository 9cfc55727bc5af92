/*
 * Preview fragment that shows the captured Bitmap and reports the user's choice through
 * EditorCallback. newInstance sets the Bitmap and callback directly on the instance rather than in
 * arguments, so a fragment that the system re-creates has neither. The saved file path arrives
 * separately through setSavedImagePath, and until it does, "use" does nothing.
 */
package com.lantanor.kgspicker.camera.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.seldarel.dazzcam.R;

/**
 * Shows a captured photo over the camera: "use" confirms the saved file once it is written,
 * "retake" and close go back to the camera.
 */
public class EditorFragment extends Fragment {

    public interface EditorCallback {
        void onEditorClosed();

        void onImageConfirmed(String path);
    }

    private Bitmap image;
    private EditorCallback callback;
    /**
     * Marked volatile so that a path written on a background thread is seen by the click handler
     * on the main thread.
     */
    private volatile String savedImagePath;

    public static EditorFragment newInstance(String title, Bitmap image, int facingMode, EditorCallback callback) {
        EditorFragment fragment = new EditorFragment();
        fragment.image = image;
        fragment.callback = callback;
        return fragment;
    }

    /** The saved photo's path; it may arrive from a background thread. */
    public void setSavedImagePath(String savedImagePath) {
        this.savedImagePath = savedImagePath;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_picker_preview, container, false);
        ((ImageView) view.findViewById(R.id.image_preview)).setImageBitmap(image);
        view.findViewById(R.id.tv_use).setOnClickListener(v -> {
            // A tap before the file is written is ignored rather than queued, so the user has to
            // tap again.
            if (savedImagePath != null) {
                callback.onImageConfirmed(savedImagePath);
            }
        });
        View.OnClickListener close = v -> {
            callback.onEditorClosed();
            // Retake and close share this handler: both notify the callback first and then pop
            // this fragment off the back stack.
            getParentFragmentManager().popBackStack();
        };
        view.findViewById(R.id.tv_retake).setOnClickListener(close);
        view.findViewById(R.id.button_close).setOnClickListener(close);
        return view;
    }
}
