// Stand-in for Cloud Firestore's FirebaseFirestoreSettings (firebase-firestore is not served). The
// in-process store (see FirebaseFirestore) keeps every document in memory, so the cache size it
// carries bounds nothing.
package com.google.firebase.firestore;

public final class FirebaseFirestoreSettings {

    public static final long CACHE_SIZE_UNLIMITED = -1;

    private final long cacheSizeBytes;

    private FirebaseFirestoreSettings(Builder builder) {
        cacheSizeBytes = builder.cacheSizeBytes;
    }

    public static final class Builder {
        private long cacheSizeBytes = 100 * 1024 * 1024;

        public Builder setCacheSizeBytes(long value) {
            cacheSizeBytes = value;
            return this;
        }

        public FirebaseFirestoreSettings build() {
            return new FirebaseFirestoreSettings(this);
        }
    }
}
