/*
 * Sends a message into a chat that already exists, once the friend's profile has loaded. It builds
 * the message from the request's text, the sender's profile and the friend's profile.
 */
package com.talnorel.beloveproject.chatutil

import com.google.firebase.database.ValueEventListener

internal class ExistingChatProfileListener(
    val resultListener: ChatIdResultListener,
    val chatId: String,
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

        val messageRef = resultListener.task.requestChatListener.chatUtil.database?.getReference()
            ?.child("chats")?.child(chatId)?.child("message") ?: throw NullPointerException()
        // push() adds a child with a generated key, so each message sits beside earlier ones
        // rather than replacing them.
        messageRef.push().setValue(map)
        resultListener.task.databaseRef.element?.removeEventListener(valueEventListener)

    }
}
