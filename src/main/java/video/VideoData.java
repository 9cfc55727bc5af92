/*
 * Holds one video's file path and its formatted duration text; equality, hashing and the text form
 * are all based on both values.
 */
package video;

import kotlin.jvm.internal.Intrinsics;

public final class VideoData {

    private final String path;

    private String duration;

    public VideoData(String path, String duration) {
        this.path = path;
        this.duration = duration;
    }

    public final String getDuration() {
        return this.duration;
    }

    public final String getPath() {
        return path;
    }

    /**
     * Compares the path first, then the duration, each through a null-tolerant comparison.
     */
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof VideoData)) {
            return false;
        } else {
            VideoData otherData = (VideoData) other;
            if (!Intrinsics.areEqual(this.path, otherData.path)) {
                return false;
            } else {
                return Intrinsics.areEqual(this.duration, otherData.duration);
            }
        }
    }

    /**
     * Combines the two hashes as path * 31 + duration, over the same fields that equals compares.
     */
    public int hashCode() {
        return this.path.hashCode() * 31 + this.duration.hashCode();
    }

    public String toString() {
        return "VideoData(path=" + this.path + ", duration=" + this.duration + ')';
    }
}
