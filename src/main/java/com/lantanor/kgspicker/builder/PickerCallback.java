/*
 * Callback interface that receives the list of selected image strings and is itself serializable.
 */
package com.lantanor.kgspicker.builder;

import androidx.annotation.Keep;

import java.io.Serializable;
import java.util.ArrayList;

@Keep
 public interface PickerCallback extends Serializable {
    void OnImagesSelected(ArrayList<String> images);
}
