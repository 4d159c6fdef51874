/*
 * Tests YouLikedDetailActivity, the profile of someone the logged-in man has liked. When both love
 * each other, like-and-chat opens ChatActivity with their friend key and finishes the screen.
 * Without a match, it opens the like-message screen with her id, and it is hidden once a like
 * message has gone out without a match. A failed load shows a no-connection panel whose reload
 * retries, and an unknown id shows the server's message in a toast.
 */
package com.talnorel.beloveproject.activity

import android.content.Intent
import android.view.View
import android.widget.TextView
import backend.Backend
import com.talnorel.beloveproject.AppTest
import com.talnorel.beloveproject.R
import com.talnorel.beloveproject.databaseValue
import com.talnorel.beloveproject.logInMan
import com.talnorel.beloveproject.openProfile
import com.talnorel.beloveproject.woman
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowToast

class YouLikedDetailActivityTest : AppTest() {

    private val me by lazy { logInMan() }
    private val her by lazy { woman("Bopha") }

    private fun openDetail() = openProfile(YouLikedDetailActivity::class.java, her)

    @Test
    fun aMatchsLikeAndChatOpensTheChat() {
        // Type 1 likes in both directions make a match.
        Backend.addLike(me.id, her.id, 1)
        Backend.addLike(her.id, me.id, 1)
        val screen = openDetail()
        screen.findViewById<View>(R.id.btnLikeAndChat).performClick()
        val chat = nextStarted(screen)
        assertEquals(ChatActivity::class.java.name, chat.component!!.className)
        // The chat key passed on is the value stored under users/me/friends/her in the database.
        assertEquals(databaseValue("users/${me.id}/friends/${her.id}"), chat.getStringExtra("key"))
        assertTrue(screen.isFinishing)
    }

    @Test
    fun withoutAMatchLikeAndChatOpensTheLikeMessageScreen() {
        Backend.addLike(me.id, her.id, 1)
        val screen = openDetail()
        screen.findViewById<View>(R.id.btnLikeAndChat).performClick()
        val likeMessage = nextStarted(screen)
        assertEquals(MatchingLikeMessageChatActivity::class.java.name, likeMessage.component!!.className)
        // likeId carries her id as a string.
        assertEquals("${her.id}", likeMessage.getStringExtra("likeId"))
    }

    @Test
    fun afterALikeMessageWithoutAMatchThereIsNoLikeAndChat() {
        Backend.addLikeMessage(me.id, her.id, "Hi")
        assertFalse(openDetail().findViewById<View>(R.id.btnLikeAndChat).isShown)
    }

    @Test
    fun aFailedLoadOffersReloadAndAnUnknownUserShowsTheServersReason() {
        // Forces the lazy login before the backend becomes unreachable.
        me
        Backend.unreachable = true
        val screen = Robolectric.buildActivity(YouLikedDetailActivity::class.java, Intent(app, YouLikedDetailActivity::class.java).putExtra("userId", "${her.id}")).setup().get()
        waitFor("the no-connection panel") { screen.findViewById<View>(R.id.lytNoConn).isShown }
        Backend.unreachable = false
        screen.findViewById<View>(R.id.txtReloadMatching).performClick()
        // More text follows her name and a comma, so only the start of the text is checked.
        waitFor("the profile") { screen.findViewById<TextView>(R.id.txtName_in_matching_detail).text.startsWith("Bopha, ") }

        // No created user has the id 999, and the toast carries the server's reason text.
        Robolectric.buildActivity(YouLikedDetailActivity::class.java, Intent(app, YouLikedDetailActivity::class.java).putExtra("userId", "999")).setup()
        waitFor("the reason") { ShadowToast.getTextOfLatestToast() == "No such user" }
    }
}
