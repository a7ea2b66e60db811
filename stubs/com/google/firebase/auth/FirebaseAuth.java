package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;

/**
 * Stand-in for Firebase Auth, a sign-in service that isn't served for this build. Accounts live in
 * memory for the life of the process: creating one signs it in, signing in checks the password,
 * and a reset e-mail can be asked for only for a known address (no mail is sent). The signed-in user
 * stays signed in until signOut, as the service keeps it between starts.
 */
public class FirebaseAuth {

    private static FirebaseAuth m_auth;
    private final HashMap<String, FirebaseUser> m_accounts = new HashMap<>();
    private FirebaseUser m_currentUser;

    public static FirebaseAuth getInstance() {
        if (m_auth == null) {
            m_auth = new FirebaseAuth();
        }
        return m_auth;
    }

    public FirebaseUser getCurrentUser() {
        return m_currentUser;
    }

    public void signOut() {
        m_currentUser = null;
    }

    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        String key = email.toLowerCase(Locale.ROOT);
        if (m_accounts.containsKey(key)) {
            return Tasks.forException(new Exception("The email address is already in use by another account."));
        }
        FirebaseUser user = new FirebaseUser(UUID.randomUUID().toString().replace("-", ""), email, password);
        m_accounts.put(key, user);
        return signedIn(user);
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        FirebaseUser user = m_accounts.get(email.toLowerCase(Locale.ROOT));
        if (user == null) {
            return Tasks.forException(new Exception("There is no user record corresponding to this identifier."));
        }
        if (!user.m_password.equals(password)) {
            return Tasks.forException(new Exception("The password is invalid or the user does not have a password."));
        }
        return signedIn(user);
    }

    public Task<Void> sendPasswordResetEmail(String email) {
        if (!m_accounts.containsKey(email.toLowerCase(Locale.ROOT))) {
            return Tasks.forException(new Exception("There is no user record corresponding to this identifier."));
        }
        return Tasks.forResult(null);
    }

    private Task<AuthResult> signedIn(final FirebaseUser user) {
        m_currentUser = user;
        return Tasks.<AuthResult>forResult(new AuthResult() {
            @Override
            public FirebaseUser getUser() {
                return user;
            }
        });
    }
}
