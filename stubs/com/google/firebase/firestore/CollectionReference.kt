// Stand-in for Firebase Firestore's CollectionReference (not served here): see FirebaseFirestore.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.security.SecureRandom

class CollectionReference internal constructor(firestore: FirebaseFirestore, path: String) :
    Query(firestore, path, emptyList()) {

    fun document(documentPath: String): DocumentReference =
        DocumentReference(firestore, "$collectionPath/$documentPath")

    /** Writes data (a map or a bean) as a new document with a random 20-character id; fails as the write does. */
    fun add(data: Any): Task<DocumentReference> {
        val document = document((1..20).map { ID_CHARS[random.nextInt(ID_CHARS.length)] }.joinToString(""))
        val write = document.set(data)
        return if (write.isSuccessful) Tasks.forResult(document) else Tasks.forException(write.exception!!)
    }

    private companion object {
        const val ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"
        val random = SecureRandom()
    }
}
