/*
 * Converts a fetched Firestore profile document into a ChatUser and reports it, or reports an
 * error when there is none. The active flag and nine push flags are re-read from the document by
 * field name and written over whatever toObject mapped, with defaults for missing fields.
 */
package com.talnorel.beloveproject.chatutil

import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.firestore.DocumentSnapshot

internal class UserProfileSuccessListener(private val onCompleteListener: OnCompleteListener<ChatUser>) : OnSuccessListener<DocumentSnapshot> {
    override fun onSuccess(snapshot: DocumentSnapshot?) {
        // Null when the snapshot is null or the document does not exist, which ends in onError
        // below.
        val user = snapshot?.toObject(ChatUser::class.java)
        val active = snapshot?.getBoolean("active")
        val enablePushChat = snapshot?.getBoolean("enablePushChat")
        val enablePushLike = snapshot?.getBoolean("enablePushLike")
        val enablePushLikeMessage = snapshot?.getBoolean("enablePushLikeMessage")
        val enablePushMatch = snapshot?.getBoolean("enablePushMatch")
        val enablePushInAppMessage = snapshot?.getBoolean("enablePushInAppMessage")
        val enablePushInAppLike = snapshot?.getBoolean("enablePushInAppLike")
        val enablePushEmailMessage = snapshot?.getBoolean("enablePushEmailMessage")
        val enablePushEmailMatching = snapshot?.getBoolean("enablePushEmailMatching")
        val enablePushEmailLike = snapshot?.getBoolean("enablePushEmailLike")
        // A missing active field means false, while each missing push flag means true, so a
        // profile with none stored has every notification enabled.
        user?.active = active ?: false
        user?.enablePushChat = enablePushChat ?: true
        user?.enablePushLike = enablePushLike ?: true
        user?.enablePushLikeMessage = enablePushLikeMessage ?: true
        user?.enablePushMatch = enablePushMatch ?: true
        user?.enablePushInAppMessage = enablePushInAppMessage ?: true
        user?.enablePushInAppLike = enablePushInAppLike ?: true
        user?.enablePushEmailMessage = enablePushEmailMessage ?: true
        user?.enablePushEmailMatching = enablePushEmailMatching ?: true
        user?.enablePushEmailLike = enablePushEmailLike ?: true
        if(user != null)
            onCompleteListener.onSuccess(user)
        else
            onCompleteListener.onError()
    }
}
