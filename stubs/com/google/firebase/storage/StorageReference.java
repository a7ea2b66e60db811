package com.google.firebase.storage;

import android.net.Uri;

import com.dalbefen.healthyhost.libs.CommonUtils;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for a Firebase Storage location (see FirebaseStorage).
 */
public class StorageReference {

    private final FirebaseStorage m_storage;
    private final String m_path;

    StorageReference(FirebaseStorage storage, String path) {
        m_storage = storage;
        m_path = path;
    }

    public StorageReference child(String path) {
        return new StorageReference(m_storage, m_path.isEmpty() ? path : m_path + "/" + path);
    }

    public Task<UploadTask.TaskSnapshot> putBytes(byte[] bytes, StorageMetadata metadata) {
        CommonUtils.writeFile(m_storage.file(m_path), bytes);
        return Tasks.forResult(new UploadTask.TaskSnapshot(Uri.parse(m_storage.downloadUrl(m_path))));
    }

    public Task<Void> delete() {
        if (m_storage.file(m_path).delete()) {
            return Tasks.forResult(null);
        }
        // Firebase fails with a StorageException whose code is object-not-found; this stub gives a
        // plain Exception.
        return Tasks.forException(new Exception("Object does not exist at location."));
    }
}
