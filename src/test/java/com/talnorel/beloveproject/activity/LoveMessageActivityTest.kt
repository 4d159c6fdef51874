/*
 * Runs a like-message round trip between two users on the test backend and Firestore. One user
 * sends a like message from MatchingLikeMessageChatActivity, and the other signs in, sees it in
 * the chat tab and opens LoveMessageActivity. The tests then reply or skip and check the chat
 * document, the recorded like and the friends list. openLikeMessage sets the user and activity
 * fields that the tests and list() read later, so it must run first.
 */
package com.talnorel.beloveproject.activity

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import backend.Backend
import backend.User
import com.google.firebase.firestore.FirebaseFirestore
import com.talnorel.beloveproject.R
import com.talnorel.beloveproject.chatutil.ChatTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class LoveMessageActivityTest : ChatTest() {

    private lateinit var dara: User
    private lateinit var sophea: User
    private lateinit var main: MainActivity

    /** Dara sends Sophea a like message from its screen; Sophea opens it from her chat list. */
    private fun openLikeMessage(): LoveMessageActivity {
        dara = newUser("Dara", "male")
        sophea = newUser("Sophea", "female")
        signIn(dara)
        // The extras give the sending screen the target's id, name, picture and the age it
        // displays.
        val intent = Intent(app, MatchingLikeMessageChatActivity::class.java).putExtra("likeId", "${sophea.id}")
            .putExtra("name", "Sophea").putExtra("profile", sophea.profilePicture).putExtra("age", "30")
        val send = Robolectric.buildActivity(MatchingLikeMessageChatActivity::class.java, intent).setup().get()
        send.findViewById<EditText>(R.id.txtMessage_matching_like_chat_message).setText("You have a lovely smile")
        send.findViewById<View>(R.id.btnSend_matching_like_chat_message_box).performClick()
        // The send screen finishes once the like is stored, so finishing is taken as the message
        // having been sent.
        waitFor("the like message") { send.isFinishing }

        signIn(sophea)
        main = openChatTab()
        // The chat row must show the sender's name with the age, followed by the message text.
        waitFor("dara's message") { texts(list()) == listOf("Dara ,30", "You have a lovely smile") }
        list().getChildAt(0).performClick()
        // Tapping the row makes MainActivity start LoveMessageActivity, which is opened from that
        // intent.
        val love = open<LoveMessageActivity>(shadowOf(main).nextStartedActivity)
        assertEquals(listOf("Dara ,30", "You have a lovely smile"), texts(love.findViewById(R.id.lytDetail)).take(2))
        return love
    }

    /**
     * This reads main, so it is valid only after openLikeMessage has set it.
     */
    private fun list() = main.findViewById<RecyclerView>(R.id.rcl_chat_list)

    @Test
    fun likingBackMatchesAndOpensTheChat() {
        val love = openLikeMessage()
        love.findViewById<View>(R.id.btnReply_love_message).performClick()
        val next = nextStarted(love)
        assertEquals(ChatActivity::class.java.name, next.component!!.className)
        // Replying opens ChatActivity keyed by the chat document between the two users, and that
        // document must now be marked mutual.
        assertEquals(chat(dara, sophea).id, next.getStringExtra("key"))
        assertEquals(true, chat(dara, sophea).getBoolean("isMutual"))
        val chat = open<ChatActivity>(next)
        // The like message must become the only message of the new chat.
        waitFor("the message") { chat.chats.map { it.type!!.text } == listOf("You have a lovely smile") }
        assertTrue(love.isFinishing)
    }

    @Test
    fun passingUnfriendsAndReturnsToTheList() {
        val love = openLikeMessage()
        love.findViewById<View>(R.id.btnSkip_love_message).performClick()
        waitFor("the answer") { love.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(love).resultCode)
        // Skipping is checked on three sides: the like stored for the receiver, the sender's empty
        // friends list in Firestore, and a chat list polled until the row is gone.
        assertEquals(2, Backend.likes().first { it.from == sophea.id }.type)
        assertEquals(listOf<String>(), FirebaseFirestore.getInstance().collection("User").document("${dara.id}").get().result!!.get("friends"))
        waitFor("the list without dara") { texts(list()).isEmpty() }
    }
}
