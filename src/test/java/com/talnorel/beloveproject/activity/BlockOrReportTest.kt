/*
 * Covers the block-or-report screen: picking a reason, confirming in a dialog, and what the block
 * then removes from matching and chats. The logged-in man and the woman are lazy, so a test that
 * needs only the login names me on a line of its own to create it. blockIntent hands the screen a
 * model User built from her id, and its ok extra names the caller. openBlock waits until the four
 * reasons load, and blockWithSecondReason ticks one and answers yes to the dialog.
 */
package com.talnorel.beloveproject.activity

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import backend.Backend
import com.talnorel.beloveproject.AppTest
import com.talnorel.beloveproject.R
import com.talnorel.beloveproject.chatutil.ChatService
import com.talnorel.beloveproject.chatutil.ChatUtil
import com.talnorel.beloveproject.logInMan
import com.talnorel.beloveproject.openProfile
import com.talnorel.beloveproject.model.User
import com.talnorel.beloveproject.woman
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class BlockOrReportTest : AppTest() {

    private val me by lazy { logInMan() }
    private val her by lazy { woman("Bopha") }

    private fun blockIntent(ok: String?) = Intent(app, BlockOrReport::class.java).putExtra("userData", User("${her.id}", "Bopha", "27", "")).putExtra("ok", ok)

    private fun openBlock(intent: Intent): BlockOrReport {
        val screen = open<BlockOrReport>(intent)
        waitFor("the reasons") { screen.findViewById<RadioGroup>(R.id.points_radio_group).childCount == 4 }
        return screen
    }

    private fun blockWithSecondReason(screen: BlockOrReport) {
        (screen.findViewById<RadioGroup>(R.id.points_radio_group).getChildAt(1) as RadioButton).isChecked = true
        screen.findViewById<View>(R.id.tvSave).performClick()
        assertEquals("Do you want to block Bopha ?", latestDialog().findViewById<TextView>(R.id.tv_msg_desc).text.toString())
        latestDialog().findViewById<View>(R.id.tv_yes).performClick()
    }

    @Test
    fun blockingWithAReasonTakesTheUserOutOfMatchingAndChats() {
        Backend.addLikeMessage(her.id, me.id, "Hi")
        // Starting ChatService fills ChatUtil's friends with her chat, so the test can later show
        // that the block removed it.
        Robolectric.buildService(ChatService::class.java).create().startCommand(0, 1)
        waitFor("her chat") { ChatUtil.getInstance()!!.friends.containsKey("${her.id}") }
        val screen = openBlock(blockIntent("fromMatchingDetail"))
        blockWithSecondReason(screen)
        // Blocking from the matching detail ends by starting MainActivity, which is opened next to
        // check both tabs.
        val mainIntent = nextStarted(screen)
        assertEquals(2, Backend.blocks().single().reportId)

        val main = open<MainActivity>(mainIntent)
        waitFor("the empty matching") { main.findViewById<View>(R.id.lytNoDataFoundMatching).isShown }
        main.findViewById<View>(R.id.tabChat).performClick()
        waitFor("the chat list") { main.findViewById<RecyclerView>(R.id.rcl_chat_list) != null }
        settle()
        assertEquals(0, main.findViewById<RecyclerView>(R.id.rcl_chat_list).adapter!!.itemCount)
    }

    @Test
    fun withoutTheBlockTickNothingIsSent() {
        me
        val screen = openBlock(blockIntent(null))
        // One click on the box leaves it unticked, and that is what makes save refuse.
        screen.findViewById<View>(R.id.chBlockUser).performClick()
        screen.findViewById<View>(R.id.tvSave).performClick()
        settle()
        assertTrue(texts(screen.window.decorView).contains(screen.getString(R.string.please_check_block_this_user)))
        assertTrue(Backend.blocks().isEmpty())
    }

    @Test
    fun withNoReasonsLoadedSaveShowsAMessage() {
        me
        // Set before the screen opens, so the reasons never load and there is nothing to wait for
        // here.
        Backend.unreachable = true
        val screen = open<BlockOrReport>(blockIntent(null))
        settle()
        screen.findViewById<View>(R.id.tvSave).performClick()
        settle()
        assertTrue(texts(screen.window.decorView).contains(screen.getString(R.string.something_went_wrong)))
    }

    @Test
    fun blockingFromTheLikedListClosesTheDetail() {
        Backend.addLike(me.id, her.id, 1)
        val detail = openProfile(YouLikedDetailActivity::class.java, her)
        detail.findViewById<View>(R.id.lytBlock).performClick()
        // The detail starts the block screen for a result, and handing that result code back is
        // what makes the detail finish.
        val request = shadowOf(detail).nextStartedActivityForResult
        val screen = openBlock(request.intent)
        blockWithSecondReason(screen)
        waitFor("the block") { screen.isFinishing }
        shadowOf(detail).receiveResult(request.intent, shadowOf(screen).resultCode, null)
        assertTrue(detail.isFinishing)
    }
}
