/*
 * Tests the suspended-account flow. The user is given SUSPENDED status with the argument 1, and
 * SuspendActivity then lists its reasons and offers two links, to PrivacyPolicyActivity and
 * AppealActivity. openSuspended must run first in every test, because it fills the user and
 * suspend lateinit fields that tapLink, openAppeal and send rely on. An accepted appeal is stored
 * by the backend, puts the account IN_REVIEW and restarts at StartUpActivity. A refused appeal
 * leaves the form usable, and Let's start leads to EditProfileActivity, whose submit also files an
 * appeal.
 */
package com.talnorel.beloveproject.activity

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.EditText
import android.widget.TextView
import backend.AccountStatus
import backend.Backend
import backend.User
import com.talnorel.beloveproject.AppTest
import com.talnorel.beloveproject.R
import com.talnorel.beloveproject.util.SharePreference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class SuspendActivityTest : AppTest() {

    private lateinit var user: User
    private lateinit var suspend: SuspendActivity

    /** A user suspended for their photo opens the screen MainActivity sends them to. */
    private fun openSuspended() {
        user = signInWithProfile()
        Backend.setAccountStatus(user.id, AccountStatus.SUSPENDED, 1)
        suspend = Robolectric.buildActivity(SuspendActivity::class.java, Intent(app, SuspendActivity::class.java)).setup().get()
        // Two rows in the reasons list show the suspension data has loaded.
        waitFor("the reasons") { suspend.findViewById<RecyclerView>(R.id.suspendRecyclerView).childCount == 2 }
    }

    /** Taps the link of the text view, as LinkMovementMethod hands the tap to its span. */
    private fun tapLink(id: Int) {
        val view = suspend.findViewById<TextView>(id)
        val text = view.text as Spanned
        // single() fails the test unless exactly one ClickableSpan covers the text.
        text.getSpans(0, text.length, ClickableSpan::class.java).single().onClick(view)
    }

    private fun openAppeal(): AppealActivity {
        tapLink(R.id.noteTextView)
        // Returns the running AppealActivity built from the intent the link started.
        return open(nextStarted(suspend))
    }

    private fun send(appeal: AppealActivity, subject: String, message: String) {
        appeal.findViewById<EditText>(R.id.subjectEditText).setText(subject)
        appeal.findViewById<EditText>(R.id.messageEditText).setText(message)
        appeal.findViewById<View>(R.id.submitButton).performClick()
    }

    @Test
    fun theReasonsShowAndTheLinksOpenThePrivacyPolicyAndTheAppeal() {
        openSuspended()
        assertEquals("Your profile photo breaks our photo rules.", suspend.textOf(R.id.reasonTextView))
        assertTrue(texts(suspend.findViewById(R.id.suspendRecyclerView)).contains("Remove photos of other people."))
        tapLink(R.id.contentTextView)
        assertEquals(PrivacyPolicyActivity::class.java.name, nextStarted(suspend).component!!.className)
        tapLink(R.id.noteTextView)
        assertEquals(AppealActivity::class.java.name, nextStarted(suspend).component!!.className)
    }

    @Test
    fun anAppealIsKeptByTheServerAndTheAppStartsAgain() {
        openSuspended()
        val appeal = openAppeal()
        send(appeal, "My photo", "It is me in the photo.")
        // The backend is checked only after the sent dialog shows.
        waitFor("the sent dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertEquals(listOf("My photo" to "It is me in the photo."), Backend.appeals().map { it.subject to it.message })
        // After the appeal, the stored user's status is IN_REVIEW.
        assertEquals(AccountStatus.IN_REVIEW, Backend.user(user.id)!!.status)

        // The dialog's button sends the app back to StartUpActivity.
        latestDialog().findViewById<View>(R.id.btnTextView).performClick()
        assertEquals(StartUpActivity::class.java.name, nextStarted(appeal).component!!.className)
    }

    @Test
    fun aRefusedAppealShowsSendUnsuccessfully() {
        openSuspended()
        val appeal = openAppeal()
        // The account left suspension meanwhile, so the server refuses the appeal.
        Backend.setAccountStatus(user.id, AccountStatus.NORMAL)
        send(appeal, "My photo", "It is me.")
        // The refusal surfaces as the send_unsuccessfully toast, the submit button stays enabled
        // for another try, and no appeal is stored.
        waitFor("the toast") { ShadowToast.getTextOfLatestToast() == appeal.getString(R.string.send_unsuccessfully) }
        assertTrue(appeal.findViewById<View>(R.id.submitButton).isEnabled)
        assertTrue(Backend.appeals().isEmpty())
    }

    @Test
    fun letsStartOpensTheProfileEditorWhoseSubmitAppeals() {
        openSuspended()
        suspend.findViewById<View>(R.id.letStartButton).performClick()
        val started = nextStarted(suspend)
        // The editor is started with is_suspend true, and in that mode its unsubscribe button is
        // GONE.
        assertTrue(started.getBooleanExtra("is_suspend", false))
        val profile = open<EditProfileActivity>(started)
        // Waits until the stored profile's name, Dara, is shown.
        waitFor("the profile") { profile.textOf(R.id.tvNameValue) == "Dara" }
        assertEquals(View.GONE, profile.findViewById<View>(R.id.unSubscribeButton).visibility)

        profile.findViewById<View>(R.id.submitButton).performClick()
        assertEquals(StartUpActivity::class.java.name, nextStarted(profile).component!!.className)
        assertEquals(listOf(user.id), Backend.appeals().map { it.userId })
        // Submitting also sets the in-review flag in SharePreference.
        assertTrue(SharePreference.getInReviewUser(app))
    }
}
