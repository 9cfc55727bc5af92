/*
 * Reads the has-audio metadata key for a file path and compares it with "yes", so a missing key or
 * a null result gives false.
 */
package mediautils;

import android.content.Context;
import android.media.MediaMetadataRetriever;

/**
 * Whether a video file has an audio track.
 */
public final class AudioChecker {

    private AudioChecker() {
    }

    public static boolean hasAudio(Context context, String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return "yes".equals(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO));
        } catch (RuntimeException e) {
            return false;
        } finally {
            // release is guarded so that a failure while freeing cannot replace the answer already
            // chosen.
            try {
                retriever.release();
            } catch (Exception ignored) {
                // nothing more to free
            }
        }
    }
}
