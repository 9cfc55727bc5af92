package app.picker2;

import app.log.Logger;
import app.picker.PickerItem;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class PhotoFolderGrouper {
    /**
     * Groups are keyed in the order each folder is first seen, because the map is a LinkedHashMap.
     * An "All Photos" entry holding every item, in input order, is added last via MapsKt.plus.
     */
    public static final Map<String, List<PickerItem>> groupByFolder(ArrayList<String> paths) {
        List files =
                new ArrayList(CollectionsKt.collectionSizeOrDefault(paths, 10));
        Iterator pathIterator = paths.iterator();

        while (pathIterator.hasNext()) {
            // "._" is stripped from each path before it becomes an item, so grouping and the
            // stored paths both use the stripped form.
            String ff = StringsKt.replace((String) pathIterator.next(), "._", "", false);
            files.add(new PickerItem(ff));
        }

        Map groupedFiles = (Map) (new LinkedHashMap());
        Iterator fileIterator = ((Iterable) files).iterator();

        while (fileIterator.hasNext()) {
            Object element = fileIterator.next();
            PickerItem it = (PickerItem) element;
            List parts = StringsKt.split(it.getPath(), new String[]{"/"}, false, 0);

            // Group by the parent folder; fall back to the last segment when there is none
            String folderName;
            // Groups are keyed by folder name only, so same-named folders in different locations
            // merge. For example, "a/b/c.jpg" splits to [a, b, c.jpg] and lands in "b". A
            // single-segment path makes index -1 throw, which is caught below.
            try {
                folderName =
                        (String) StringsKt.split(it.getPath(), new String[]{"/"}, false, 0).get(parts.size() - 2);
            } catch (Exception e) {
                folderName =
                        (String) StringsKt.split(it.getPath(), new String[]{"/"}, false, 0).get(parts.size() - 1);
            }

            Object group = groupedFiles.get(folderName);
            if (group == null) {
                List newGroup = new ArrayList();
                groupedFiles.put(folderName, newGroup);
                group = newGroup;
            }

            ((List) group).add(element);
        }

        groupedFiles = (Map) MapsKt.plus((Map) groupedFiles, new Pair("All Photos", (List) files));
        Logger.debug("number of groups: " + ((Map) groupedFiles).keySet().size());
        return (Map) groupedFiles;
    }
}
