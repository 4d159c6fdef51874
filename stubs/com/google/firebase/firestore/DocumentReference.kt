// Stand-in for Firebase Firestore's DocumentReference (not served here): see FirebaseFirestore.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.BeanMapper
import com.google.firebase.postToMain

class DocumentReference internal constructor(private val firestore: FirebaseFirestore, private val path: String) {

    val id: String
        get() = path.substringAfterLast('/')

    fun collection(collectionPath: String): CollectionReference = CollectionReference(firestore, "$path/$collectionPath")

    fun get(): Task<DocumentSnapshot> = Tasks.forResult(DocumentSnapshot(id, firestore.documentData(path)))

    /** Replaces the document with data, a map or a bean. */
    fun set(data: Any): Task<Void> = firestore.write(path) { merged(emptyMap(), data) }

    /** Changes the given fields; fails when the document does not exist. */
    fun update(data: Map<String, Any?>): Task<Void> = firestore.write(path) { current ->
        merged(current ?: throw FirebaseFirestoreException("NOT_FOUND: No document to update: $path"), data)
    }

    fun update(field: String, value: Any?, vararg moreFieldsAndValues: Any?): Task<Void> {
        val data = hashMapOf(field to value)
        for (i in moreFieldsAndValues.indices step 2) {
            // This stub uses field names as whole top-level keys, and an odd number of extra
            // arguments fails on the index. The real update reads a dotted name such as "a.b" as a
            // path to a nested field, and it rejects unpaired arguments with
            // IllegalArgumentException.
            data[moreFieldsAndValues[i] as String] = moreFieldsAndValues[i + 1]
        }
        return update(data)
    }

    /** Fires once with the current document, then whenever its fields change. */
    fun addSnapshotListener(listener: EventListener<DocumentSnapshot>): ListenerRegistration =
        firestore.listen(object : SnapshotRegistration(firestore) {

            private var delivered = false
            private var last: Map<String, Any?>? = null

            override fun refresh() {
                firestore.failure?.let { error -> firestore.unlisten(this); postToMain { if (active) listener.onEvent(null, error) }; return }
                val data = firestore.documentData(path)
                if (delivered && data == last) return
                delivered = true
                last = data
                val snapshot = DocumentSnapshot(id, data)
                postToMain { if (active) listener.onEvent(snapshot, null) }
            }
        })

    @Suppress("UNCHECKED_CAST")
    private fun merged(current: Map<String, Any?>, data: Any): Map<String, Any?> {
        val fields = HashMap(current)
        for ((key, value) in BeanMapper.toStored(data, false) as Map<String, Any?>) {
            fields[key] = if (value is FieldValue) value.applyTo(fields[key]) else value
        }
        return fields
    }
}
