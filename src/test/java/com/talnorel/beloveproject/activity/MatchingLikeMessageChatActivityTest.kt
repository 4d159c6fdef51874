/*
 * Drives MatchingLikeMessageChatActivity, where the logged-in man writes a first message along
 * with his like: a send that works, sends that fail or are refused, and an empty one. openScreen
 * passes her id, name, age and photo path as extras and builds the activity. me and her are lazy,
 * so each test creates them by touching them, the man first, before openScreen uses her id. A send
 * that works finishes the screen with RESULT_OK, stores the like message in Backend and writes the
 * text into the chat in the realtime database. A failed or refused send brings the send button
 * back and shows a toast.
 */
package com.talnorel.beloveproject.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import backend.Backend
import com.google.firebase.firestore.FirebaseFirestore
import com.talnorel.beloveproject.AppTest
import com.talnorel.beloveproject.R
import com.talnorel.beloveproject.databaseValue
import com.talnorel.beloveproject.logInMan
import com.talnorel.beloveproject.model.Singleton
import com.talnorel.beloveproject.woman
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class MatchingLikeMessageChatActivityTest : AppTest() {

    /**
     * Lazy, so the man is logged in at first use; each test touches it before anything that needs
     * a session.
     */
    private val me by lazy { logInMan() }
    private val her by lazy { woman("Bopha") }

    private fun openScreen(): MatchingLikeMessageChatActivity {
        val intent = Intent(app, MatchingLikeMessageChatActivity::class.java)
            .putExtra("likeId", "${her.id}").putExtra("name", "Bopha").putExtra("age", "27").putExtra("profile", "uploads/Bopha-1.jpg")
        return Robolectric.buildActivity(MatchingLikeMessageChatActivity::class.java, intent).setup().get()
    }

    @Test
    fun theLikeMessageIsSentAndTheChatRequested() {
        me
        // She has signed in on her phone and is online.
        FirebaseFirestore.getInstance().collection("User").document("${her.id}").set(mapOf("name" to "Bopha", "photo" to "", "active" to true))
        val screen = openScreen()
        waitFor("her online mark") { screen.findViewById<View>(R.id.img_online).isShown }
        screen.findViewById<TextView>(R.id.txtMessage_matching_like_chat_message).text = "Hello Bopha"
        screen.findViewById<View>(R.id.btnSend_matching_like_chat_message_box).performClick()
        // The screen finishing marks the end of the whole send, after the chat request too.
        waitFor("the chat request") { screen.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        assertEquals("Hello Bopha", Backend.likeMessages().single().message)
        // The friends entry under the man holds the chat key, which leads to the chat's messages;
        // the single message keeps its text inside its type map.
        val key = databaseValue("users/${me.id}/friends/${her.id}")
        val messages = databaseValue("chats/$key/message") as Map<*, *>
        assertEquals("Hello Bopha", ((messages.values.single() as Map<*, *>)["type"] as Map<*, *>)["text"])
    }

    @Test
    fun aLikeMessageNotSentKeepsTheScreenOpenAndSaysWhy() {
        me
        val screen = openScreen()
        val send = screen.findViewById<View>(R.id.btnSend_matching_like_chat_message_box)
        screen.findViewById<TextView>(R.id.txtMessage_matching_like_chat_message).text = "Hello Bopha"
        Backend.unreachable = true
        send.performClick()
        // The send button is hidden while sending, so it showing again marks the end of the
        // attempt.
        waitFor("the send button back") { send.isShown }
        assertEquals(app.getString(R.string.something_went_wrong), ShadowToast.getTextOfLatestToast())
        Backend.unreachable = false
        // Today's like messages are used up.
        for (name in listOf("Sreymom", "Chenda", "Rachana")) Backend.addLikeMessage(me.id, woman(name).id, "Hi")
        send.performClick()
        // Waiting for a second toast keeps the earlier error toast from passing this check.
        waitFor("the refusal") { send.isShown && ShadowToast.shownToastCount() == 2 }
        assertEquals("You can send 3 like messages a day. Try again tomorrow.", ShadowToast.getTextOfLatestToast())
        // A refused send neither closes the screen nor sets Singleton.actionClick to true.
        assertFalse(screen.isFinishing || Singleton.actionClick == true)
    }

    @Test
    fun anEmptyMessageIsNotSent() {
        me
        val screen = openScreen()
        screen.findViewById<View>(R.id.btnSend_matching_like_chat_message_box).performClick()
        // Gives a send time to start; the button still shown and no stored like message mean none
        // was made.
        settle()
        assertTrue(screen.findViewById<View>(R.id.btnSend_matching_like_chat_message_box).isShown)
        assertTrue(Backend.likeMessages().isEmpty())
    }
}
