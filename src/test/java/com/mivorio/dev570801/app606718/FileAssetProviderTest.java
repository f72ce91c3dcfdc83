/*
 * Robolectric tests of the content URIs the gallery shares: each opens, types and queries like the
 * asset it names. A missing asset answers queries without a size and fails to open. Both tests
 * start the real gallery activity and reuse GalleryTest's helpers, and Glide is reset after each,
 * so no load leaks into the next test.
 */
package com.mivorio.dev570801.app606718;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FileAssetProviderTest {
    /**
     * Share URIs are this prefix plus the asset path, e.g. AUTHORITY + PHOTOS + "green.jpg".
     */
    static final String AUTHORITY = "content://com.mivorio.dev570801.app606718.provider.FileAssetProvider/";

    static byte[] read(AssetFileDescriptor fd) throws Exception {
        // Closes the stream after reading the whole descriptor.
        try (InputStream in = fd.createInputStream()) {
            return in.readAllBytes();
        }
    }

    @After
    public void resetGlide() throws Exception {
        // Same teardown as GalleryTest's, so Glide starts fresh for every test here.
        new GalleryTest().resetGlide();
    }

    @Test
    public void gridShareHandsOutAUriThatOpensThatPhoto() throws Exception {
        Gallery89095 activity = Robolectric.setupActivity(Gallery89095.class);
        ContentResolver resolver = activity.getContentResolver();
        String[] photos = {"green.jpg", "amber.jpg"};
        for (int i = 0; i < photos.length; i++) {
            // Positions 1 and 3 (1 + 2 * i) with share group 3; each starts a chooser wrapping
            // ACTION_SEND.
            GalleryTest.choose(activity, 1 + 2 * i, 3);
            Intent chooser = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals("image/jpeg", send.getType());
            Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
            assertEquals(Uri.parse(AUTHORITY + GalleryTest.PHOTOS + photos[i]), uri);

            byte[] photo = GalleryTest.asset(activity, GalleryTest.PHOTOS + photos[i]);
            // The plain and the typed open must both give the asset's exact bytes.
            assertArrayEquals(photo, read(resolver.openAssetFileDescriptor(uri, "r")));
            assertArrayEquals(photo, read(resolver.openTypedAssetFileDescriptor(uri, "image/*", null)));
            assertEquals("image/jpeg", resolver.getType(uri));
            try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
                assertTrue(cursor.moveToFirst());
                // One row whose display name and _data are the bare file name, and whose size is
                // the asset's length in bytes.
                assertEquals(photos[i], cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
                assertEquals(photo.length, cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
                assertEquals("image/jpeg", cursor.getString(cursor.getColumnIndex("mime_type")));
                assertEquals(photos[i], cursor.getString(cursor.getColumnIndex("_data")));
            }
        }
        // An empty entry has no photo to share.
        GalleryTest.blankPhotoEntry(activity, 2);
        GalleryTest.choose(activity, 2, 3);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void missingPhotoHasNoSizeAndFailsToOpenWithItsUri() throws Exception {
        ContentResolver resolver = Robolectric.setupActivity(Gallery89095.class).getContentResolver();
        Uri uri = Uri.parse(AUTHORITY + GalleryTest.PHOTOS + "missing.jpg");
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            // Exactly these three columns in this order: SIZE is left out when the asset does not
            // exist.
            assertEquals(Arrays.asList(OpenableColumns.DISPLAY_NAME, "mime_type", "_data"),
                    Arrays.asList(cursor.getColumnNames()));
        }
        try {
            resolver.openAssetFileDescriptor(uri, "r");
            fail();
        } catch (FileNotFoundException e) {
            // The message names the full URI.
            assertEquals("Unable to open file: " + uri, e.getMessage());
        }
    }
}
