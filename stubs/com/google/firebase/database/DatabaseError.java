package com.google.firebase.database;

/**
 * Stand-in for Firebase's read error (see FirebaseDatabase). The in-memory tree never cancels a
 * read, so none is made; the listeners' callers only name the type.
 */
public class DatabaseError {

    private final String m_message;

    DatabaseError(String message) {
        m_message = message;
    }

    public String getMessage() {
        return m_message;
    }
}
