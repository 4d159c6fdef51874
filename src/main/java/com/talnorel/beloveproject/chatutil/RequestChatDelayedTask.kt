/*
 * When run, asks for the chat id with the friend and stores the returned database reference in the
 * shared holder, so later listeners can detach from it.
 */
package com.talnorel.beloveproject.chatutil

import com.google.firebase.database.DatabaseReference

import kotlin.jvm.internal.Ref

internal class RequestChatDelayedTask(
    val requestChatListener: RequestChatListener,
    val databaseRef: Ref.ObjectRef<DatabaseReference?>
) : Runnable {
    override fun run() {
        databaseRef.element = requestChatListener.chatUtil.getChatIdFromFriendPrivate(
            requestChatListener.friendId,
            ChatIdResultListener(
                this
            )
        )
    }
}
