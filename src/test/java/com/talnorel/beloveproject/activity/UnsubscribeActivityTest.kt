/*
 * Walks the account-deletion path. From the profile editor the user confirms Unsubscribe,
 * UnsubscribeActivity loads four reasons, and confirm followed by yes sends an Unsubscription to
 * the backend and deletes the account. openUnsubscribe fills the user and unsubscribe fields that
 * reasons, confirm and answer use. The last reason, other, needs typed text and is sent with id
 * 9999. A listed reason is sent with its id and empty text, and answering no sends nothing.
 */
package com.talnorel.beloveproject.activity

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import backend.Backend
import backend.Unsubscription
import backend.User
import com.talnorel.beloveproject.AppTest
import com.talnorel.beloveproject.R
import com.talnorel.beloveproject.chatutil.ChatUtil
import com.talnorel.beloveproject.util.SharePreference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** On a taller phone, so that every reason row is laid out. */
@Config(qualifiers = "w360dp-h760dp")
class UnsubscribeActivityTest : AppTest() {

    private lateinit var user: User
    private lateinit var unsubscribe: UnsubscribeActivity

    /** From the profile editor: Unsubscribe, yes, and the reasons load. */
    private fun openUnsubscribe() {
        user = signInWithProfile()
        val profile = openProfileEditor()
        profile.findViewById<View>(R.id.unSubscribeButton).performClick()
        assertEquals(profile.getString(R.string.sure_to_un_subscribe), latestDialog().findViewById<android.widget.TextView>(R.id.tv_msg_desc).text)
        latestDialog().findViewById<View>(R.id.tv_yes).performClick()
        unsubscribe = open(nextStarted(profile))
        // The list must reach four rows before any test taps a reason.
        waitFor("the reasons") { reasons().childCount == 4 }
    }

    private fun reasons(): RecyclerView = unsubscribe.findViewById(R.id.unsubscribeRecyclerView)

    private fun confirm() = unsubscribe.findViewById<View>(R.id.confirmButton).performClick()

    /** Answers the confirm dialog. */
    private fun answer(yes: Boolean) = latestDialog().findViewById<View>(if (yes) R.id.yesButton else R.id.noButton).performClick()

    @Test
    fun otherNeedsTextAndWithItTheAccountIsDeleted() {
        openUnsubscribe()
        assertEquals("other", texts(reasons()).last())
        // Row index 3 is the last one, the other reason.
        reasons().getChildAt(3).performClick()
        confirm()
        assertEquals(unsubscribe.getString(R.string.please_input_reason_and_select), ShadowToast.getTextOfLatestToast())
        // Without text the confirm dialog stays closed, and a toast asks for a reason instead.
        assertFalse(latestDialog().isShowing)

        unsubscribe.findViewById<EditText>(R.id.reasonEditText).setText("Moving abroad")
        confirm()
        answer(true)
        waitFor("the account to go") { Backend.user(user.id) == null }
        // The other reason is stored with id 9999 and the typed text.
        assertEquals(listOf(Unsubscription(user.id, 9999, "Moving abroad")), Backend.unsubscriptions())
    }

    @Test
    fun aListedReasonIsSentOnlyOnYesThenTheUserIsSignedOut() {
        openUnsubscribe()
        // Row index 1 is sent as reason id 2, as the final assertions show.
        reasons().getChildAt(1).performClick()
        confirm()
        answer(false)
        // Gives any pending request a chance to run, so finding the user still there shows that no
        // deletion followed the no answer.
        settle()
        assertNotNull(Backend.user(user.id))

        confirm()
        answer(true)
        assertEquals(LogInActivity::class.java.name, nextStarted(unsubscribe).component!!.className)
        assertEquals(listOf(Unsubscription(user.id, 2, "")), Backend.unsubscriptions())
        assertNull(Backend.user(user.id))
        // Signing out also clears ChatUtil's user and sets the stored token to the text empty.
        assertNull(ChatUtil.instance!!.user)
        assertEquals("empty", SharePreference.getTokenUser(app))
        assertTrue(unsubscribe.isFinishing)
    }
}
