/*
 * Holds an image path. Two items are equal when their paths match ignoring case; otherwise
 * equality falls back to identity.
 */
package app.picker;

import android.util.Log;

public final class PickerItem {
    private final String path;

    public PickerItem(String path) {
        this.path = path;
    }

    public final String getPath() {
        return path;
    }

    @Override
    public boolean equals(Object other) {
        Log.d("pickerpicker", "I am called");
        if (other == null) {
            return false;
        }
        if (other instanceof PickerItem) {
            // Example: "A.png" and "a.png" compare equal, so ArrayList.remove or contains treats
            // them as the same item.
            if (path.toLowerCase().equals(((PickerItem) other).path.toLowerCase())) {
                return true;
            }
        }
        return super.equals(other);
    }

    // Lower case, as equals compares, so equal items share a hash code.
    @Override
    public int hashCode() {
        return path.toLowerCase().hashCode();
    }
}
