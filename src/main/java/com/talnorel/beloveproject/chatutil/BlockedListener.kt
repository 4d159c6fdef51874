/*
 * Counterpart of BlockListener: it refills the `blocked` half from its own Firestore query and
 * rebuilds the shared userIds from both halves on each event.
 */
package com.talnorel.beloveproject.chatutil

import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.QuerySnapshot
import kotlin.jvm.internal.Ref

internal class BlockedListener(
    private val blocked: Ref.ObjectRef<ArrayList<String>>,
    private val userIds: Ref.ObjectRef<ArrayList<String>>,
    private val block: Ref.ObjectRef<ArrayList<String>>,
    private val onCompleteListener: OnCompleteListener<ArrayList<String>>
) : EventListener<QuerySnapshot> {
    override fun onEvent(snapshot: QuerySnapshot?, e: FirebaseFirestoreException?) {

        if (e != null) {
            // A failed query leaves both halves and userIds as they were.
            onCompleteListener.onError()
            return
        }

        // Cleared first so this half holds only the latest snapshot; a null snapshot leaves it
        // empty.
        blocked.element!!.clear()

        snapshot?.let {
            for(document in snapshot) {
                blocked.element!!.add(document.id)
            }
        }

        userIds.element!!.clear()
        userIds.element!!.addAll(block.element!!)
        userIds.element!!.addAll(blocked.element!!)

        onCompleteListener.onSuccess(userIds.element!!)
    }
}
