/*
 * Tracks the admin share of a ChatService's notification counts: an admin-notification broadcast
 * adds one, a seen broadcast resets it to zero, and both rebroadcast the total.
 */
package com.talnorel.beloveproject.chatutil

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class AdminChatReceiver(var chatService: ChatService) : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {

        if (intent?.action == ChatService.action_admin_notification) {
            // The total is recomputed as the sum, so with 2 chat, 1 like and admin going from 0 to
            // 1, it becomes 4.
            chatService.notificationAdmin++
            chatService.allNotification = chatService.notificationChat + chatService.notificationLike + chatService.notificationAdmin
            chatService.sendBroadcastNotification()
        } else if (intent?.action == ChatService.action_admin_notification_seen) {
            chatService.notificationAdmin = 0
            chatService.allNotification = chatService.notificationChat + chatService.notificationLike + chatService.notificationAdmin
            chatService.sendBroadcastNotification()
        }
    }
}
