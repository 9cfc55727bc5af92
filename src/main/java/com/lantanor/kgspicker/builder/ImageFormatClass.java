/*
 * Defines an image picker format whose only concrete form is the serializable Default, which is
 * built through a marker constructor that delegates to the private one.
 */
package com.lantanor.kgspicker.builder;

import androidx.annotation.Keep;

import kotlin.jvm.internal.DefaultConstructorMarker;

import format.PickerFormat;

import java.io.Serializable;

@Keep
 public abstract class ImageFormatClass implements PickerFormat {
    public static final class Default extends ImageFormatClass implements Serializable {
        public Default() {
            super(null);
        }
    }

    private ImageFormatClass() {
    }

    public ImageFormatClass(DefaultConstructorMarker marker) {
        this();
    }
}
