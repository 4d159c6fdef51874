// Stand-in for the Firebase Realtime Database's ValueEventListener (not served here). Java, so that
// callers may override with nullable or non-null parameter types.
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
