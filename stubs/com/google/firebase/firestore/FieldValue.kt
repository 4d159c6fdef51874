// Stand-in for Firebase Firestore's FieldValue (not served here): array markers applied by
// DocumentReference.set/update.
package com.google.firebase.firestore

import com.google.firebase.BeanMapper

class FieldValue private constructor(private val union: Boolean, private val elements: List<Any?>) {

    /** The field's new list: current (a list, else empty) with the elements added once or all removed. */
    internal fun applyTo(current: Any?): List<Any?> {
        val list = ArrayList<Any?>((current as? List<*>).orEmpty())
        if (union) {
            for (element in elements) if (element !in list) list.add(element)
        } else {
            list.removeAll(elements)
        }
        return list
    }

    companion object {
        @JvmStatic
        fun arrayUnion(vararg elements: Any): FieldValue = FieldValue(true, elements.map { BeanMapper.toStored(it, false) })

        @JvmStatic
        fun arrayRemove(vararg elements: Any): FieldValue = FieldValue(false, elements.map { BeanMapper.toStored(it, false) })
    }
}
