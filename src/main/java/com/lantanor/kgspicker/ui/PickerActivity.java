/*
 * Hosts the image picker using the config held by the PickerSession instance. The theme is applied
 * before creation and a NavController is attached to the root container. When PickerChecks passes,
 * gallery mode decides between a PickerFragment and a PickerGalleryFragment. Each hands picked
 * image paths to config.deliverResult, and cancelling or a failed check closes the activity.
 */
package com.lantanor.kgspicker.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.lantanor.kgspicker.camera.activity.PickerGalleryFragment;
import com.seldarel.dazzcam.R;

import java.util.ArrayList;

import lib.picker.core.PickerChecks;
import lib.picker.core.config.PickerConfig;
import lib.picker.session.PickerSession;

import org.greenrobot.eventbus.EventBus;

public final class PickerActivity extends AppCompatActivity {
    /**
     * These overrides add nothing beyond calling super.
     */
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
        // The theme is set before super.onCreate so it applies to the layout inflated below.
        setTheme(R.style.PickerTheme);
        super.onCreate(savedInstanceState);
        // Recreation from saved state closes the screen rather than restoring the picker.
        if (savedInstanceState != null) {
            this.finish();
        }

        this.setContentView(R.layout.activity_picker);
        // The picker fragment looks its NavController up from its container.
        Navigation.setViewNavController(findViewById(R.id.rootContainerView), new NavController(this));
        if (PickerChecks.canStart(this)) {
            // The config comes from the shared PickerSession instance and serves both the fragment
            // arguments and result delivery.
            PickerConfig config = PickerSession.Companion.getInstance().getConfig();
            PickerFragment.Companion companion = PickerFragment.Companion;
            PickerFragment pickerFragment = companion.newInstance(config.getToolbar(),config.getCrop(),config.getImageCompression(),config.getDisplayYearDigit(),config.isGalleryMode(),config.getCustomBatchSize(),config.getDisplayShareMenu());
            if (!config.isGalleryMode()) {
                pickerFragment.setCallback(new PickerCallback() {
                    @Override
                    public void onImagesPicked(ArrayList<String> imagePaths) {
                        try {
                            // Any exception while delivering is printed and ends the activity.
                            config.deliverResult(imagePaths, PickerActivity.this);
                        } catch (Exception e) {
                            e.printStackTrace();
                            finish();
                        }
                    }

                });
                FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
                // replace clears the container's current fragment, whereas the gallery branch adds
                // on top of it.
                transaction.replace(R.id.rootContainerView, pickerFragment, pickerFragment.getTag());
                transaction.commit();

            } else {

                PickerGalleryFragment pickerGalleryFragment = PickerGalleryFragment.newInstance(R.id.rootContainerView);

                pickerGalleryFragment.setCallback(new PickerGalleryFragment.PickerGalleryCallback() {
                    @Override
                    public void onImagesPicked(ArrayList<String> imagePaths) {
                        config.deliverResult(imagePaths, PickerActivity.this);
                    }

                    @Override
                    public void onPickerCancelled() {
                        // Cancelling in the gallery closes the activity without delivering a
                        // result.
                        finish();
                    }
                });
                FragmentTransaction galleryTransaction = this.getSupportFragmentManager().beginTransaction();
                galleryTransaction.add(R.id.rootContainerView, pickerGalleryFragment);
                galleryTransaction.commit();

            }



        } else {
            this.finish();
        }
    }

}
