package com.google.firebase.storage;

import com.google.firebase.FirebaseApp;

import java.io.File;

/**
 * Stand-in for Firebase Storage, a server this build can't reach: the bytes are kept as files in
 * the app's files folder (firebase-storage/), and each file's download URL is a content URI of the
 * app's own file provider, which Glide and the image loader both open.
 */
public class FirebaseStorage {

    private static FirebaseStorage m_storage;

    public static FirebaseStorage getInstance() {
        if (m_storage == null) {
            m_storage = new FirebaseStorage();
        }
        return m_storage;
    }

    public StorageReference getReference() {
        return new StorageReference("");
    }

    static File folder() {
        return new File(FirebaseApp.getInstance().getApplicationContext().getFilesDir(), "firebase-storage");
    }
}
