package com.talnorel.beloveproject.activity

import android.os.Handler
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

/**
 * Waits one second after the task completes, success or failure, before reloading the chat of
 * the AdminChatActivity or ChatActivity it was made for.
 */
private class GetChatCompleteListener<TResult>(private val getChat: () -> Unit) : OnCompleteListener<Void> {
    constructor(activity: AdminChatActivity) : this({ activity.getChat() })
    constructor(activity: ChatActivity) : this({ activity.getChat() })
    override fun onComplete(task: Task<Void>) { Handler().postDelayed({ getChat() }, 1000) }
}
