/*
 * Rebuilds the caller's friend list and the shared ChatUtil.instance friends map from each
 * Firestore snapshot. It then drops blocked ids from the map and reports the list with its
 * registration.
 */
package com.talnorel.beloveproject.chatutil

import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.QuerySnapshot
import kotlin.Pair
import kotlin.jvm.internal.Ref

internal class FriendListListener(
    private val friendList: ArrayList<ChatUser>,
    private val onCompleteListener: OnCompleteListener<Pair<ArrayList<ChatUser>, ListenerRegistration>>,
    private val registration: Ref.ObjectRef<ListenerRegistration>
) : EventListener<QuerySnapshot> {
    override fun onEvent(
        snapshot: QuerySnapshot?,
        e: FirebaseFirestoreException?
    ) {
        // A failed query keeps the list and the cache as they were and reports an error.
        if (e != null) {
            onCompleteListener.onError()
            return
        }

        friendList.clear()

        // Both are cleared, so entries absent from the snapshot drop out.
        ChatUtil.instance?.friends?.clear()

        snapshot?.let {
            for(document in snapshot) {

                val friend = document.toObject(ChatUser::class.java)

                friendList.add(friend)
                friend.id = document.id

                (ChatUtil.instance?.friends ?: throw NullPointerException())[document.id] = friend
            }
        }

        val blocks = ChatUtil.instance?.blockUsers

        // Keep only the cached friends that are not blocked
        (ChatUtil.instance?.friends?.let {
                // Only the map is pruned, not friendList: with friends {a, b, c} and blockUsers
                // [b], the map becomes {a, c} while the list keeps b.
                it.filterKeys { key ->
                    !blocks!!.contains(key)
                }
            }).let {
            // filterKeys builds a new map, so friends is replaced, and maps held from earlier keep
            // their blocked entries.
            ChatUtil.instance?.friends = it as HashMap<String, ChatUser>
        }

        onCompleteListener.onSuccess(Pair(friendList, registration.element ?: throw NullPointerException()))
    }
}
