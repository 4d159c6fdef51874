package com.talnorel.beloveproject.activity

import android.os.Handler
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

/**
 * Waits one second after the task completes, success or failure, before reloading the chat.
 */
private class GetChatCompleteListener<TResult>(private val activity: AdminChatActivity) : OnCompleteListener<Void> { override fun onComplete(task: Task<Void>) { Handler().postDelayed({ activity.getChat() }, 1000) } }
