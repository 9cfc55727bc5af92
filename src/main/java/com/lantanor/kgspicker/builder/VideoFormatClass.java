/*
 * Abstract video picker format; the public constructor takes a marker argument and only delegates
 * to the private one.
 */
package com.lantanor.kgspicker.builder;

import androidx.annotation.Keep;

import kotlin.jvm.internal.DefaultConstructorMarker;

import format.PickerFormat;

@Keep
public abstract class VideoFormatClass implements PickerFormat {

    private VideoFormatClass() {

    }

    public VideoFormatClass(DefaultConstructorMarker marker) {
        this();
    }
}
