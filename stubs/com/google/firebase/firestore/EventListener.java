// Stand-in for Firebase Firestore's EventListener (not served here). Java, so that callers may
// override onEvent with nullable or non-null parameter types.
package com.google.firebase.firestore;

public interface EventListener<T> {
    void onEvent(T value, FirebaseFirestoreException error);
}
