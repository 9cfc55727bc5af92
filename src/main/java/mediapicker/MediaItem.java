/*
 * Immutable pair of a media path and its duration text, equal to another item whenever the two
 * paths match ignoring case.
 */
package mediapicker;

import android.util.Log;

public final class MediaItem {
    private final String duration;
    private final String path;

    public MediaItem(String path, String duration) {
        this.path = path;
        this.duration = duration;
    }

    public final String getDuration() {
        return this.duration;
    }

    public final String getPath() {
        return this.path;
    }

    @Override
    public boolean equals(Object obj) {
        Log.d("pickerpicker", "I am called");

        if (obj == null) {
            return false;
        }
        // Paths match ignoring case, so "/DCIM/A.jpg" equals "/dcim/a.jpg"; ArrayList.remove in
        // SelectedItemsAdapter relies on this match.
        if ((obj instanceof MediaItem) && this.path.toLowerCase().equals(((MediaItem) obj).path.toLowerCase())) {
            return true;
        }
        return super.equals(obj);
    }

    // Lower case, as equals compares, so equal items share a hash code.
    @Override
    public int hashCode() {
        return this.path.toLowerCase().hashCode();
    }
}
