// Stand-in for the Firebase Realtime Database's DataSnapshot (not served here): see RealtimeStore.
package com.google.firebase.database

import com.google.firebase.BeanMapper

/** A node as read. childKeys is the order of children (query order; key order by default). */
class DataSnapshot internal constructor(val key: String?, private val node: Any?, childKeys: List<String>? = null) {

    internal val childKeys: List<String> =
        childKeys ?: (node as? Map<*, *>)?.keys?.map { it as String }?.sortedWith(KEY_ORDER).orEmpty()

    /**
     * The node as plain values: a String, Long, Double or Boolean leaf, a Map of children, or a
     * List when the child keys are array indexes (0, 1, 2, ...); null when there is no data.
     */
    val value: Any?
        get() = plain(node)

    val children: Iterable<DataSnapshot>
        get() = childKeys.map { child(it) }

    val childrenCount: Long
        get() = childKeys.size.toLong()

    fun <T> getValue(valueType: Class<T>): T? = BeanMapper.toObject(value, valueType)

    fun exists(): Boolean = node != null

    fun child(path: String): DataSnapshot {
        val keys = path.split('/').filter { it != "" }
        return DataSnapshot(keys.last(), keys.fold(node) { child, key -> (child as? Map<*, *>)?.get(key) })
    }

    fun hasChild(path: String): Boolean = child(path).exists()

    internal fun sameAs(other: DataSnapshot) = node == other.node && childKeys == other.childKeys

    private fun plain(node: Any?): Any? {
        if (node !is Map<*, *>) return node
        val indexes = node.keys.map { (it as String).toIntOrNull() ?: -1 }
        if (indexes.all { it >= 0 } && indexes.maxOrNull()!! < 2 * indexes.size) {
            val list = ArrayList<Any?>()
            for (i in 0..indexes.maxOrNull()!!) list.add(plain(node[i.toString()]))
            return list
        }
        return HashMap(node.entries.associate { it.key as String to plain(it.value) })
    }
}
