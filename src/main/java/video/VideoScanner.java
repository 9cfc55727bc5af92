/*
 * Lists device videos from the MediaStore external video table whose duration is at least
 * Constants.minDuration, newest first, as VideoData entries. loadVideos walks the cursor and
 * formats each duration as minutes and seconds. It keeps a row only if the video's size fits the
 * limits in Constants and its path does not end in .flv. The size test reads the width and height
 * columns first and falls back to parsing the resolution text.
 */
package video;

import kotlin.io.CloseableKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.text.StringsKt;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.lantanor.kgspicker.builder.VideoFormatClass;

import config.Constants;


import java.util.ArrayList;
import java.util.List;
import java.util.Locale;



public final class VideoScanner {

    public static final VideoScanner.Companion Companion = new VideoScanner.Companion(null);

    public static final ArrayList<VideoData> loadVideos(Context context, VideoFormatClass format) {
        return Companion.loadVideos(context, format);
    }

    public static final class Companion {

        // The resolution column holds values such as "1920x1080".
        private final boolean isResolutionSupported(String ffResolution) {
            if (ffResolution == null) {
                return false;
            } else {
                // Any of the three separators splits the text, so "1920x1080" becomes "1920" and
                // "1080". Text with no separator yields one part, so reading the second part
                // throws, height stays null and the method returns false.
                List res = StringsKt.split(ffResolution, new String[]{"×", "x", "X"}, false, 0);
                Integer width = null;
                Integer height = null;
                try {
                    width = Integer.parseInt((String) res.get(0));
                    height = Integer.parseInt((String) res.get(1));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (width != null && height != null) {
                    int maxResolution = Math.max(Constants.maxWidth, Constants.maxHeight);
                    int minResolution = Math.min(Constants.maxWidth, Constants.maxHeight);
                    // The check does not depend on orientation: the longer side must be below the
                    // larger limit and the shorter side below the smaller one. So "1080x1920"
                    // gives the same answer as "1920x1080", and a side equal to its limit is
                    // rejected.
                    int videoWidth = Math.max(width, height);
                    int videoHeight = Math.min(width, height);
                    return videoWidth < maxResolution && videoHeight < minResolution;
                } else {
                    return false;
                }
            }
        }

        /**
         * Applies the same strict, orientation-independent limits; a null or non-numeric column
         * returns false.
         */
        private final boolean isSizeSupported(String ffWidth, String ffHeight) {
            if (ffWidth != null && ffHeight != null) {
                try {

                    int width = Integer.parseInt(ffWidth);
                    int height = Integer.parseInt(ffHeight);

                    int maxResolution = Math.max(Constants.maxWidth, Constants.maxHeight);
                    int minResolution = Math.min(Constants.maxWidth, Constants.maxHeight);

                    int videoWidth = Math.max(width, height);
                    int videoHeight = Math.min(width, height);

                    if ((videoWidth < maxResolution) && (videoHeight < minResolution)) {
                        return true;
                    }

                } catch (Exception e) {

                    e.printStackTrace();

                }

            }
            return false;
        }

        private final boolean isFlv(String url) {
            // The match is case-sensitive, so a path ending in ".FLV" is not treated as FLV.
            return StringsKt.endsWith(url, ".flv", false);
        }

        public final ArrayList<VideoData> loadVideos(Context context, VideoFormatClass format) {
            ArrayList<VideoData> videos = new ArrayList();
            Uri mediaStoreUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            String[] projection = new String[]{"_data", "duration", "resolution","width","height", "date_added", "mini_thumb_magic"};
            // Column order in the projection fixes the indices read below: 0 path, 1 duration, 2
            // resolution, 3 width, 4 height. The query itself drops rows below the minimum
            // duration and sorts newest first by date_added.
            Cursor cursor = context.getContentResolver().query(mediaStoreUri, projection, "duration>=" + Constants.minDuration, null, "date_added DESC");

            try {
                if (cursor != null) {
                    // An English locale keeps the formatted digits ASCII whatever the device
                    // locale is.
                    Locale locale = Locale.ENGLISH;

                    while (true) {

                        if (!cursor.moveToNext()) {

                            break;
                        }

                        String video = cursor.getString(0);
                        long duration = cursor.getLong(1);
                        String ffResolution = cursor.getString(2);

                        // Duration is in milliseconds: 125000 gives 125 seconds, shown as "02:05".
                        // Minutes are not capped, so 100 minutes show as "100".
                        String minutes = String.format(locale, "%02d", duration / 1000L / 60L);

                        String seconds = String.format(locale, "%02d", duration / 1000L % 60L);

                        String durationFormatted = minutes + ":" + seconds;

                        boolean isSizeSupported =isSizeSupported(cursor.getString(3),cursor.getString(4));

                        if(!isSizeSupported){

                            // The resolution text is consulted only when the width and height
                            // columns are missing, unparsable or too large.
                            isSizeSupported=isResolutionSupported(ffResolution);
                        }

                        if (isSizeSupported) {
                            if (!isFlv(video)) {
                                videos.add(new VideoData(video, durationFormatted));
                                continue;
                            }
                        }

                        // Reached only by rows rejected for size or for an .flv path.
                        Log.d("mydsfds","asssd");
                    }
                }

            } catch (Throwable e) {
                try {
                    throw e;
                } finally {
                    // Closes the cursor, attaching any close failure to the thrown error.
                    CloseableKt.closeFinally(cursor, e);
                }
            }

            // On the normal path the cursor is closed here with no cause to attach; the catch
            // branch rethrows and never reaches this line.
            CloseableKt.closeFinally(cursor, null);
            return videos;
        }

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
