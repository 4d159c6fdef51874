// Stand-in for the Firebase Realtime Database's Query (not served here): see RealtimeStore.
package com.google.firebase.database

import com.google.firebase.postToMain

/**
 * The children of the node at path, ordered by key or by the value at a child path, limited by
 * startAt/endAt on that ordering and by limitToLast.
 */
open class Query internal constructor(internal val path: List<String>, internal val spec: QuerySpec) {

    /**
     * A second orderBy call replaces the first one here. The real client throws
     * IllegalArgumentException when orderBy methods are combined on one query.
     */
    fun orderByChild(path: String): Query = Query(this.path, spec.copy(orderByChild = path.split('/'), orderByKey = false))

    fun orderByKey(): Query = Query(path, spec.copy(orderByChild = null, orderByKey = true))

    fun startAt(value: String?): Query = Query(path, spec.copy(hasStart = true, start = value))

    /** Among children whose ordering value equals value, only those from key on. */
    fun startAt(value: String?, key: String?): Query = Query(path, spec.copy(hasStart = true, start = value, startKey = key))

    fun endAt(value: String?): Query = Query(path, spec.copy(hasEnd = true, end = value))

    /** Among children whose ordering value equals value, only those up to key. */
    fun endAt(value: String?, key: String?): Query = Query(path, spec.copy(hasEnd = true, end = value, endKey = key))

    /**
     * This stub does not check the limit. The real client throws at once for a limit that is not
     * positive. In this stub, 0 gives an empty result, and a negative limit throws only when the
     * query is read, in takeLast.
     */
    fun limitToLast(limit: Int): Query = Query(path, spec.copy(limitToLast = limit))

    /** Fires once with the current result, then whenever the result changes. */
    fun addValueEventListener(listener: ValueEventListener): ValueEventListener {
        RealtimeStore.listen(object : Registration(this, listener) {

            private var last: DataSnapshot? = null

            override fun refresh() {
                val snapshot = currentSnapshot()
                if (last?.sameAs(snapshot) == true) return
                last = snapshot
                postToMain { if (active) listener.onDataChange(snapshot) }
            }
        })
        return listener
    }

    fun addListenerForSingleValueEvent(listener: ValueEventListener) {
        val snapshot = currentSnapshot()
        postToMain { listener.onDataChange(snapshot) }
    }

    /**
     * Fires onChildAdded for each child in the result, then added, changed and removed events as
     * children enter, change in or leave the result. The previous child name is the key before it
     * in the result.
     */
    fun addChildEventListener(listener: ChildEventListener): ChildEventListener {
        RealtimeStore.listen(object : Registration(this, listener) {

            private var last = DataSnapshot(null, null, emptyList())

            override fun refresh() {
                val snapshot = currentSnapshot()
                val before = last
                last = snapshot
                val events = ArrayList<() -> Unit>()
                val keys = snapshot.childKeys.toSet()
                val keysBefore = before.childKeys.toSet()
                for (key in before.childKeys) {
                    if (key !in keys) {
                        val child = before.child(key)
                        events.add { listener.onChildRemoved(child) }
                    }
                }
                var previousKey: String? = null
                // onChildMoved is never called in this stub. A child whose position in the result
                // changes gets only onChildChanged, and only if its data changed. The real client
                // also reports the move through onChildMoved.
                for (key in snapshot.childKeys) {
                    val child = snapshot.child(key)
                    val previous = previousKey
                    if (key !in keysBefore) events.add { listener.onChildAdded(child, previous) }
                    else if (!before.child(key).sameAs(child)) events.add { listener.onChildChanged(child, previous) }
                    previousKey = key
                }
                if (events.isNotEmpty()) postToMain { for (event in events) if (active) event() }
            }
        })
        return listener
    }

    fun removeEventListener(listener: ValueEventListener) = RealtimeStore.unlisten(this, listener)

    fun removeEventListener(listener: ChildEventListener) = RealtimeStore.unlisten(this, listener)

    internal fun currentSnapshot(): DataSnapshot {
        val key = path.lastOrNull()
        val node = RealtimeStore.read(path)
        if (node !is Map<*, *>) return DataSnapshot(key, if (spec == QuerySpec()) node else null, emptyList())
        val children = node.keys.map { it as String }
        val childPath = spec.orderByChild
        val keys = children.sortedWith(
            if (childPath == null) KEY_ORDER
            else Comparator<String> { a, b -> compareNodes(childValue(node, a, childPath), childValue(node, b, childPath)) }
                .thenComparing(KEY_ORDER)
        ).filter { child ->
            val position = { bound: String?, boundKey: String? ->
                if (childPath != null) compareNodes(childValue(node, child, childPath), bound).let {
                    if (it == 0 && boundKey != null) KEY_ORDER.compare(child, boundKey) else it
                }
                else if (bound == null) 1 else KEY_ORDER.compare(child, bound)
            }
            (!spec.hasStart || position(spec.start, spec.startKey) >= 0) && (!spec.hasEnd || position(spec.end, spec.endKey) <= 0)
        }.let { if (spec.limitToLast != null) it.takeLast(spec.limitToLast) else it }
        return DataSnapshot(key, if (keys.isEmpty()) null else node.filterKeys { it in keys }, keys)
    }

    private fun childValue(node: Map<*, *>, child: String, childPath: List<String>): Any? =
        childPath.fold(node[child]) { value, key -> (value as? Map<*, *>)?.get(key) }
}

internal data class QuerySpec(
    val orderByChild: List<String>? = null,
    val orderByKey: Boolean = false,
    val hasStart: Boolean = false,
    val start: String? = null,
    val hasEnd: Boolean = false,
    val end: String? = null,
    val startKey: String? = null,
    val endKey: String? = null,
    val limitToLast: Int? = null
)

/** Key order: keys that are 32-bit integers first, by number, then the others as strings. */
internal val KEY_ORDER = Comparator<String> { a, b ->
    val x = a.toIntOrNull()
    val y = b.toIntOrNull()
    when {
        x != null && y != null -> x.compareTo(y)
        x != null -> -1
        y != null -> 1
        else -> a.compareTo(b)
    }
}

/** Value order: null, false, true, numbers, strings, then maps (all equal). */
internal fun compareNodes(a: Any?, b: Any?): Int {
    val rank = { value: Any? ->
        when (value) {
            null -> 0
            false -> 1
            true -> 2
            is Number -> 3
            is String -> 4
            else -> 5
        }
    }
    val byRank = rank(a).compareTo(rank(b))
    return when {
        byRank != 0 -> byRank
        a is Number -> a.toDouble().compareTo((b as Number).toDouble())
        a is String -> a.compareTo(b as String)
        else -> 0
    }
}
