/*
 * Drives RecommendUserDetailActivity against the Backend for a logged-in man viewing a woman's
 * profile, and checks the love, like-and-chat, block and unblock controls. The lazy me and her
 * fields create the two users on first use. A test that needs the man logged in before the screen
 * opens therefore reads me first. openDetail opens her profile on this screen, and click taps a
 * view by id, so each test holds only its steps and checks.
 */
package com.talnorel.beloveproject.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import backend.Backend
import com.talnorel.beloveproject.AppTest
import com.talnorel.beloveproject.R
import com.talnorel.beloveproject.logInMan
import com.talnorel.beloveproject.openProfile
import com.talnorel.beloveproject.model.User
import com.talnorel.beloveproject.woman
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class RecommendUserDetailActivityTest : AppTest() {

    private val me by lazy { logInMan() }
    private val her by lazy { woman("Bopha") }

    private fun openDetail() = openProfile(RecommendUserDetailActivity::class.java, her)

    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()

    @Test
    fun loveHidesLoveAndLikeAndChatThenOpensTheLikeMessageScreen() {
        // Reading me here forces the lazy login before the screen loads.
        me
        val screen = openDetail()
        screen.click(R.id.btnLove)
        // Waits until the love button is no longer shown, then expects exactly one like in the
        // backend, of type 1.
        waitFor("the love") { !screen.findViewById<View>(R.id.btnLove).isShown }
        assertTrue(Backend.likes().single().type == 1)
        screen.click(R.id.btnLikeAndChat)
        val likeMessage = nextStarted(screen)
        assertEquals(MatchingLikeMessageChatActivity::class.java.name, likeMessage.component!!.className)
        // Like-and-chat starts the like-message screen but leaves the detail screen running.
        assertFalse(screen.isFinishing)
    }

    @Test
    fun loveOnAUserWhoLovedBackOpensMatched() {
        // Her type 1 like of the man is stored before the screen opens, so his love makes it
        // mutual.
        Backend.addLike(her.id, me.id, 1)
        val screen = openDetail()
        screen.click(R.id.btnLove)
        val matched = nextStarted(screen)
        assertEquals(MatchedActivity::class.java.name, matched.component!!.className)
        // The matched screen receives her as a parcelled User under userData, whose userId is her
        // id as a string.
        assertEquals("${her.id}", matched.getParcelableExtra<User>("userData")!!.userId)
    }

    @Test
    fun withNoChatAndNoLikeMessagesLeftTheServersReasonShows() {
        // Three like messages to other women, sent before the screen opens, use up the day's
        // allowance that the dialog text names as 3.
        for (name in listOf("A", "B", "C")) Backend.addLikeMessage(me.id, woman(name).id, "Hi")
        val screen = openDetail()
        settle()
        screen.click(R.id.btnLikeAndChat)
        waitFor("the dialog") { latestDialog().isShowing }
        assertTrue(latestDialog().findViewById<TextView>(R.id.tv_msg_desc).text.startsWith("You can send 3 like messages a day"))
        // When the limit is reached, no activity is started.
        assertEquals(null, shadowOf(screen).nextStartedActivity)
    }

    @Test
    fun aPopularUserOfOnesOwnGenderHasNoActions() {
        me
        // Opens a male profile with the gender extra set to male, the same as the logged-in man.
        val screen = openProfile(RecommendUserDetailActivity::class.java, Backend.addUser("Vuthy", "male", "1990-01-01"), "gender" to "male")
        for (id in listOf(R.id.lytBlock, R.id.btnLove, R.id.btnLikeAndChat)) assertFalse(screen.findViewById<View>(id).isShown)
    }

    @Test
    fun aFailedLoadSaysSoAndUnblockWaitsForTheProfile() {
        me
        // The backend is unreachable and the extras hold only the id and blockList as intentFrom,
        // so the screen's own load fails.
        Backend.unreachable = true
        val intent = Intent(app, RecommendUserDetailActivity::class.java).putExtra("userId", "${her.id}").putExtra("intentFrom", "blockList")
        val screen = Robolectric.buildActivity(RecommendUserDetailActivity::class.java, intent).setup().get()
        waitFor("the message") { ShadowToast.getTextOfLatestToast() == app.getString(R.string.something_went_wrong) }
        assertFalse(screen.findViewById<View>(R.id.spinKit).isShown)
        screen.click(R.id.btnUnblockUser)
        // Tapping unblock before any profile has loaded opens no dialog.
        assertNull(ShadowDialog.getLatestDialog())
    }
}
