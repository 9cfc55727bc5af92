/*
 * Starts a preload for the path, then reads the loader's shared map for that path.
 */
package picker.lib.common.media.store;

import app.picker2.ImageLoader;
import app.preload.ImagePreloader;

/**
 * Whether the picker can show an image file: the program's preloader has not marked it failed.
 */
public final class ImageRepository {

    private ImageRepository() {
    }

    public static boolean isSupported(String path) {
        ImagePreloader.preload(path);
        // Only TRUE counts as failed, so a missing entry or FALSE returns true and a path that is
        // still loading passes.
        return !Boolean.TRUE.equals(ImageLoader.getLoadedUrls().get(path));
    }
}
