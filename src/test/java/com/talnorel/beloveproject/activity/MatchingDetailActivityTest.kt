package com.talnorel.beloveproject.activity

import android.view.View
import android.widget.TextView
import backend.Backend
import com.talnorel.beloveproject.AppTest
import com.talnorel.beloveproject.R
import com.talnorel.beloveproject.logInMan
import com.talnorel.beloveproject.openProfile
import com.talnorel.beloveproject.woman
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class MatchingDetailActivityTest : AppTest() {

    @Test
    fun likeAndChatWithNoLikeMessagesLeftShowsTheServersReasonUntilOk() {
        val me = logInMan()
        val her = woman("Bopha")
        Backend.addLike(her.id, me.id, 1)
        for (name in listOf("A", "B", "C")) Backend.addLikeMessage(me.id, woman(name).id, "Hi")
        // As the "who liked you" list opens it.
        val detail = openProfile(MatchingDetailActivity::class.java, her, "intentFrom" to "likelist")
        settle()
        detail.findViewById<View>(R.id.btnLikeAndChat).performClick()
        val dialog = latestDialog()
        assertTrue(dialog.findViewById<TextView>(R.id.tv_msg_desc).text.startsWith("You can send 3 like messages a day"))
        dialog.findViewById<View>(R.id.btnTextView).performClick()
        assertFalse(dialog.isShowing)
    }
}
