/*
 * Queries MediaStore for the DATA column of every external image, sorted by DATE_ADDED in
 * descending order, and collects the paths into a new list.
 */
package media

import android.content.Context
import android.provider.MediaStore
import com.lantanor.kgspicker.builder.ImageFormatClass

/**
 * The gallery's images as file paths, newest first: the image twin of video.VideoScanner.
 */
object ImageScanner {

    @JvmStatic
    fun loadImages(context: Context, format: ImageFormatClass): ArrayList<String> {
        val paths = ArrayList<String>()
        val projection = arrayOf(MediaStore.Images.Media.DATA)
        // A null cursor yields an empty list, and use closes the cursor even if reading throws.
        context.contentResolver.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null,
            MediaStore.Images.Media.DATE_ADDED + " DESC"
        )?.use { cursor ->
            val dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
            while (cursor.moveToNext()) {
                // Rows whose path is null are skipped rather than added.
                cursor.getString(dataColumn)?.let { paths.add(it) }
            }
        }
        return paths
    }
}
