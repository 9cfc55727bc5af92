// Stand-in for IndicatorSeekBar (com.warkiz.widget, not served by the registry): one progress
// report, 0 to 100.
package com.warkiz.widget;

public class SeekParams {
    public final float progressFloat;

    SeekParams(int progress) {
        // Always a whole number here.
        this.progressFloat = progress;
    }
}
