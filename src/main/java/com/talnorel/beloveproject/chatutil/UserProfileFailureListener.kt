/*
 * Turns any failure of the profile fetch into onError; the exception itself is dropped.
 */
package com.talnorel.beloveproject.chatutil

import com.google.android.gms.tasks.OnFailureListener

internal class UserProfileFailureListener(private val onCompleteListener: OnCompleteListener<ChatUser>) : OnFailureListener {
    override fun onFailure(exception: Exception) {
        onCompleteListener.onError()
    }
}
