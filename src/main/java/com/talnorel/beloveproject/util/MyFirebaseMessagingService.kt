package com.talnorel.beloveproject.util

import android.content.Intent
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.talnorel.beloveproject.chatutil.ChatService

class MyFirebaseMessagingService : FirebaseMessagingService(){

    override fun onMessageReceived(remoteMessage: RemoteMessage?) {
        super.onMessageReceived(remoteMessage)
        val data = remoteMessage?.data

        val code = data?.get("code")
        // Only data code "4" is handled, and it is rebroadcast as ChatService's admin notification
        // action. Other messages are ignored.
        if (code == "4"){
            val intent = Intent()
            intent.action = ChatService.action_admin_notification
            sendBroadcast(intent)
        }

    }
}
