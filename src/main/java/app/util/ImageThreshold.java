/*
 * Splits pixel arrays by red-channel brightness and stretches their contrast, working on ARGB int
 * arrays in row-major order. Arrays come from getPixelArray. findRedRange supplies the bounds that
 * stretchContrast needs. keepBright and keepDark split pixels at one shared threshold and build
 * new bitmaps from the kept pixels.
 */
package app.util;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;


public class ImageThreshold {

    /**
     * Red 125 or above (125/255 is about 0.4902) counts as bright, and 124 or below as dark.
     */
    static float threshold = 0.49f;

    public static Bitmap keepBright(final int[] pix,int width, int height, Bitmap.Config config) {
        int[] pixFilteredDim = new int[pix.length];

        for (int i = 0; i < pix.length; i++) {
            // Only the red channel is tested, which equals brightness for grey pixels.
            float redValue = (float) Color.red(pix[i]) / 255.0f;

            if (redValue > threshold) {
                pixFilteredDim[i] = pix[i];
            } else {
                // Pixels that are not kept become fully transparent.
                pixFilteredDim[i] = Color.argb(0, 0, 0, 0);
            }
        }
        Bitmap keepDarkBitmap =  Bitmap.createBitmap(width, height, config);
        // setPixels takes the ARGB ints that getPixels gives, whatever the config stores.
        keepDarkBitmap.setPixels(pixFilteredDim, 0, width, 0, 0, width, height);
        return keepDarkBitmap;
    }

    public static Bitmap keepDark(final int[] pix, int width, int height, Bitmap.Config config) {

        int[] pixFilteredDim = new int[pix.length];

        for (int i = 0; i < pix.length; i++) {
            float redValue = (float) Color.red(pix[i]) / 255.0f;

            if (redValue <= threshold) {
                pixFilteredDim[i] = pix[i];
            } else {
                pixFilteredDim[i] = Color.argb(0, 0, 0, 0);
            }
        }

        Bitmap keepDarkBitmap =  Bitmap.createBitmap(width, height, config);
        keepDarkBitmap.setPixels(pixFilteredDim, 0, width, 0, 0, width, height);

        return keepDarkBitmap;
    }

    // x holds the maximum red value, y the minimum
    public static Point findRedRange(final int[] pix) {
        // Starts at the opposite extremes, so an empty array yields x = 0 and y = 255.
        int maxRed = 0, minRed = 255;
        for (int i = 0; i < pix.length; i++) {
            maxRed = Math.max(Color.red(pix[i]), maxRed );
            minRed = Math.min(Color.red(pix[i]), minRed );
        }

        Point redRange = new Point();
        redRange.x = maxRed;
        redRange.y = minRed;

        return redRange;

    }


    // Maps the red channel from [minRed, maxRed] onto an opaque grey in [0, 255]
    public static int[] stretchContrast(final int[] pix, int maxRed, int minRed) {

        // Overwrites the caller's array in place and returns that same array.
        for (int i = 0; i < pix.length; i++) {
            int colorValue = Color.red(pix[i]);

            // With min 50 and max 200, red 125 maps to 0.5 and then 127. When max equals min,
            // every pixel gives 0/0, which is NaN and casts to 0, so the image turns black.
            float colorThresholdMap = (float)(colorValue - minRed)/(float)(maxRed - minRed);
            colorValue = (int) (colorThresholdMap * 255.0f);
            pix[i] = Color.argb(0xff, colorValue, colorValue,colorValue);
        }

        return pix;
    }

    public static int[] getPixelArray(Bitmap bitmap){
        int[] pix = new int[bitmap.getHeight()*bitmap.getWidth()];
        bitmap.getPixels(pix, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return pix;
    }

}
