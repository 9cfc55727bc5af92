/*
 * Reads only the bounds, so no pixel memory is spent; a file that cannot be decoded leaves its
 * width or height non-positive, and only then is the path recorded.
 */
package app.preload

import android.graphics.BitmapFactory
import app.picker2.ImageLoader

/**
 * Reads an image's header before its cell loads it; an image that cannot be decoded is marked
 * failed in ImageLoader's map, so the picker refuses it.
 */
object ImagePreloader {

    @JvmStatic
    fun preload(path: String) {
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, options)
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            synchronized(ImageLoader.getLoadedUrls()) {
                ImageLoader.getLoadedUrls()[path] = true
            }
        }
    }
}
