/*
 * Keeps only the last inserted row and returns it for every query, ignoring URI, projection,
 * selection and sort order, whereas Android's telephony provider filters its stored rows by these
 * arguments.
 */
package stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.Map;

/**
 * Stand-in for the device's telephony provider (authority "telephony"): it keeps the preferred APN
 * row that a caller inserts and answers every query with that row.
 */
public class TelephonyProvider extends ContentProvider {
    private ContentValues preferredApn = new ContentValues();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        preferredApn = new ContentValues(values);
        return uri;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] columns = preferredApn.keySet().toArray(new String[0]);
        MatrixCursor cursor = new MatrixCursor(columns);
        if (columns.length > 0) {
            MatrixCursor.RowBuilder row = cursor.newRow();
            for (Map.Entry<String, Object> column : preferredApn.valueSet()) {
                row.add(column.getKey(), column.getValue());
            }
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
