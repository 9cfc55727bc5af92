/*
 * Hosts the image picker using the config from PickerConfigProvider. After the layout is set, a
 * NavController is attached to the root container. If PickerChecks passes and a config exists,
 * either a PickerFragment or a PickerGalleryFragment fills the container, depending on gallery
 * mode. Both hand picked paths to config.deliverResult; otherwise the activity closes without a
 * result.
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
import lib.picker.core.PickerConfigProvider;
import lib.picker.core.config.PickerConfig;

public class Picker2Activity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Recreation from saved state closes the screen rather than restoring the picker.
        if (savedInstanceState != null) {
            finish();
        }

        setContentView(R.layout.activity_picker);
        // The picker fragment looks its NavController up from its container.
        Navigation.setViewNavController(findViewById(R.id.rootContainerView), new NavController(this));

        // A failed check or a null config closes the activity without a result.
        if (PickerChecks.canStart(this)) {

            final PickerConfig config = PickerConfigProvider.getConfig();
            if (config != null) {

                // The config supplies every fragment argument, including the gallery-mode flag
                // tested below.
                PickerFragment pickerFragment = PickerFragment.Companion.newInstance(config.getToolbar(),config.getCrop(),config.getImageCompression(),config.getDisplayYearDigit(),config.isGalleryMode(),config.getCustomBatchSize(),config.getDisplayShareMenu());
                if (!config.isGalleryMode()) {


                    pickerFragment.setCallback( new PickerCallback() {
                        @Override
                        public void onImagesPicked(ArrayList<String> imagePaths) {
                            // Any exception from deliverResult is printed and ends the activity.
                            try {
                                config.deliverResult( imagePaths,Picker2Activity.this);
                            }catch (Exception e){
                                e.printStackTrace();
                                finish();
                            }

                        }

                    } );
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    // replace clears whatever the container already holds, whereas the gallery
                    // branch uses add.
                    transaction.replace(R.id.rootContainerView, pickerFragment, pickerFragment.getTag());
                    transaction.commit();

                }

                else{

                    PickerGalleryFragment pickerGalleryFragment = PickerGalleryFragment.newInstance(R.id.rootContainerView);
                    pickerGalleryFragment.setCallback(new PickerGalleryFragment.PickerGalleryCallback() {
                        @Override
                        public void onImagesPicked(ArrayList<String> imagePaths) {
                            config.deliverResult( imagePaths,Picker2Activity.this);
                        }

                        @Override
                        public void onPickerCancelled() {
                            // Cancelling in the gallery closes the activity without delivering
                            // anything.
                            finish();
                        }
                    });
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.add(R.id.rootContainerView, pickerGalleryFragment);
                    transaction.commit();
                }
            } else {
                finish();
            }
        } else {
            finish();
        }


    }

}
