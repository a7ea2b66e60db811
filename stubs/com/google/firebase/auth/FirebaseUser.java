package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for a Firebase Auth account (see FirebaseAuth): its id, e-mail and password.
 */
public class FirebaseUser {

    private final String m_uid;
    private final String m_email;
    String m_password;

    FirebaseUser(String uid, String email, String password) {
        m_uid = uid;
        m_email = email;
        m_password = password;
    }

    public String getUid() {
        return m_uid;
    }

    public String getEmail() {
        return m_email;
    }

    /**
     * Always succeeds at once, unlike Firebase's, which can reject weak passwords.
     */
    public Task<Void> updatePassword(String password) {
        m_password = password;
        return Tasks.forResult(null);
    }
}
