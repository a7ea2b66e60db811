package com.google.firebase.storage;

/**
 * Stand-in for Firebase Storage's file metadata (see FirebaseStorage); the files keep no metadata.
 */
public class StorageMetadata {

    public static class Builder {
        public Builder setContentType(String contentType) {
            return this;
        }

        public StorageMetadata build() {
            return new StorageMetadata();
        }
    }
}
