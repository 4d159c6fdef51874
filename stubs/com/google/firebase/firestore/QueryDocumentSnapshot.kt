// Stand-in for Firebase Firestore's QueryDocumentSnapshot (not served here): see FirebaseFirestore.
package com.google.firebase.firestore

/** A document of a query result, which always exists. */
class QueryDocumentSnapshot internal constructor(id: String, fields: Map<String, Any?>) : DocumentSnapshot(id, fields) {

    override fun <T> toObject(valueType: Class<T>): T = super.toObject(valueType)!!
}
