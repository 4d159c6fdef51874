/*
 * Adds a friend unless the listened value shows one already exists, and reports the friend id on
 * success either way. With no value, it writes "friend" to users/<current user
 * id>/friends/<friendID> in the Realtime Database and forwards the write's success or failure.
 */
package com.talnorel.beloveproject.chatutil

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener

class AddFriendValueListener (private val util: ChatUtil, private val onCompleteListener: OnCompleteListener<String>, private val friendID: String): ValueEventListener {
    override fun onCancelled(error: DatabaseError) {
        onCompleteListener.onError()
    }

    override fun onDataChange(snapshot: DataSnapshot) {
        if(snapshot.value != null) {
            onCompleteListener.onSuccess(friendID)
        } else {
            // A missing database or current user throws NullPointerException rather than reaching
            // onError.
            util.database?.reference?.child("users")?.let {
                util.user?.let { user ->
                    it.child(user.id).child("friends").child(
                        friendID
                    )
                        .setValue("friend")
                        .addOnSuccessListener { onCompleteListener.onSuccess(friendID) }
                        .addOnFailureListener { onCompleteListener.onError() }
                } ?: throw NullPointerException()
            } ?: throw NullPointerException()
        }

    }
}
