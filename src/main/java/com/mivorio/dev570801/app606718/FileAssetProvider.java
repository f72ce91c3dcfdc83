/*
 * A read-only content provider that serves files from the app's assets and reports every entry as
 * a JPEG image. The URI path, minus its leading slash, is used as the asset path. openAssetFile
 * and openTypedAssetFile return a descriptor from AssetManager.openFd, and query describes the
 * asset in a single row. onCreate must run before any of these, because it sets the asset manager
 * they read. Writes are accepted but do nothing: delete and update report zero rows, and insert
 * returns null.
 */
package com.mivorio.dev570801.app606718;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.FileNotFoundException;
import java.io.IOException;

public class FileAssetProvider extends ContentProvider {
    /**
     * Builds the error text from a string resource with the URI filled in; every
     * FileNotFoundException thrown here uses it.
     */
    private static String fileNotFoundMessage(Uri uri) {
        return MivorioApplication.getInstance().getString(R.string.unable_to_open_file, uri);
    }

    /**
     * Set once in onCreate from the provider's context; every open and query reads assets through
     * it.
     */
    private AssetManager assets;

    public FileAssetProvider() {
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        // Returns the same type for every URI, whatever format the asset really has.
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        assets = getContext().getAssets();
        return true;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        // For a URI path of /dir/a.jpg, this yields dir/a.jpg, the relative form that AssetManager
        // expects.
        final String path = uri.getPath().substring(1); // remove leading '/'
        if (path == null) throw new FileNotFoundException(fileNotFoundMessage(uri));

        try {
            // openFd only works for assets stored uncompressed in the package. Any other asset
            // throws IOException, which the caller sees as FileNotFoundException.
            return assets.openFd(path);
        } catch (IOException e) {
            throw new FileNotFoundException(fileNotFoundMessage(uri));
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) {
        // Plain file descriptors are not offered. Readers reach the assets through openAssetFile,
        // which is overridden here instead of falling back to openFile.
        return null;
    }

    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts) throws FileNotFoundException {
        final String path = uri.getPath().substring(1); // remove leading '/'
        if (path == null) throw new FileNotFoundException(fileNotFoundMessage(uri));

        try {
            // The MIME filter and options are ignored; any requested type gets the same asset
            // descriptor.
            return assets.openFd(path);
        } catch (IOException e) {
            throw new FileNotFoundException(fileNotFoundMessage(uri));
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Projection, selection and sort order are ignored, and the cursor always has exactly one
        // row.
        final String path = uri.getPath().substring(1); // remove leading '/'
        // Stays 0 when the asset can't be opened and also for an empty asset; in both cases the
        // size column is left out below.
        long fileSize = 0;
        if (path != null) {
            try {
                // The descriptor is opened only to read its length, then closed at once; a failure
                // to close is ignored because the length has already been read.
                final AssetFileDescriptor fd = assets.openFd(path);
                if (fd != null) {
                    fileSize = fd.getLength();
                    try {
                        fd.close();
                    } catch (IOException ignore) {
                    }
                }
            } catch (IOException ignore) {
            }
        }

        // The size column is only reported when the size is known.
        final String[] cursorFields = fileSize == 0
                ? new String[]{OpenableColumns.DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE, "_data"}
                : new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE, MediaStore.MediaColumns.MIME_TYPE, "_data"};

        final MatrixCursor cursor = new MatrixCursor(cursorFields);
        // Display name and _data both hold the URI's last path segment. For /dir/a.jpg with a
        // known size, the row reads a.jpg, its length, image/jpeg, a.jpg.
        cursor.addRow(fileSize == 0
                ? new Object[]{uri.getLastPathSegment(), "image/jpeg", uri.getLastPathSegment()}
                : new Object[]{uri.getLastPathSegment(), fileSize, "image/jpeg", uri.getLastPathSegment()});
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
