/*
 * Fluent builder that gathers image picker options and starts Picker2Activity with them. with()
 * and image() only create objects, and every option setter stores one value and returns the same
 * builder, so calls can be chained in any order. start() puts the callback into the process-wide
 * PickerCallbackHolder, because the Intent carries only option data: a PickerInfo under
 * "picker_info" and the format under "format".
 */
package com.lantanor.kgspicker.builder;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.lantanor.kgspicker.ImagePicker.ui.Picker2Activity;

import app.picker2.PickerCallbackHolder;

/**
 * Opens the image picker: PickerLauncher.with().image(), the options, then start(activity,
 * callback). Options left unset take the picker's own fallbacks.
 */
public final class PickerLauncher {

    private PickerLauncher() {
    }

    public static PickerLauncher with() {
        return new PickerLauncher();
    }

    public ImageBuilder image() {
        return new ImageBuilder();
    }

    public static final class ImageBuilder {
        private boolean isMultiple;
        /**
         * Fallbacks used when a setter is not called: three columns, the name "Picker", and the
         * default image format.
         */
        private int noOfColumn = 3;
        private float cornerRadius;
        private boolean shouldShowNativeAd;
        private String nativeAdsId;
        private String appName = "Picker";
        private int alertDialogTheme;
        private ImageFormatClass format = new ImageFormatClass.Default();

        private ImageBuilder() {
        }

        public ImageBuilder isMultiple(boolean isMultiple) {
            this.isMultiple = isMultiple;
            return this;
        }

        public ImageBuilder nativeAdsId(String nativeAdsId) {
            this.nativeAdsId = nativeAdsId;
            return this;
        }

        public ImageBuilder format(ImageFormatClass format) {
            this.format = format;
            return this;
        }

        public ImageBuilder cornerRadius(float cornerRadius) {
            this.cornerRadius = cornerRadius;
            return this;
        }

        public ImageBuilder noOfColumn(int noOfColumn) {
            this.noOfColumn = noOfColumn;
            return this;
        }

        public ImageBuilder appName(String appName) {
            this.appName = appName;
            return this;
        }

        public ImageBuilder shouldShowNativeAd(boolean shouldShowNativeAd) {
            this.shouldShowNativeAd = shouldShowNativeAd;
            return this;
        }

        public ImageBuilder alertDialogTheme(int alertDialogTheme) {
            this.alertDialogTheme = alertDialogTheme;
            return this;
        }

        /** Keeps the callback for the picker's result and opens the picker screen. */
        public void start(FragmentActivity activity, PickerCallback callback) {
            // The callback is stored before the activity starts, so it is already in place when
            // the picker reports a result.
            PickerCallbackHolder.INSTANCE.setPickerCallback(callback);
            // The literals 1, 1 and true are the same on every launch; no setter on this builder
            // reaches them.
            PickerInfo pickerInfo = new PickerInfo(isMultiple, noOfColumn, cornerRadius, shouldShowNativeAd,
                    nativeAdsId, appName, 1, 1, true, alertDialogTheme);
            Intent intent = new Intent(activity, Picker2Activity.class);
            intent.putExtra("picker_info", pickerInfo);
            intent.putExtra("format", format);
            activity.startActivity(intent);
        }
    }
}
