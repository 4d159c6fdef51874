/*
 * Turns each incoming push message into a notification, and for code "4" also into an app
 * broadcast for ChatService. All fields come from the message's data map, so a message without
 * data gives a notification with no title, text or extras.
 */
package com.talnorel.beloveproject.util

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.support.v4.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.talnorel.beloveproject.R
import com.talnorel.beloveproject.activity.StartUpActivity
import com.talnorel.beloveproject.chatutil.ChatService

class MyFirebaseMessagingService : FirebaseMessagingService(){

    override fun onMessageReceived(remoteMessage: RemoteMessage?) {
        super.onMessageReceived(remoteMessage)
        val data = remoteMessage?.data

        val code = data?.get("code")
        // Data code "4" (a support message) is also rebroadcast as ChatService's admin
        // notification action.
        if (code == "4"){
            val intent = Intent()
            intent.action = ChatService.action_admin_notification
            sendBroadcast(intent)
        }

        // Every message becomes a notification. Its tap opens StartUpActivity with the message's
        // code, key and userID, which StartUpActivity hands on to MainActivity.
        val id = System.currentTimeMillis().toInt()
        // NEW_TASK with CLEAR_TASK starts StartUpActivity in a fresh task, dropping activities
        // already open.
        val tap = Intent(this, StartUpActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            .putExtra("code", code).putExtra("key", data?.get("key")).putExtra("userID", data?.get("userID"))
        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // On Android O and later the channel must exist before notify, so it is created on each
        // message.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(NotificationChannel("messages", getString(R.string.messages), NotificationManager.IMPORTANCE_HIGH))
        }
        manager.notify(id, NotificationCompat.Builder(this, "messages")
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(data?.get("title"))
            .setContentText(data?.get("body"))
            .setAutoCancel(true)
            .setContentIntent(PendingIntent.getActivity(this, id, tap, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE))
            .build())
    }
}
