/*
 * Shows the failed user-document write's localized message as a short toast, using the writer's
 * chat utility context.
 */
package com.talnorel.beloveproject.chatutil

import android.widget.Toast

import com.google.android.gms.tasks.OnFailureListener

internal class RegisterUserFailureListener(val writer: RegisterUserWriteListener) : OnFailureListener {
    override fun onFailure(exception: Exception) {
        //register user failed
        Toast.makeText(writer.chatUtil.context, exception.localizedMessage, Toast.LENGTH_SHORT).show()
    }
}
