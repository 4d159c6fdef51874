// Stand-in for Firebase Firestore (not served here): an in-memory document store shared by the
// whole process (the app and the in-process backend), with live snapshot listeners.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

/**
 * Thread-safe: writes may come from any thread. Every listener call is posted to the main thread.
 */
class FirebaseFirestore private constructor() {

    // Document path ("Chats/abc", "Chats/abc/messages/xyz") to its stored fields. A stored map is
    // never changed in place; each write stores a new one.
    private val documents = HashMap<String, Map<String, Any?>>()
    private val registrations = ArrayList<SnapshotRegistration>()

    // Set by fail (tests only).
    @Volatile
    internal var failure: FirebaseFirestoreException? = null

    fun collection(collectionPath: String): CollectionReference = CollectionReference(this, collectionPath)

    internal fun documentData(path: String): Map<String, Any?>? = synchronized(this) { documents[path] }

    /** The documents directly in the collection that pass every filter, ordered by id. */
    internal fun queryDocuments(
        collectionPath: String,
        filters: List<(Map<String, Any?>) -> Boolean>
    ): List<QueryDocumentSnapshot> = synchronized(this) {
        documents.filter { (path, data) ->
            path.substringBeforeLast('/') == collectionPath && filters.all { it(data) }
        }.map { (path, data) -> QueryDocumentSnapshot(path.substringAfterLast('/'), data) }
            .sortedBy { it.id }
    }

    /**
     * Stores what newData makes of the current fields (null deletes the document) and lets every
     * listener see the change. A FirebaseFirestoreException from newData fails the write.
     */
    internal fun write(path: String, newData: (Map<String, Any?>?) -> Map<String, Any?>?): Task<Void> {
        synchronized(this) {
            failure?.let { return Tasks.forException(it) }
            val data = try {
                newData(documents[path])
            } catch (e: FirebaseFirestoreException) {
                return Tasks.forException(e)
            }
            if (data == null) documents.remove(path) else documents[path] = data
            for (registration in registrations.toList()) registration.refresh()
        }
        // The returned task is already complete. The real client completes it only after the
        // backend accepts the write, and it leaves the task pending while offline.
        return Tasks.forResult(null)
    }

    internal fun listen(registration: SnapshotRegistration): ListenerRegistration {
        synchronized(this) {
            registrations.add(registration)
            registration.refresh()
        }
        return registration
    }

    internal fun unlisten(registration: SnapshotRegistration) {
        synchronized(this) { registrations.remove(registration) }
    }

    private fun clear() {
        synchronized(this) {
            failure = null
            documents.clear()
            for (registration in registrations) registration.active = false
            registrations.clear()
        }
    }

    companion object {
        private val instance = FirebaseFirestore()

        @JvmStatic
        fun getInstance(): FirebaseFirestore = instance

        /** Stand-in only (for tests): drops every document and every listener. */
        @JvmStatic
        fun reset() = instance.clear()

        /**
         * Stand-in only (for tests): as when the app loses its access, every later write fails
         * with error, and every listener hears error (with no snapshot) once and then nothing.
         */
        @JvmStatic
        fun fail(error: FirebaseFirestoreException) = synchronized(instance) {
            instance.failure = error
            for (registration in instance.registrations.toList()) registration.refresh()
        }

        /** Stand-in only (for tests): how many snapshot listeners are live. */
        @JvmStatic
        fun listenerCount(): Int = synchronized(instance) { instance.registrations.size }
    }
}

/**
 * A live listener. refresh runs under the store lock after every write; it posts the listener's
 * next snapshot when the result changed. Nothing reaches the listener once it is removed.
 */
internal abstract class SnapshotRegistration(private val firestore: FirebaseFirestore) : ListenerRegistration {

    @Volatile
    var active = true

    abstract fun refresh()

    override fun remove() {
        active = false
        firestore.unlisten(this)
    }
}
