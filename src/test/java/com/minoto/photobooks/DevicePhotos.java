/*
 * A ContentProvider that plays the device media store in tests. insert records each row's _data
 * path and returns a URI whose id is the row's 1-based position. query builds a MatrixCursor with
 * one row per recorded file, and openFile opens the file that a URI's id points to. Each cursor a
 * query returns is also kept in cursors so a test can check it afterwards. delete and update
 * change nothing and report zero rows.
 */
package com.minoto.photobooks;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * The device's media store on the test's side: rows inserted with their file (_data), listed as
 * camera photos the way the picker's query reads them, and opened as that file.
 */
public class DevicePhotos extends ContentProvider {
    private final List<String> files = new ArrayList<>();
    /** Every cursor a query has handed out. */
    public final List<Cursor> cursors = new ArrayList<>();

    @Override public boolean onCreate() { return true; }
    @Override public String getType(Uri uri) { return "image/jpeg"; }
    @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
    @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        files.add(values.getAsString(MediaStore.MediaColumns.DATA));
        // Ids start at 1: the first insert returns id 1, and openFile subtracts 1 to index files.
        return ContentUris.withAppendedId(uri, files.size());
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        MatrixCursor cursor = new MatrixCursor(projection);
        cursors.add(cursor);
        // One row per inserted file, in insert order; selection, args and order are ignored.
        for (int id = 1; id <= files.size(); id++) {
            MatrixCursor.RowBuilder row = cursor.newRow();
            for (String column : projection) {
                // An empty column name takes the row id.
                if (column.isEmpty()) {
                    row.add(id);
                } else if (column.equals(MediaStore.Files.FileColumns.BUCKET_ID)) {
                    // Every row gets the same bucket, 7, named Camera, with the path DCIM/Camera/.
                    row.add(7);
                } else if (column.equals(MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME)) {
                    row.add("Camera");
                } else if (column.equals(MediaStore.Files.FileColumns.RELATIVE_PATH)) {
                    row.add("DCIM/Camera/");
                } else {
                    // Every other column gets a value that drops by 60000 per id: id 1 gives
                    // 1599999940000 and id 2 gives 1599999880000.
                    row.add(1_600_000_000_000L - id * 60_000L);
                }
            }
        }
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The file opens read-only whatever mode is asked for; an id that was never inserted
        // throws IndexOutOfBoundsException.
        return ParcelFileDescriptor.open(new File(files.get((int) ContentUris.parseId(uri) - 1)),
                ParcelFileDescriptor.MODE_READ_ONLY);
    }
}
