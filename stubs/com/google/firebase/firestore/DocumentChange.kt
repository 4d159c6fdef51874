// Stand-in for Firebase Firestore's DocumentChange (not served here): see FirebaseFirestore.
package com.google.firebase.firestore

class DocumentChange internal constructor(val type: Type, val document: QueryDocumentSnapshot) {

    enum class Type { ADDED, MODIFIED, REMOVED }
}
