/*
 * Checks rules that need no running preview: PreviewActivity's decode sample size, the red-channel
 * contrast stretch with its dark and bright masks, the video size fitting, and when the rating
 * dialog may appear. Each test feeds fixed numbers and asserts exact results, so any change in
 * rounding or thresholds shows up here.
 */
package com.seldarel.dazzcam.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;

import com.seldarel.dazzcam.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.rating.RatingDialog;
import app.util.ImageThreshold;
import app.util.ProportionUtils;

@RunWith(RobolectricTestRunner.class)
public class PreviewRulesTest {

    /**
     * Sets only the out sizes, as a bounds-only decode would leave them.
     */
    private static BitmapFactory.Options bounds(int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = width;
        options.outHeight = height;
        return options;
    }

    @Test
    public void sampleSizeIsTheLargestPowerOfTwoThatKeepsBothSidesAtTheRequest() {
        // Created with new and no lifecycle; only the sample size method is called on it.
        PreviewActivity preview = new PreviewActivity();
        // At 4, 4000 × 3000 becomes 1000 × 750, both at least 600; 8 would give 500 × 375.
        assertEquals(4, preview.calculateInSampleSize(bounds(4000, 3000), 600, 600));
        // 1200 × 800 halved is 600 × 400, and 400 falls below the request, so the size is not
        // reduced.
        assertEquals(1, preview.calculateInSampleSize(bounds(1200, 800), 600, 600));
        assertEquals(1, preview.calculateInSampleSize(bounds(500, 400), 600, 600));
    }

    @Test
    public void masksSplitThePixelsAtTheThresholdAfterTheContrastStretch() {
        int[] pix = {Color.rgb(50, 0, 0), Color.rgb(150, 9, 9), Color.rgb(250, 0, 0)};
        // x holds the largest red and y the smallest, 250 and 50 here; green and blue do not
        // affect the range.
        Point range = ImageThreshold.findRedRange(pix);
        assertEquals(new Point(250, 50), range);

        // Reds are mapped onto 0 to 255 as grey: 150 sits 100 into the 200-wide range, which is
        // 127.5 and lands at 127.
        int[] grey = ImageThreshold.stretchContrast(pix, range.x, range.y);
        assertArrayEquals(new int[]{Color.rgb(0, 0, 0), Color.rgb(127, 127, 127), Color.rgb(255, 255, 255)}, grey);

        // 124 and 125 lie on either side of the threshold.
        int[] edge = {Color.rgb(124, 124, 124), Color.rgb(125, 125, 125)};
        Bitmap dark = ImageThreshold.keepDark(edge, 2, 1, Bitmap.Config.ARGB_8888);
        Bitmap bright = ImageThreshold.keepBright(edge, 2, 1, Bitmap.Config.ARGB_8888);
        // Alpha 255 keeps a pixel and 0 clears it: the dark mask keeps 124 and drops 125, and the
        // bright mask does the reverse.
        assertEquals(0, Color.alpha(dark.getPixel(1, 0)));
        assertEquals(255, Color.alpha(dark.getPixel(0, 0)));
        assertEquals(0, Color.alpha(bright.getPixel(0, 0)));
        assertEquals(255, Color.alpha(bright.getPixel(1, 0)));
    }

    @Test
    public void videoSizeKeepsTheAspectWithinTheArea() {
        // adjustVideoSize's calls for a 1080 x 1030 area
        assertEquals(686, ProportionUtils.chooseIfNotBelow(600, 400, 1030, 1080));
        // In numbers, 686 is 1030 × 400 / 600 rounded down, and 720 below is 1080 × 400 / 600.
        assertEquals(1030, ProportionUtils.chooseIfNotExceeded(600, 400, 1030, 1080));
        assertEquals(1080, ProportionUtils.chooseIfNotBelow(400, 600, 1030, 1080));
        assertEquals(720, ProportionUtils.chooseIfNotExceeded(400, 600, 1030, 1080));
    }

    @Test
    public void ratingShowsOnceAfterALaunchUntilTheNextLaunchAndNeverOnceRated() {
        // The dialog is given a themed, set-up activity as its context.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        RatingDialog rating = new RatingDialog();
        rating.setContext(activity);

        rating.showRatingDialogIfNeeded();
        assertNull("no launch counted yet", ShadowDialog.getLatestDialog());

        RatingDialog.incrementLaunchCount();
        rating.showRatingDialogIfNeeded();
        assertNotNull(ShadowDialog.getLatestDialog());
        // After a dialog has been shown, isFileSaved reports true.
        assertTrue(RatingDialog.isFileSaved());
        // Clears the recorded dialogs, so the null check below sees only what the next call shows.
        ShadowDialog.reset();
        rating.showRatingDialogIfNeeded();
        assertNull("once per save", ShadowDialog.getLatestDialog());

        // With the saved flag cleared, only the rated mark can be what keeps the dialog away.
        RatingDialog.clearFileSaved();
        RatingDialog.markRated();
        rating.showRatingDialogIfNeeded();
        assertNull("never once rated", ShadowDialog.getLatestDialog());
    }
}
