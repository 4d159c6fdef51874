/*
 * Checks two paths through MatchingDetailActivity, each starting from a logged-in man and a woman
 * stored in Backend. The first opens her profile from the "who liked you" list after today's like
 * messages are spent and reads the dialog the like-and-chat button brings up. The second opens her
 * from the block list while Backend is unreachable. It reloads once the server is back and only
 * then gets the unblock question.
 */
package com.talnorel.beloveproject.activity

import android.content.Intent
import android.view.View
import android.widget.TextView
import backend.Backend
import com.talnorel.beloveproject.AppTest
import com.talnorel.beloveproject.R
import com.talnorel.beloveproject.logInMan
import com.talnorel.beloveproject.openProfile
import com.talnorel.beloveproject.woman
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog

class MatchingDetailActivityTest : AppTest() {

    @Test
    fun likeAndChatWithNoLikeMessagesLeftShowsTheServersReasonUntilOk() {
        val me = logInMan()
        val her = woman("Bopha")
        Backend.addLike(her.id, me.id, 1)
        // Three like messages to three other women today reach the limit of 3 a day that the
        // dialog quotes, so the server refuses this one.
        for (name in listOf("A", "B", "C")) Backend.addLikeMessage(me.id, woman(name).id, "Hi")
        // As the "who liked you" list opens it.
        val detail = openProfile(MatchingDetailActivity::class.java, her, "intentFrom" to "likelist")
        // Lets the profile load finish so the tap reaches a loaded screen.
        settle()
        detail.findViewById<View>(R.id.btnLikeAndChat).performClick()
        val dialog = latestDialog()
        // Only the start is compared, since the server's reason goes on past it.
        assertTrue(dialog.findViewById<TextView>(R.id.tv_msg_desc).text.startsWith("You can send 3 like messages a day"))
        dialog.findViewById<View>(R.id.btnTextView).performClick()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun offTheServerABlockedProfileOffersReloadAndUnblockWaitsForIt() {
        logInMan()
        val her = woman("Bopha")
        Backend.unreachable = true
        // Built by hand, not through openProfile, so the screen starts while Backend.unreachable
        // is set; the id goes in as a string.
        val intent = Intent(app, MatchingDetailActivity::class.java).putExtra("userId", "${her.id}").putExtra("intentFrom", "blockList")
        val detail = Robolectric.buildActivity(MatchingDetailActivity::class.java, intent).setup().get()
        detail.findViewById<View>(R.id.btnUnblockUser).performClick()
        // With no profile loaded, the unblock tap asks nothing; after the reload the question
        // names her.
        assertNull(ShadowDialog.getLatestDialog())
        waitFor("the no-connection panel") { detail.findViewById<View>(R.id.lytNoConn).isShown }
        Backend.unreachable = false
        detail.findViewById<View>(R.id.txtReloadMatching).performClick()
        waitFor("the profile") { detail.findViewById<TextView>(R.id.txtName_in_matching_detail).text.startsWith("Bopha, ") }
        detail.findViewById<View>(R.id.btnUnblockUser).performClick()
        assertEquals("Do you want to unblock Bopha ?", latestDialog().findViewById<TextView>(R.id.tv_msg_desc).text.toString())
    }
}
