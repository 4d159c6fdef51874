/*
 * Once the prior step succeeds, this waits one second and then looks up the chat with the friend;
 * the result string itself is not used.
 */
package com.talnorel.beloveproject.chatutil

import android.os.Handler

import com.google.firebase.database.DatabaseReference

import kotlin.jvm.internal.Ref

internal class RequestChatListener(val chatUtil: ChatUtil,
                                   val onCompleteListener: OnCompleteListener<String>,
                                   val friendId: String,
                                   val message: String,
                                   val self: ChatUser?
) : OnCompleteListener<String> {

    override fun onError() {
        onCompleteListener.onError()
    }

    override fun onSuccess(result: String) {
        // The holder starts empty and is shared by the delayed task and its listeners, which fill
        // it and read it.
        val databaseRef = Ref.ObjectRef<DatabaseReference?>()
        databaseRef.element = null


        Handler().postDelayed(
            RequestChatDelayedTask(
                this,
                databaseRef
            ), 1000)
    }
}
