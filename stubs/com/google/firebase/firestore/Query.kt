// Stand-in for Firebase Firestore's Query (not served here): see FirebaseFirestore.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.BeanMapper
import com.google.firebase.postToMain

/** The documents of one collection that pass every filter, ordered by document id. */
open class Query internal constructor(
    internal val firestore: FirebaseFirestore,
    internal val collectionPath: String,
    private val filters: List<(Map<String, Any?>) -> Boolean>
) {

    fun whereArrayContains(field: String, value: Any): Query {
        val element = BeanMapper.toStored(value, false)
        return where { data -> (data[field] as? List<*>)?.contains(element) == true }
    }

    fun whereArrayContainsAny(field: String, values: List<Any>): Query {
        val elements = values.map { BeanMapper.toStored(it, false) }
        return where { data -> (data[field] as? List<*>)?.any { it in elements } == true }
    }

    /**
     * The task is already complete when returned, unlike Firestore's get(), which completes later
     * from the server or cache.
     */
    fun get(): Task<QuerySnapshot> = Tasks.forResult(snapshot(null, firestore.queryDocuments(collectionPath, filters)))

    /**
     * Fires once with the current result (every document ADDED), then after every write that
     * changes the result, with the changes against the previous result.
     */
    fun addSnapshotListener(listener: EventListener<QuerySnapshot>): ListenerRegistration =
        firestore.listen(object : SnapshotRegistration(firestore) {

            private var last: List<QueryDocumentSnapshot>? = null

            override fun refresh() {
                firestore.failure?.let { error -> firestore.unlisten(this); postToMain { if (active) listener.onEvent(null, error) }; return }
                val documents = firestore.queryDocuments(collectionPath, filters)
                val snapshot = snapshot(last, documents)
                if (last != null && snapshot.documentChanges.isEmpty()) return
                last = documents
                postToMain { if (active) listener.onEvent(snapshot, null) }
            }
        })

    private fun where(filter: (Map<String, Any?>) -> Boolean) =
        Query(firestore, collectionPath, filters + listOf(filter))

    /** Removals first, then additions and modifications in result order. */
    private fun snapshot(previous: List<QueryDocumentSnapshot>?, documents: List<QueryDocumentSnapshot>): QuerySnapshot {
        val before = previous.orEmpty().associateBy { it.id }
        val ids = documents.map { it.id }.toSet()
        val changes = ArrayList<DocumentChange>()
        for (document in previous.orEmpty()) {
            if (document.id !in ids) changes.add(DocumentChange(DocumentChange.Type.REMOVED, document))
        }
        for (document in documents) {
            val old = before[document.id]
            if (old == null) changes.add(DocumentChange(DocumentChange.Type.ADDED, document))
            else if (old.fields != document.fields) changes.add(DocumentChange(DocumentChange.Type.MODIFIED, document))
        }
        return QuerySnapshot(documents, changes)
    }
}
