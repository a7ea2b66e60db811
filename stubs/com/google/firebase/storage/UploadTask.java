package com.google.firebase.storage;

import android.net.Uri;

/**
 * Stand-in for Firebase Storage's upload (see FirebaseStorage): putBytes hands its snapshot on
 * through a plain Task, and the snapshot gives the stored file's download URL.
 */
public class UploadTask {

    public static class TaskSnapshot {
        private final Uri m_downloadUrl;

        TaskSnapshot(Uri downloadUrl) {
            m_downloadUrl = downloadUrl;
        }

        public Uri getDownloadUrl() {
            return m_downloadUrl;
        }
    }
}
