/*
 * Fills the `block` half of a merged list of user ids from a Firestore query. BlockedListener
 * shares the same ObjectRef holders and fills `blocked`, so an event from either one rebuilds
 * userIds from both halves.
 */
package com.talnorel.beloveproject.chatutil

import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.QuerySnapshot
import kotlin.jvm.internal.Ref

internal class BlockListener(
    private val block: Ref.ObjectRef<ArrayList<String>>,
    private val userIds: Ref.ObjectRef<ArrayList<String>>,
    private val blocked: Ref.ObjectRef<ArrayList<String>>,
    private val onCompleteListener: OnCompleteListener<ArrayList<String>>
) : EventListener<QuerySnapshot> {
    override fun onEvent(snapshot: QuerySnapshot?, e: FirebaseFirestoreException?) {
        // A failed query keeps the last halves and reports an error.
        if (e != null) {
            onCompleteListener.onError()
            return
        }

        block.element!!.clear()

        snapshot?.let {
            for(document in snapshot) {
                block.element!!.add(document.id)
            }
        }

        userIds.element!!.clear()
        // Block ids come first, and an id in both halves appears twice: block [a, b] and blocked
        // [b] give [a, b, b].
        userIds.element!!.addAll(block.element!!)
        userIds.element!!.addAll(blocked.element!!)

        onCompleteListener.onSuccess(userIds.element!!)
    }
}
