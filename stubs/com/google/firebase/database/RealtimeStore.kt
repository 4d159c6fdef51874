// Stand-in for the Firebase Realtime Database (not served here): the in-memory tree behind
// FirebaseDatabase, shared by the whole process (the app and the in-process backend), with its
// live listeners.
package com.google.firebase.database

/**
 * A node is a map of child key to node, or a String, Long, Double or Boolean leaf. Nodes are never
 * changed in place: a write copies the maps along its path. Thread-safe; every listener call is
 * posted to the main thread.
 */
internal object RealtimeStore {

    private var root: Map<String, Any?> = HashMap()
    private val registrations = ArrayList<Registration>()

    fun read(path: List<String>): Any? = synchronized(this) {
        path.fold(root as Any?) { node, key -> (node as? Map<*, *>)?.get(key) }
    }

    /** Puts value (stored form, null deletes) at path and lets every listener see the change. */
    @Suppress("UNCHECKED_CAST")
    fun write(path: List<String>, value: Any?) {
        synchronized(this) {
            root = replaced(root, path, value) as Map<String, Any?>? ?: HashMap()
            for (registration in registrations.toList()) registration.refresh()
        }
    }

    /** node with value at path; maps left empty disappear, as the database keeps no empty nodes. */
    @Suppress("UNCHECKED_CAST")
    private fun replaced(node: Any?, path: List<String>, value: Any?): Any? {
        if (path.isEmpty()) return value
        val map = HashMap((node as? Map<String, Any?>).orEmpty())
        val child = replaced(map[path[0]], path.subList(1, path.size), value)
        if (child == null) map.remove(path[0]) else map[path[0]] = child
        return if (map.isEmpty()) null else map
    }

    fun listen(registration: Registration) {
        synchronized(this) {
            registrations.add(registration)
            registration.refresh()
        }
    }

    /**
     * Removes the listener from query's location. A plain reference removes it from every query
     * at that location; any other query only from registrations of the same query.
     */
    fun unlisten(query: Query, listener: Any) {
        synchronized(this) {
            registrations.removeAll {
                val matches = it.listener === listener && it.query.path == query.path &&
                    (query.spec == QuerySpec() || it.query.spec == query.spec)
                if (matches) it.active = false
                matches
            }
        }
    }

    fun reset() {
        synchronized(this) {
            root = HashMap()
            for (registration in registrations) registration.active = false
            registrations.clear()
        }
    }
}

/**
 * A live listener on a query. refresh runs under the store lock after every write and posts the
 * listener's calls when the query result changed. Nothing reaches the listener once it is removed.
 */
internal abstract class Registration(val query: Query, val listener: Any) {

    @Volatile
    var active = true

    abstract fun refresh()
}
