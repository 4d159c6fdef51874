/*
 * Tests MyFirebaseMessagingService's notifications and where tapping them leads. push() clears the
 * notifications, delivers one data message to a newly created service, checks that exactly one
 * notification shows the message's title and body, and returns the intent its tap would start.
 * tap() opens that intent as StartUpActivity and then opens the MainActivity it starts, so the
 * push's code decides what MainActivity does. Code 1 must open the chat, 2 the chat tab, and 4 the
 * support chat.
 */
package com.talnorel.beloveproject.util

import android.app.NotificationManager
import android.content.Intent
import android.support.design.widget.BottomNavigationView
import android.support.v4.view.ViewPager
import android.widget.TextView
import com.google.firebase.messaging.RemoteMessage
import com.talnorel.beloveproject.R
import com.talnorel.beloveproject.activity.AdminChatActivity
import com.talnorel.beloveproject.activity.ChatActivity
import com.talnorel.beloveproject.activity.MainActivity
import com.talnorel.beloveproject.activity.StartUpActivity
import com.talnorel.beloveproject.chatutil.ChatTest
import com.talnorel.beloveproject.chatutil.ChatUtil
import com.talnorel.beloveproject.chatutil.OnCompleteListener
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class MyFirebaseMessagingServiceTest : ChatTest() {

    /** Delivers the push to this device; the intent its notification's tap starts. */
    private fun push(vararg data: Pair<String, String>): Intent {
        val manager = app.getSystemService(NotificationManager::class.java)
        // Cleared first so that single() sees only this push's notification.
        manager.cancelAll()
        Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
            .onMessageReceived(RemoteMessage.Builder("device").setData(mapOf(*data)).build())
        val notification = shadowOf(manager).allNotifications.single()
        assertEquals(data.toMap()["title"] to data.toMap()["body"], shadowOf(notification).contentTitle to shadowOf(notification).contentText)
        return shadowOf(notification.contentIntent).savedIntent
    }

    /** The tap opens StartUpActivity, which opens MainActivity with the push's code. */
    private fun tap(intent: Intent): MainActivity {
        assertEquals(StartUpActivity::class.java.name, intent.component!!.className)
        // StartUpActivity must find the user-tip status set to true when it opens. passTime(2)
        // then lets it start MainActivity.
        SharePreference.setStatusUserTip(true, app)
        val startUp = open<StartUpActivity>(intent)
        passTime(2)
        return open(nextStarted(startUp))
    }

    @Test
    fun aChatMessageNotificationOpensTheChat() {
        val dara = newUser("Dara", "male")
        val sophea = newUser("Sophea", "female")
        // The key returned by match is the chat key that the push carries.
        val key = match(dara, sophea)
        signIn(dara)
        // As the matching screen does after his love.
        ChatUtil.instance!!.addFriend("${sophea.id}", object : OnCompleteListener<String> {})
        settle()

        // The push carries the chat key, Sophea's id and her name as title. ChatActivity must get
        // them as its key, id and name extras.
        val main = tap(push("code" to "1", "key" to key, "userID" to "${sophea.id}", "title" to "Sophea", "body" to "Hi Dara"))
        val chat = nextStarted(main)
        assertEquals(ChatActivity::class.java.name, chat.component!!.className)
        assertEquals(listOf(key, "${sophea.id}", "Sophea"), listOf("key", "id", "name").map { chat.getStringExtra(it) })
    }

    @Test
    fun likeNotificationsOpenTheChatTabAndSupportOnesTheSupportChat() {
        signIn(newUser("Dara", "male"))
        val main = tap(push("code" to "2", "title" to "Sophea liked you", "body" to "Have a look"))
        assertEquals(R.id.tabChat, main.findViewById<BottomNavigationView>(R.id.navigations).selectedItemId)
        val pages = main.findViewById<ViewPager>(R.id.chatViewPager)
        // After moving to the second chat page, the pager must be back at page 0 a second later.
        pages.currentItem = 1
        passTime(1)
        assertEquals(0, pages.currentItem)

        val support = tap(push("code" to "4", "title" to "BeLoves Team", "body" to "Welcome"))
        assertEquals(AdminChatActivity::class.java.name, nextStarted(support).component!!.className)
        // The support push also sets the badge to 1.
        assertEquals("1", support.findViewById<TextView>(R.id.cart_badge).text.toString())
    }
}
