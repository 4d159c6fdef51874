/*
 * Turns a Firestore user snapshot into a ChatUser and reports it. The document is mapped to the
 * model, and then the active flag and push settings are read again from their fields with
 * defaults. The result goes to onSuccess, or to onError when no model results.
 */
package com.talnorel.beloveproject.chatutil

import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestoreException

internal class UserProfileListener(
    val id: String?,
    val onCompleteListener: OnCompleteListener<ChatUser?>
) : EventListener<DocumentSnapshot?> {
    override fun onEvent(value: DocumentSnapshot?, e: FirebaseFirestoreException?) {
        // Only a snapshot whose id equals the requested id, or a null one (a failed listen),
        // triggers a callback; any other snapshot is dropped without notifying anyone.
        if (value == null || value.id == id) {
            val userModel = value?.toObject(ChatUser::class.java)
            // getBoolean gives null for a field the document lacks, and the defaults below replace
            // that null.
            val active = value?.getBoolean("active")
            val pushChat = value?.getBoolean("enablePushChat")
            val pushLike = value?.getBoolean("enablePushLike")
            val pushLikeMessage = value?.getBoolean("enablePushLikeMessage")
            val pushMatch = value?.getBoolean("enablePushMatch")
            val pushInAppMessage = value?.getBoolean("enablePushInAppMessage")
            val pushInAppLike = value?.getBoolean("enablePushInAppLike")
            val pushEmailMessage = value?.getBoolean("enablePushEmailMessage")
            val pushEmailMatching = value?.getBoolean("enablePushEmailMatching")
            val pushEmailLike = value?.getBoolean("enablePushEmailLike")

            // A missing field means inactive but every push option on. For example, a document
            // without enablePushMatch yields enablePushMatch true, and one without active yields
            // active false, whatever toObject produced.
            userModel?.active = active ?: false
            userModel?.enablePushChat = pushChat ?: true
            userModel?.enablePushLike = pushLike ?: true
            userModel?.enablePushLikeMessage = pushLikeMessage ?: true
            userModel?.enablePushMatch = pushMatch ?: true
            userModel?.enablePushInAppMessage = pushInAppMessage ?: true
            userModel?.enablePushInAppLike = pushInAppLike ?: true
            userModel?.enablePushEmailMessage = pushEmailMessage ?: true
            userModel?.enablePushEmailMatching = pushEmailMatching ?: true
            userModel?.enablePushEmailLike = pushEmailLike ?: true

            // A null snapshot, or one for a document that does not exist, leaves userModel null
            // and ends in onError.
            if (userModel != null) {
                onCompleteListener.onSuccess(userModel)
            } else {
                onCompleteListener.onError()
            }
        }
    }
}
