// Stand-in for Firebase Firestore's ListenerRegistration (not served here): see FirebaseFirestore.
package com.google.firebase.firestore

interface ListenerRegistration {
    fun remove()
}
