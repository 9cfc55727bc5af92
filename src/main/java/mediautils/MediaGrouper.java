/*
 * Turns a list of videos into picker groups keyed by the name of each video's parent folder. Each
 * video is wrapped once in a MediaItem, and the same object goes into both its folder group and
 * the catch-all group. The LinkedHashMap keeps the folders in first-seen order.
 */
package mediautils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import mediapicker.MediaItem;
import video.VideoData;

/**
 * Groups videos by the folder that holds them, in the order each folder is first seen, and adds
 * "All Videos" (every video) last.
 */
public final class MediaGrouper {

    private MediaGrouper() {
    }

    public static Map<String, List<MediaItem>> group(ArrayList<VideoData> videos) {
        Map<String, List<MediaItem>> groups = new LinkedHashMap<>();
        List<MediaItem> all = new ArrayList<>();
        for (VideoData video : videos) {
            MediaItem item = new MediaItem(video.getPath(), video.getDuration());
            File folder = new File(video.getPath()).getParentFile();
            // A path with no parent, such as a bare file name, is grouped under its own path.
            String name = folder != null ? folder.getName() : video.getPath();
            // Only the last folder name is the key, so /a/Cam/x.mp4 and /b/Cam/y.mp4 both land in
            // the group Cam.
            groups.computeIfAbsent(name, key -> new ArrayList<>()).add(item);
            all.add(item);
        }
        // If a folder is itself named All Videos, this put replaces that folder's group and keeps
        // the folder's earlier position.
        groups.put("All Videos", all);
        return groups;
    }
}
