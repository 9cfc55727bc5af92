/*
 * Writes a bitmap as a quality-95 JPEG, named from the current time, into an album under Pictures
 * and returns a file path for it. On Android Q and later it inserts a MediaStore row with a
 * relative path, streams into the returned URI and turns that URI into a path through FileStorage.
 * Earlier versions write straight into the public Pictures directory. Any IO or runtime failure is
 * logged and returns null. addToGallery then has FileStorage scan the saved path.
 */
package utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import app.util.FileStorage;

/**
 * Saves a captured photo to the gallery (Pictures/DazzCam) and returns its file path, or null when
 * it could not be written.
 */
public final class GalleryUtils {

    private static final String TAG = "GalleryUtils";
    private static final String ALBUM = "DazzCam";

    private GalleryUtils() {
    }

    public static String saveBitmap(Bitmap bitmap, Context context) {
        if (bitmap == null || context == null) {
            return null;
        }
        // A clock reading of 1234 ms gives IMG_1234.jpg; two saves in the same millisecond produce
        // the same name.
        String fileName = "IMG_" + System.currentTimeMillis() + ".jpg";
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentResolver resolver = context.getContentResolver();
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                // The relative path places the file in the album folder inside the shared Pictures
                // directory, the same place the older branch writes to.
                values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/" + ALBUM);
                Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                // insert returns null when the provider refuses the row, and then there is nothing
                // to write into.
                if (uri == null) {
                    return null;
                }
                try (OutputStream out = resolver.openOutputStream(uri)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
                }
                // Returns a file path rather than the URI, so callers get the same kind of value
                // on every Android version.
                return FileStorage.getRealPathFromUri(context, uri);
            }
            File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), ALBUM);
            // The result of mkdirs is not read. If the folder cannot be made, the FileOutputStream
            // below throws and the catch returns null.
            dir.mkdirs();
            File file = new File(dir, fileName);
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
            }
            return file.getAbsolutePath();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "Cannot save the photo", e);
            return null;
        }
    }

    public static void addToGallery(Context context, String path) {
        // Null arguments are dropped silently rather than passed on.
        if (context != null && path != null) {
            FileStorage.scanMediaFile(context, path);
        }
    }
}
