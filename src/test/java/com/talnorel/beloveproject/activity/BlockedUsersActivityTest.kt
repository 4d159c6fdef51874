/*
 * Walks the blocked-users list to the profile and back. One stored block shows as one row, and
 * tapping it opens the profile for a result. Confirming unblock there clears the block on the
 * server. The profile's result code is then handed back to the list, which must show its empty
 * panel.
 */
package com.talnorel.beloveproject.activity

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import backend.Backend
import com.talnorel.beloveproject.AppTest
import com.talnorel.beloveproject.R
import com.talnorel.beloveproject.logInMan
import com.talnorel.beloveproject.woman
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class BlockedUsersActivityTest : AppTest() {

    @Test
    fun aBlockedUserOpensAndUnblockTakesHerOffTheList() {
        val me = logInMan()
        val her = woman("Bopha")
        Backend.addBlock(me.id, her.id, 1)
        val list = Robolectric.buildActivity(BlockedUsersActivity::class.java).setup().get()
        val rows = list.findViewById<RecyclerView>(R.id.rcl_block_list)
        waitFor("the list") { rows.childCount == 1 }
        assertEquals("Bopha", rows.getChildAt(0).findViewById<TextView>(R.id.tvName).text.toString())
        rows.getChildAt(0).performClick()

        val request = shadowOf(list).nextStartedActivityForResult
        val detail = open<MatchingDetailActivity>(request.intent)
        // The name field reads as the name followed by a comma once the profile has loaded.
        waitFor("the profile") { detail.findViewById<TextView>(R.id.txtName_in_matching_detail).text.startsWith("Bopha, ") }
        // A blocked profile hides the love button and offers unblock instead.
        assertTrue(!detail.findViewById<View>(R.id.btnLove).isShown)
        detail.findViewById<View>(R.id.btnUnblockUser).performClick()
        assertEquals("Do you want to unblock Bopha ?", latestDialog().findViewById<TextView>(R.id.tv_msg_desc).text.toString())
        latestDialog().findViewById<View>(R.id.btn_text_yes_in_alert_dialog_no_title).performClick()
        waitFor("the unblock") { detail.isFinishing }
        assertTrue(Backend.blocks().isEmpty())

        // Returns the profile's result to the list the way the system would when the started
        // activity finishes.
        shadowOf(list).receiveResult(request.intent, shadowOf(detail).resultCode, null)
        waitFor("the empty list") { list.findViewById<View>(R.id.lytNoBlock).isShown }
    }
}
