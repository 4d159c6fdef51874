/*
 * Walks through phone login: LogInActivity opens PhoneLoginActivity, which has a code sent and
 * opens VerificationActivity. The right code there signs in with FirebaseAuth, logs in to Backend
 * and opens ConfirmEmailActivity. codeScreen is the shared path to the code screen, and
 * PhoneAuthProvider.lastCodeFor gives the code sent to the number. The tests cover an empty
 * number, right and wrong codes, the 30 second resend countdown, a lost connection and a login the
 * server refuses. passTime moves the clock that the countdown and the later steps run on.
 */
package com.talnorel.beloveproject.activity

import android.view.View
import android.widget.EditText
import android.widget.TextView
import backend.Backend
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.PhoneAuthProvider
import com.talnorel.beloveproject.AppTest
import com.talnorel.beloveproject.R
import com.talnorel.beloveproject.model.AuthType
import com.talnorel.beloveproject.model.Singleton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

// The countdown reads System.currentTimeMillis: instrumented, it runs on the test's clock.
@Config(instrumentedPackages = ["com.talnorel.beloveproject.activity.VerificationActivity"])
class PhoneLoginActivityTest : AppTest() {

    /**
     * Country code plus the eight digits the tests type; FirebaseAuth knows the full number, while
     * the screens and Backend get only the digits typed.
     */
    private val phone = "+85512345678"

    /**
     * Runs before each test, so every login starts with a position set.
     */
    @Before
    fun locatedByStartUp() {
        // StartUpActivity leaves the GPS fix here before it opens the login screen.
        Singleton.latitude = "11.5564"
        Singleton.longtitude = "104.9282"
    }

    private fun phoneLogin(): PhoneLoginActivity {
        val logIn = Robolectric.buildActivity(LogInActivity::class.java).setup().get()
        logIn.findViewById<View>(R.id.buttonPhoneNumber).performClick()
        // The phone button starts PhoneLoginActivity, and open brings that intent up as the next
        // screen.
        return open(nextStarted(logIn))
    }

    /** Types the number, has the code sent and opens the code screen. */
    private fun codeScreen(): VerificationActivity {
        val phoneLogin = phoneLogin()
        phoneLogin.findViewById<EditText>(R.id.phoneNumber).setText("12345678")
        phoneLogin.findViewById<View>(R.id.loginButton).performClick()
        val verification = open<VerificationActivity>(nextStarted(phoneLogin))
        // The code screen names the number as typed, without the country code.
        assertEquals(app.getString(R.string.number_sent_to, "12345678"),
            verification.findViewById<TextView>(R.id.phoneSentToTextView).text.toString())
        return verification
    }

    private fun enterCode(verification: VerificationActivity, code: String) {
        verification.findViewById<EditText>(R.id.code).setText(code)
        verification.findViewById<View>(R.id.verifyButton).performClick()
    }

    @Test
    fun anEmptyNumberIsRefused() {
        val phoneLogin = phoneLogin()
        phoneLogin.findViewById<View>(R.id.loginButton).performClick()
        // Gives the click time to start something; nothing started means the number was refused on
        // the spot.
        settle(200)

        assertEquals(app.getString(R.string.phone_number_cant_blank), phoneLogin.findViewById<EditText>(R.id.phoneNumber).error)
        assertNull(shadowOf(phoneLogin).nextStartedActivity)
    }

    @Test
    fun theSentCodeSignsInAndLogsInByPhone() {
        val verification = codeScreen()
        enterCode(verification, PhoneAuthProvider.lastCodeFor(phone))
        // One second on the clock lets the success dialog and the login after it run.
        passTime(1)

        // The dialog's text is searched across its whole window, since no single view id is read.
        assertTrue(texts(latestDialog().window!!.decorView).contains(app.getString(R.string.verify_success)))
        val confirm = nextStarted(verification)
        assertEquals(ConfirmEmailActivity::class.java.name, confirm.component!!.className)
        assertEquals("12345678", confirm.getStringExtra("by_phone_number"))
        assertEquals(AuthType.PHONE_AUTH, confirm.getSerializableExtra("auth_type"))
        assertEquals(phone, FirebaseAuth.getInstance().currentUser!!.phoneNumber)
        // The server keeps the number of a phone login (isphone=1).
        assertEquals("12345678", Backend.users().single().phone)
    }

    @Test
    fun aWrongCodeShowsTheWarningAndClearsTheField() {
        val verification = codeScreen()
        // Takes whichever of 000000 and 111111 differs from the sent code, so the code entered is
        // always wrong.
        enterCode(verification, if (PhoneAuthProvider.lastCodeFor(phone) == "000000") "111111" else "000000")
        settle(200)

        assertTrue(latestDialog().isShowing)
        assertTrue(texts(latestDialog().window!!.decorView).contains(app.getString(R.string.warning)))
        assertEquals("", verification.findViewById<EditText>(R.id.code).text.toString())
        // A wrong code neither signs in nor creates a server user.
        assertNull(FirebaseAuth.getInstance().currentUser)
        assertTrue(Backend.users().isEmpty())
    }

    @Test
    fun afterTheCountdownANewCodeCanBeSentAndUsed() {
        val verification = codeScreen()
        val countDown = verification.findViewById<TextView>(R.id.countDownTextView)
        val resend = verification.findViewById<TextView>(R.id.getCodeTextView)
        // The countdown starts at 0:30; after 15 s it reads 0:1x and the resend link is still
        // hidden.
        assertEquals(app.getString(R.string.sms_can_be_resend_in) + " 0:30", countDown.text.toString())
        passTime(15)
        assertTrue(countDown.text.startsWith(app.getString(R.string.sms_can_be_resend_in) + " 0:1"))
        assertFalse(resend.isShown)
        // 15 + 17 = 32 s passes the 30 s, so the countdown hides and the link can be tapped.
        passTime(17)
        assertFalse(countDown.isShown)

        resend.performClick()
        settle(200)
        // A new code restarts the countdown and hides the link again.
        assertTrue(countDown.isShown)
        assertFalse(resend.isShown)
        // The code of the new verification signs in.
        enterCode(verification, PhoneAuthProvider.lastCodeFor(phone))
        passTime(1)
        assertEquals(ConfirmEmailActivity::class.java.name, nextStarted(verification).component!!.className)
    }

    @Test
    fun withoutAConnectionTheResendLinkComesBackAndSignInSaysSo() {
        val verification = codeScreen()
        val code = PhoneAuthProvider.lastCodeFor(phone)
        val resend = verification.findViewById<TextView>(R.id.getCodeTextView)
        // 31 s passes the countdown so the resend link can be tapped.
        passTime(31)
        FirebaseAuth.unreachable = true
        resend.performClick()
        settle(200)
        // The failed resend gives the link back so the user can try again.
        assertTrue(resend.isShown)

        // The code sent earlier is still right, but the sign-in cannot reach FirebaseAuth, so only
        // the error toast shows.
        enterCode(verification, code)
        settle(200)
        assertEquals(app.getString(R.string.something_went_wrong), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(verification).nextStartedActivity)
    }

    @Test
    fun aRefusedLoginShowsTheServersReason() {
        val verification = codeScreen()
        enterCode(verification, PhoneAuthProvider.lastCodeFor(phone))
        settle(200)
        // The id token is withdrawn before the login sends it.
        FirebaseAuth.reset()
        passTime(1)
        // The toast shows the server's own message, not a generic error.
        waitFor("the reason") { ShadowToast.getTextOfLatestToast() == "The id token is not valid" }
        assertNull(shadowOf(verification).nextStartedActivity)
    }
}
