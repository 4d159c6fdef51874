/*
 * Rebuilds the caller's liked list from each Firestore snapshot, merges it into the shared
 * ChatUtil.instance likeds map, then reports the list with its registration. Unlike the friend
 * cache, likeds is not cleared here, so ids missing from later snapshots stay cached.
 */
package com.talnorel.beloveproject.chatutil

import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.QuerySnapshot
import kotlin.Pair
import kotlin.jvm.internal.Ref

internal class LikedListListener(
    private val likedList: ArrayList<ChatUser>,
    private val onCompleteListener: OnCompleteListener<Pair<ArrayList<ChatUser>, ListenerRegistration>>,
    private val registration: Ref.ObjectRef<ListenerRegistration>
) : EventListener<QuerySnapshot> {
    override fun onEvent(
        snapshot: QuerySnapshot?,
        e: FirebaseFirestoreException?
    ) {

        // A failed query keeps the list as it was and reports an error.
        if (e != null) {
            onCompleteListener.onError()
            return
        }

        likedList.clear()

        snapshot?.let {
            for(document in snapshot) {

                val liked = document.toObject(ChatUser::class.java)

                likedList.add(liked)
                liked.id = document.id

                // A cached entry keeps its object and only takes the new active value, while an
                // unknown id is inserted. With a cached as inactive and a snapshot holding a as
                // active plus b, a becomes active and b is added.
                if((ChatUtil.instance?.likeds ?: throw NullPointerException()).containsKey(document.id))
                    (ChatUtil.instance?.likeds ?: throw NullPointerException())[document.id]?.active = liked.active
                else (ChatUtil.instance?.likeds ?: throw NullPointerException())[document.id] = liked
            }
        }

        onCompleteListener.onSuccess(Pair(likedList, registration.element ?: throw NullPointerException()))
    }
}
