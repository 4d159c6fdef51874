package com.talnorel.beloveproject.activity

import android.os.Handler
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

private class GetChatCompleteListener<TResult>(private val activity: ChatActivity ): OnCompleteListener<Void> {
    override fun onComplete(it: Task<Void>) {
        // Reloads the chat one second after the task completes, whether it succeeded or failed.
        Handler().postDelayed({
            activity.getChat()
        }, 1000)
    }
}
