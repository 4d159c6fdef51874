package com.talnorel.beloveproject.chatutil

import android.util.Log

import com.google.firebase.database.ValueEventListener

internal class ChatIdResultListener(val task: RequestChatDelayedTask) : OnCompleteListener<Pair<String, ValueEventListener>> {

    override fun onError() {
        task.requestChatListener.onCompleteListener.onError()
    }

    override fun onSuccess(result: Pair<String, ValueEventListener>) {
        val valueListener = result.second
        // "friend" or "null" means no chat id was found; any other value is the existing chat id.
        if (result.first != "friend" && result.first != "null") {
            val id = result.first

            // The caller gets the chat id before the message is written, so success does not mean
            // delivery.
            task.requestChatListener.onCompleteListener.onSuccess(id)

            //existing chat between user and friend
            task.requestChatListener.chatUtil.getUserProfile(
                task.requestChatListener.friendId,
                ExistingChatProfileListener(
                    this,
                    result.first,
                    valueListener
                )
            )

        } else {
            Log.d("Friend", task.requestChatListener.chatUtil.friends[task.requestChatListener.friendId].toString())
            // The friend being absent from friends leads to a new chat; if the friend is present,
            // the listener is detached and an error is reported.
            if (task.requestChatListener.chatUtil.friends[task.requestChatListener.friendId] == null) {
                //no chat between user and friend

                task.requestChatListener.chatUtil.getUserProfile(
                    task.requestChatListener.friendId,
                    NewChatProfileListener(
                        this,
                        valueListener
                    )
                )
            } else {
                //remove event listener if no callback
                task.databaseRef.element?.removeEventListener(valueListener)
                task.requestChatListener.onCompleteListener.onError()
            }
        }
    }
}
