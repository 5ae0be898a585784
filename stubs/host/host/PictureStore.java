/*
 * Stand-in for the device's MediaStore picture table (authority "media"), which the host lacks:
 * rows inserted with _data (a file path) and date_added; a query answers the asked columns,
 * ordered by date_added (then insertion), newest first when the order ends with DESC.
 */
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.robolectric.Robolectric;

public class PictureStore extends ContentProvider {

    private final List<ContentValues> rows = new ArrayList<>();

    /** Registers an empty store for this test's app. */
    public static PictureStore install() {
        return Robolectric.setupContentProvider(PictureStore.class, MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        row.put(BaseColumns._ID, rows.size() + 1);
        if (!row.containsKey(MediaStore.MediaColumns.DATE_ADDED)) {
            row.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        }
        rows.add(row);
        return ContentUris.withAppendedId(uri, rows.size());
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        List<ContentValues> sorted = new ArrayList<>(rows);
        sorted.sort(Comparator.comparing((ContentValues r) -> r.getAsLong(MediaStore.MediaColumns.DATE_ADDED))
                .thenComparing(r -> r.getAsLong(BaseColumns._ID)));
        if (sortOrder != null && sortOrder.trim().toUpperCase().endsWith("DESC")) Collections.reverse(sorted);
        MatrixCursor c = new MatrixCursor(projection);
        for (ContentValues r : sorted) {
            Object[] v = new Object[projection.length];
            for (int i = 0; i < v.length; i++) v[i] = r.get(projection[i]);
            c.addRow(v);
        }
        return c;
    }

    @Override
    public String getType(Uri uri) {
        return "image/*";
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
