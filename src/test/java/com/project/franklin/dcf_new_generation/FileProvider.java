/*
 * Serves files from the app's cache folder to code that opens content URIs, as a document picker
 * would. register installs the provider under the authority dcf.files and builds the file's URI.
 * query reports the size in a single row, and openFile opens the file in the requested mode.
 * insert, delete and update change nothing.
 */
package com.project.franklin.dcf_new_generation;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Serves files of the app's cache folder as content://dcf.files/NAME, with their size, as a
 * document picker would hand them to the app.
 */
public class FileProvider extends ContentProvider {
    /**
     * Installs the provider on each call, and the file must already be in the cache folder,
     * because only its name goes into the URI.
     */
    public static Uri register(File file) {
        Robolectric.setupContentProvider(FileProvider.class, "dcf.files");
        return Uri.parse("content://dcf.files/" + file.getName());
    }

    private File file(Uri uri) {
        // Only the last path segment is used, so a nested path resolves to a file directly in the
        // cache folder.
        return new File(getContext().getCacheDir(), uri.getLastPathSegment());
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        // "_size" is the column a caller reads for the length; one row is returned whatever the
        // projection.
        MatrixCursor cursor = new MatrixCursor(new String[]{"_size"});
        // A missing file reports a size of 0, because File.length returns 0 for it.
        cursor.addRow(new Object[]{file(uri).length()});
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // parseMode turns "r", "w" or "rw" into open flags; a missing file throws
        // FileNotFoundException.
        return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        return "application/octet-stream";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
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
