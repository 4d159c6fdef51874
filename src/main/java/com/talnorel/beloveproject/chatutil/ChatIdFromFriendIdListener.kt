/*
 * Wraps a result listener so that a chat id lookup fires once: after forwarding the result, it
 * detaches the ValueEventListener carried in the pair from the referenced DatabaseReference.
 */
package com.talnorel.beloveproject.chatutil

import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener
import kotlin.Pair
import kotlin.jvm.internal.Ref

class ChatIdFromFriendIdListener(private val onCompleteListener: OnCompleteListener<in Pair<String, ValueEventListener>>, private val reference: Ref.ObjectRef<DatabaseReference>):
    OnCompleteListener<Pair<String, ValueEventListener>> {
    override fun onSuccess(result: Pair<String, ValueEventListener>) {
        onCompleteListener.onSuccess(result)
        reference.element?.removeEventListener(result.second)
    }

    override fun onError() {
        // Errors are forwarded without detaching anything.
        onCompleteListener.onError()
    }
}
