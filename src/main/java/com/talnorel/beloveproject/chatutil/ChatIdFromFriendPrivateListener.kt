package com.talnorel.beloveproject.chatutil

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import kotlin.Pair

class ChatIdFromFriendPrivateListener(private val onCompleteListener: OnCompleteListener<Pair<String, ValueEventListener>>): ValueEventListener {
    override fun onDataChange(snapshot: DataSnapshot) {
        // A missing value becomes the text "null", which callers take as no chat.
        val chatId = snapshot.value.toString()
        // Passes itself along so it can be removed after this read.
        onCompleteListener.onSuccess(Pair(chatId, this))
    }

    override fun onCancelled(error: DatabaseError) { }
}
