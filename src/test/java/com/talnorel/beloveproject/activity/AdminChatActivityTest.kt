/*
 * Drives the support chat screen through Robolectric against the test Backend, checking which
 * replies it lists, in what order, and that none is listed twice. Each test builds a user with
 * replies already waiting and signs that user in. created() stops after create(), so a test can
 * tap the screen before it starts, while open() runs the whole lifecycle to visible. Messages go
 * out through the text box and send button, and rows() reads the list back once waitFor sees the
 * expected count.
 */
package com.talnorel.beloveproject.activity

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import backend.Backend
import backend.User
import com.talnorel.beloveproject.R
import com.talnorel.beloveproject.chatutil.ChatTest
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController

class AdminChatActivityTest : ChatTest() {

    /**
     * Set by created(), so every test must go through created() or open() before reading it.
     */
    private lateinit var dara: User

    /** Dara, who had the replies, opens the support chat as the chat list does. */
    private fun open(vararg replies: String): ActivityController<AdminChatActivity> = created(*replies).start().postCreate(null).resume().visible()

    private fun created(vararg replies: String): ActivityController<AdminChatActivity> {
        dara = newUser("Dara", "male")
        // Replies stored before the screen exists arrive with its first page rather than through
        // the live listener.
        for (reply in replies) Backend.replyAsSupport(dara.id, reply)
        signIn(dara)
        return Robolectric.buildActivity(AdminChatActivity::class.java).create()
    }

    private fun rows(chat: AdminChatActivity) = rows(chat, chat.chats)

    @Test
    fun theSupportChatSendsAndShowsTheTeamsReplies() {
        val lina = newUser("Lina", "female")
        Backend.replyAsSupport(lina.id, "Hello Lina")
        val screen = open("Welcome to BeLoves")
        val chat = screen.get()
        assertEquals("BeLoves Team", chat.findViewById<TextView>(R.id.tvName).text.toString())
        // Only the reply to dara shows; the one sent to lina belongs to another user and must not
        // reach this screen.
        waitFor("the welcome") { rows(chat) == listOf("received Welcome to BeLoves") }

        chat.findViewById<EditText>(R.id.message).setText("hello team")
        chat.findViewById<View>(R.id.btnSend).performClick()
        waitFor("the message") { rows(chat).size == 2 }
        // Sent while the screen is open, so this reply arrives live rather than with a page load.
        Backend.replyAsSupport(dara.id, "How can we help?")
        waitFor("the reply") { rows(chat).size == 3 }
        assertEquals(listOf("received Welcome to BeLoves", "sent hello team", "received How can we help?"), rows(chat))
        // Once the screen is destroyed it must stop listening, so the later reply leaves the list
        // at three.
        screen.pause().stop().destroy()
        Backend.replyAsSupport(dara.id, "Bye")
        settle()
        assertEquals(3, chat.chats.size)
    }

    @Test
    fun aMessageIsSentAsTyped() {
        val chat = open().get()
        chat.findViewById<EditText>(R.id.message).setText("Hello, team! សួស្តី")
        chat.findViewById<View>(R.id.btnSend).performClick()
        waitFor("the message") { rows(chat).isNotEmpty() }
        assertEquals(listOf("sent Hello, team! សួស្តី"), rows(chat))
    }

    @Test
    fun afterAReloadEachReplyIsListedOnce() {
        // Reloaded once before the first page arrives, and once after.
        val screen = created("Welcome to BeLoves")
        screen.get().findViewById<View>(R.id.txtReloadMatching).performClick()
        val chat = screen.start().postCreate(null).resume().visible().get()
        waitFor("the welcome") { rows(chat).isNotEmpty() }
        settle()
        assertEquals(listOf("received Welcome to BeLoves"), rows(chat))
        chat.findViewById<View>(R.id.txtReloadMatching).performClick()
        Backend.replyAsSupport(dara.id, "How can we help?")
        waitFor("the reply") { rows(chat).contains("received How can we help?") }
        settle()
        assertEquals(listOf("received Welcome to BeLoves", "received How can we help?"), rows(chat))
    }

    @Test
    fun olderMessagesLoadOnceScrolledToTheTop() {
        // With 20 replies, reply 1 being the oldest, the first page holds the newest 15, reply 6
        // to reply 20. Scrolling to row 0 then fetches the remaining five above them.
        val chat = open(*Array(20) { "reply ${it + 1}" }).get()
        val list = chat.findViewById<RecyclerView>(R.id.rclChat)
        waitFor("the last page") { rows(chat).size == 15 }
        assertEquals("received reply 6", rows(chat).first())
        list.scrollToPosition(0)
        waitFor("the older page") { rows(chat).size == 20 }
        assertEquals((1..20).map { "received reply $it" }, rows(chat))
    }
}
