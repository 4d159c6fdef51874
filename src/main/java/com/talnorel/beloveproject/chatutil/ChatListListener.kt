package com.talnorel.beloveproject.chatutil

import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.QuerySnapshot
import kotlin.Pair
import kotlin.jvm.internal.Ref

internal class ChatListListener(
    private val chatLists: ArrayList<ChatList>,
    private val onCompleteListener: OnCompleteListener<Pair<ArrayList<ChatList>, ListenerRegistration>>,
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

        // Rebuilt on every event, so the list mirrors the latest snapshot.
        chatLists.clear()

        snapshot?.let {

            for(document in snapshot) {
                val chatList = document.toObject(ChatList::class.java)
                chatList.apply {
                    // Read by its field name "isMutual" and copied into isMutual. A document without
                    // it throws.
                    val isMutual = document.getBoolean("isMutual") ?: throw NullPointerException()
                    this.isMutual = isMutual
                    // A missing liker becomes an empty string.
                    this.liker = if(this.liker == null) "" else this.liker
                    this.key = document.id

                    chatLists.add(this)
                }
            }
        }

        // The registration must be stored before the first event arrives, or this throws.
        onCompleteListener.onSuccess(Pair(chatLists, registration.element ?: throw NullPointerException()))
    }
}
