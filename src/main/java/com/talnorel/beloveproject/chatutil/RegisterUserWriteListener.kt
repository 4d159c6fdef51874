/*
 * On its failure callback, this writes userMap to the User collection document named by user.id.
 * It reports the outcome through the success and failure listeners, which both reach back to this
 * writer for chatUtil and user.
 */
package com.talnorel.beloveproject.chatutil

import com.google.android.gms.tasks.OnFailureListener

internal class RegisterUserWriteListener(
    val chatUtil: ChatUtil,
    val user: ChatUser,
    val userMap: HashMap<*, *>
) : OnFailureListener {

    override fun onFailure(exception: java.lang.Exception) {

        // A missing Firestore instance throws instead of writing.
        chatUtil.firestoreDatabase?.collection("User")?.let { userRef ->
            userRef.document(user.id)
                .set(userMap)
                .addOnSuccessListener(RegisterUserSuccessListener(this))
                .addOnFailureListener(
                    RegisterUserFailureListener(
                        this
                    )
                )
        }?:run{
            //collection user is null
            throw NullPointerException()
        }

    }
}
