// Stand-in for Firebase Firestore's DocumentSnapshot (not served here): see FirebaseFirestore.
package com.google.firebase.firestore

import com.google.firebase.BeanMapper

/** A document as read; fields is null when the document does not exist. */
open class DocumentSnapshot internal constructor(val id: String, internal val fields: Map<String, Any?>?) {

    /** A copy of the fields, or null when the document does not exist. */
    @Suppress("UNCHECKED_CAST")
    val data: Map<String, Any?>?
        get() = BeanMapper.toStored(fields, false) as Map<String, Any?>?

    fun exists(): Boolean = fields != null

    /**
     * This stub looks up only a top-level key. The real get reads a dotted name as a path into
     * nested maps.
     */
    fun get(field: String): Any? = data?.get(field)

    fun getBoolean(field: String): Boolean? = fields?.get(field) as Boolean?

    /** Maps the fields onto a new valueType bean (see BeanMapper); null when the document does not exist. */
    open fun <T> toObject(valueType: Class<T>): T? = BeanMapper.toObject(fields, valueType)
}
