package picker.lib.common.media.store;

import android.graphics.BitmapFactory;

/**
 * Whether the picker can show an image file: its header decodes to a size.
 */
public final class ImageRepository {

    private ImageRepository() {
    }

    public static boolean isSupported(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options.outWidth > 0 && options.outHeight > 0;
    }
}
