package com.lantanor.kgspicker.ui;

import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.lantanor.kgspicker.camera.activity.PickerGalleryFragment;

import java.util.ArrayList;

import lib.picker.core.Ids;
import lib.picker.core.Layouts;
import lib.picker.core.PickerChecks;
import lib.picker.core.Styles;
import lib.picker.core.config.PickerConfig;
import lib.picker.session.PickerSession;

import org.greenrobot.eventbus.EventBus;

public final class PickerActivity extends AppCompatActivity {
    public void onBackPressed() {
        super.onBackPressed();
    }

    public void finish() {
        super.finish();
    }

    protected void onResume() {
        super.onResume();
    }

    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it applies to the window and to views inflated
        // afterwards.
        setTheme(Styles.PickerTheme);
        super.onCreate(savedInstanceState);
        // finish() does not end onCreate. The layout and fragment below are still set up before
        // the activity closes.
        if (savedInstanceState != null) {
            this.finish();
        }

        this.setContentView(Layouts.activity_picker);
        if (PickerChecks.canStart(this)) {
            // Config comes from the shared PickerSession rather than from PickerConfigProvider.
            PickerConfig config = PickerSession.Companion.getInstance().getConfig();
            PickerFragment.Companion companion = PickerFragment.Companion;
            PickerFragment pickerFragment = companion.newInstance(config.getToolbar(),config.getCrop(),config.getImageCompression(),config.getDisplayYearDigit(),config.isGalleryMode(),config.getCustomBatchSize(),config.getDisplayShareMenu());
            if (!config.isGalleryMode()) {
                // Picked paths are only logged. No result is set and the activity stays open.
                pickerFragment.setCallback(new PickerCallback() {
                    @Override
                    public void onImagesPicked(ArrayList<String> imagePaths) {
                        Log.d("path: ", ""+imagePaths);
                    }

                });
                FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
                transaction.b(Ids.rootContainerView, pickerFragment, pickerFragment.N());
                transaction.b();

            } else {

                PickerGalleryFragment pickerGalleryFragment = PickerGalleryFragment.newInstance(Ids.rootContainerView);

                // Gallery picks and cancellation are both ignored here.
                pickerGalleryFragment.setCallback(new PickerGalleryFragment.PickerGalleryCallback() {
                    @Override
                    public void onImagesPicked(ArrayList<String> imagePaths) {

                    }

                    @Override
                    public void onPickerCancelled() {

                    }
                });
                FragmentTransaction galleryTransaction = this.getSupportFragmentManager().beginTransaction();
                galleryTransaction.a(Ids.rootContainerView, pickerGalleryFragment);
                galleryTransaction.b();

            }



        } else {
            this.finish();
        }
    }

}
