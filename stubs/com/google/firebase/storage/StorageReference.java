package com.google.firebase.storage;

import android.content.Context;
import android.support.v4.content.FileProvider;

import com.dalbefen.healthyhost.libs.U;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.io.File;

/**
 * Stand-in for a Firebase Storage location (see FirebaseStorage).
 */
public class StorageReference {

    private final String m_path;

    StorageReference(String path) {
        m_path = path;
    }

    public StorageReference child(String path) {
        return new StorageReference(m_path.isEmpty() ? path : m_path + "/" + path);
    }

    public Task<UploadTask.TaskSnapshot> putBytes(byte[] bytes, StorageMetadata metadata) {
        File file = new File(FirebaseStorage.folder(), m_path);
        U.writeFile(file, bytes);
        Context c = FirebaseApp.getInstance().getApplicationContext();
        return Tasks.forResult(new UploadTask.TaskSnapshot(FileProvider.getUriForFile(c, c.getPackageName() + ".provider", file)));
    }

    public Task<Void> delete() {
        if (new File(FirebaseStorage.folder(), m_path).delete()) {
            return Tasks.forResult(null);
        }
        return Tasks.forException(new Exception("Object does not exist at location."));
    }
}
