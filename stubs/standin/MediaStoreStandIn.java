// Stand-in for the device's media store (Robolectric has no media provider): a ContentProvider for
// the "media" authority over real files. The start and the tests register it; the app's code
// inserts, queries, updates and opens images and videos through it as it would on a phone.
package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MediaStoreStandIn extends ContentProvider {

    private final Map<Long, Map<String, Object>> rows = new LinkedHashMap<>();
    private long nextId = 1;

    @Override
    public boolean onCreate() {
        return true;
    }

    /** Adds an existing file of the gallery, as the phone's media scanner would. */
    public Uri addFile(File file, boolean video) {
        Map<String, Object> row = new HashMap<>();
        row.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        row.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        row.put(MediaStore.MediaColumns.DATE_ADDED, file.lastModified() / 1000);
        row.put(MediaStore.MediaColumns.IS_PENDING, 0);
        return addRow(video ? "video" : "images", row);
    }

    private Uri addRow(String collection, Map<String, Object> row) {
        long id = nextId++;
        row.put(MediaStore.MediaColumns._ID, id);
        row.put("collection", collection);
        rows.put(id, row);
        return ContentUris.withAppendedId(Uri.parse("content://media/external/" + collection + "/media"), id);
    }

    private static String collection(Uri uri) {
        List<String> segments = uri.getPathSegments();
        return segments.size() > 1 ? segments.get(1) : "";
    }

    private Map<String, Object> row(Uri uri) {
        List<String> segments = uri.getPathSegments();
        if (segments.size() < 4) {
            return null;
        }
        return rows.get(Long.parseLong(segments.get(3)));
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Map<String, Object> row = new HashMap<>(values.valueSet().size());
        for (String key : values.keySet()) {
            row.put(key, values.get(key));
        }
        String relativePath = values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH);
        File dir = new File(Environment.getExternalStorageDirectory(), relativePath == null ? "" : relativePath);
        File file = new File(dir, values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        dir.mkdirs();
        try {
            // A name already on disk is reused: createNewFile returns false and the new row shares
            // that file, where the phone picks a fresh name.
            file.createNewFile();
        } catch (IOException e) {
            return null;
        }
        row.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        if (!row.containsKey(MediaStore.MediaColumns.DATE_ADDED)) {
            row.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        }
        if (!row.containsKey(MediaStore.MediaColumns.IS_PENDING)) {
            row.put(MediaStore.MediaColumns.IS_PENDING, 0);
        }
        return addRow(collection(uri), row);
    }

    /** Rows of the Uri's collection (pending ones left out, as the phone does) or the one row it names; newest first on request. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<Map<String, Object>> found = new ArrayList<>();
        Map<String, Object> single = row(uri);
        if (single != null) {
            found.add(single);
        } else {
            // Selection and its arguments are not applied, so every row of the collection comes
            // back, where the real provider filters by them.
            for (Map<String, Object> row : rows.values()) {
                if (collection(uri).equals(row.get("collection"))
                        && Integer.valueOf(0).equals(toInt(row.get(MediaStore.MediaColumns.IS_PENDING)))) {
                    found.add(row);
                }
            }
            // Only a trailing DESC is honoured, sorting by date added newest first whatever column
            // is named; otherwise rows keep insertion order.
            if (sortOrder != null && sortOrder.toUpperCase().endsWith("DESC")) {
                found.sort((a, b) -> Long.compare(toLong(b.get(MediaStore.MediaColumns.DATE_ADDED)),
                        toLong(a.get(MediaStore.MediaColumns.DATE_ADDED))));
            }
        }
        // With no projection only _ID and DATA come back, not every column as on a phone.
        String[] columns = projection != null ? projection : new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA};
        MatrixCursor cursor = new MatrixCursor(columns);
        for (Map<String, Object> row : found) {
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                values[i] = row.get(columns[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Map<String, Object> row = row(uri);
        if (row == null) {
            return 0;
        }
        for (String key : values.keySet()) {
            row.put(key, values.get(key));
        }
        return 1;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Map<String, Object> row = row(uri);
        if (row == null) {
            return 0;
        }
        rows.values().remove(row);
        new File((String) row.get(MediaStore.MediaColumns.DATA)).delete();
        return 1;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        Map<String, Object> row = row(uri);
        if (row == null) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(new File((String) row.get(MediaStore.MediaColumns.DATA)),
                ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        Map<String, Object> row = row(uri);
        // Rows from addFile have no MIME type, so this gives null for them, unlike the phone,
        // which infers one from the file.
        return row == null ? null : (String) row.get(MediaStore.MediaColumns.MIME_TYPE);
    }

    private static Integer toInt(Object value) {
        return value == null ? null : Integer.valueOf(value.toString());
    }

    private static long toLong(Object value) {
        return value == null ? 0 : Long.parseLong(value.toString());
    }
}
