/*
 * Stands in for the platform media store under Robolectric by keeping an in-memory list of JPEG
 * files in the app's cache, where each file's list index is its row id. Tests fill it with
 * addImage, while app code reaches it through the content resolver: query lists rows newest first,
 * and insert followed by openFile reserves a file and then hands back a descriptor for writing it.
 * install must run before the app touches MediaStore URIs.
 */
package com.dalbefen.healthyhost;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The device's media store, which Robolectric lacks: images are real files, listed newest first,
 * and new ones can be inserted and written, as MediaStore.Images.Media.insertImage does.
 */
public class MediaStoreProvider extends ContentProvider {

    /**
     * The index is both the row id and the file name, so entries are never removed or reordered; a
     * higher index means a newer image.
     */
    private final List<File> m_images = new ArrayList<>();

    static MediaStoreProvider install() {
        // Registers an instance under MediaStore.AUTHORITY, so resolver calls on MediaStore URIs
        // made during the test reach this provider.
        return Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    /** A gallery picture of the given size, as if the camera had taken it. */
    File addImage(int width, int height) throws IOException {
        File file = newFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes a blank ARGB_8888 bitmap of that size as a quality-90 JPEG, so decoders read
            // real dimensions from the file.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    private File newFile() {
        File dir = new File(getContext().getCacheDir(), "media");
        dir.mkdirs();
        // The name is taken before the add, so it matches the new index: with two images already
        // listed, the next one is media/2.jpg with id 2.
        File file = new File(dir, m_images.size() + ".jpg");
        m_images.add(file);
        return file;
    }

    private File file(Uri uri) throws FileNotFoundException {
        // The id is cut to int and range-checked, so a negative or too-large id fails as
        // FileNotFoundException rather than as an index error.
        int id = (int) ContentUris.parseId(uri);
        if (id < 0 || id >= m_images.size()) throw new FileNotFoundException(uri.toString());
        return m_images.get(id);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Needs a non-null projection, since every row is sized from it; selection, its arguments
        // and sortOrder are not read.
        MatrixCursor cursor = new MatrixCursor(projection);
        String last = uri.getLastPathSegment();
        // Walks from the highest id down, which gives newest first; a last segment of media lists
        // every row, while a number selects only that id.
        for (int id = m_images.size() - 1; id >= 0; id--) {
            if (last.equals("media") || last.equals(String.valueOf(id))) {
                Object[] row = new Object[projection.length];
                for (int c = 0; c < projection.length; c++) {
                    // The DATA column gets the file path and every other requested column gets the
                    // id, e.g. _ID=2 with DATA ending in media/2.jpg.
                    row[c] = projection[c].equals(MediaStore.Images.Media.DATA) ? m_images.get(id).getPath() : (Object) id;
                }
                cursor.addRow(row);
            }
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Only reserves an empty file; its bytes arrive when the caller opens the returned URI
        // through openFile.
        newFile();
        return ContentUris.withAppendedId(uri, m_images.size() - 1);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The mode string, e.g. "w" or "r", is turned into descriptor flags; an unknown id throws
        // from file().
        return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Reports one updated row without changing anything.
        return 1;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Nothing is removed, so existing ids stay valid.
        return 0;
    }
}
