/*
 * Answers the media-store calls that image sharing makes when tests register it under
 * MediaStore.AUTHORITY. insert hands back a row URI, and openFile creates a new temporary JPEG
 * under target and opens it in the requested mode. The static image field keeps that file so a
 * test can check that bytes were written.
 */
package com.brivalia.pslcrickett20schedule2016;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;

/** The device's media store, which Robolectric has none of: it keeps the one image written. */
public class MediaProvider extends ContentProvider {
    /**
     * Each openFile call replaces it, so it names only the latest file; being static, a test reads
     * it directly without holding the provider instance.
     */
    static File image;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Appends the fixed id 1 to the given URI, for example the external images URI followed by
        // /1, which the share test matches by prefix.
        return Uri.withAppendedPath(uri, "1");
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) {
        try {
            // The target directory must already exist, or createTempFile throws and the call ends
            // in IllegalStateException.
            image = File.createTempFile("media", ".jpg", new File("target"));
            return ParcelFileDescriptor.open(image, ParcelFileDescriptor.parseMode(mode));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 1;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }
}
