// Stand-in for the Firebase Realtime Database (not served here): an in-memory tree shared by the
// whole process, see RealtimeStore. Java, so that Kotlin callers can write both `reference` and
// `getReference()`.
package com.google.firebase.database;

import java.util.Collections;

public class FirebaseDatabase {

    private static final FirebaseDatabase instance = new FirebaseDatabase();

    private FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance() {
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(Collections.<String>emptyList());
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    /** Stand-in only (for tests): drops all data and every listener. */
    public static void reset() {
        RealtimeStore.INSTANCE.reset();
    }
}
