/*
 * Creates a new chat for the sender and the friend once the friend's profile has loaded. A fresh
 * key under chats is reported to the caller, the first message is pushed under that key's message
 * node, and both user ids are written to its users node.
 */
package com.talnorel.beloveproject.chatutil

import com.google.firebase.database.ValueEventListener

internal class NewChatProfileListener(
    val resultListener: ChatIdResultListener,
    val valueEventListener: ValueEventListener
) : OnCompleteListener<ChatUser> {
    override fun onError() {
        resultListener.task.requestChatListener.onCompleteListener.onError()

    }

    override fun onSuccess(result: ChatUser) {
        val map =
            resultListener.task.requestChatListener.chatUtil.getChatHashMap(
                resultListener.task.requestChatListener.message,
                resultListener.task.requestChatListener.self ?: throw NullPointerException(),
                result
            )

        // Both participants map to the same value, so the users node holds two keys, or only one
        // if self's id equals friendId.
        val mapUser = HashMap<String, String?>()
        mapUser[(resultListener.task.requestChatListener.self ?: throw NullPointerException()).id] =
            "user"
        mapUser[resultListener.task.requestChatListener.friendId] = "user"

        resultListener.task.requestChatListener.chatUtil.database?.reference?.child("chats")?.push().let { dbRef ->
            dbRef?.key?.let {
                resultListener.task.requestChatListener.onCompleteListener.onSuccess(
                    it
                )
            }
            (dbRef?.child("message") ?: throw NullPointerException()).push().setValue(map)
            dbRef.child("users").setValue(mapUser)
        }

        resultListener.task.databaseRef.element?.removeEventListener(
            valueEventListener
        )
    }
}
