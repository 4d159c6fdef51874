// Stand-in for Firebase Firestore's QuerySnapshot (not served here): see FirebaseFirestore.
package com.google.firebase.firestore

class QuerySnapshot internal constructor(
    private val snapshots: List<QueryDocumentSnapshot>,
    val documentChanges: List<DocumentChange>
) : Iterable<QueryDocumentSnapshot> {

    val documents: List<DocumentSnapshot>
        get() = snapshots

    override fun iterator(): Iterator<QueryDocumentSnapshot> = snapshots.iterator()
}
