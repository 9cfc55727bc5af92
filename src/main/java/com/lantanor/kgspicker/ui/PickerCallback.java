/*
 * The interface has a single method, so a lambda can serve as the callback.
 */
package com.lantanor.kgspicker.ui;

import java.util.ArrayList;

/**
 * Receives the paths picked on a PickerFragment that a host shows without a nav graph.
 */
public interface PickerCallback {
    void onImagesPicked(ArrayList<String> imagePaths);
}
