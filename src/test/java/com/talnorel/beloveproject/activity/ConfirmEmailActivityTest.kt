/*
 * Checks sign-up confirmation for a new Facebook user. Gender, birthday, email and the terms tick
 * are all required, and the birthday must be at least 18 years back. A valid form creates the user
 * and moves on to the profile wizard. signUpScreen() signs into Firebase with a Facebook
 * credential and passes its fresh id token with empty gender, birthday and email, so the screen
 * starts blank. confirm() fills the form in the order a user would and then taps confirm.
 */
package com.talnorel.beloveproject.activity

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import backend.Backend
import com.google.firebase.auth.FacebookAuthProvider
import com.google.firebase.auth.FirebaseAuth
import com.talnorel.beloveproject.AppTest
import com.talnorel.beloveproject.R
import com.talnorel.beloveproject.chatutil.ChatUtil
import com.talnorel.beloveproject.model.AuthType
import com.talnorel.beloveproject.model.TokenUser
import com.talnorel.beloveproject.util.SharePreference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.util.Calendar

class ConfirmEmailActivityTest : AppTest() {

    /** The screen as LogInActivity opens it when fb_login answers 4004 for a new Facebook user. */
    private fun signUpScreen(): ConfirmEmailActivity {
        // The id token from this sign-in is what the screen sends, and the other extras are left
        // empty for the screen to ask for.
        val user = FirebaseAuth.getInstance().signInWithCredential(FacebookAuthProvider.getCredential("EAAGnewuser")).result!!.user
        val intent = Intent(app, ConfirmEmailActivity::class.java)
            .putExtra("id_token", user.getIdToken(true).result!!.token)
            .putExtra("gender", "")
            .putExtra("birthday", "")
            .putExtra("latitude", "11.5564")
            .putExtra("longitude", "104.9282")
            .putExtra("email", "")
            .putExtra("by_phone_number", "")
            .putExtra("auth_type", AuthType.FACEBOOK_AUTH)
        return open(intent)
    }

    private fun confirm(screen: ConfirmEmailActivity, birthday: Calendar, mail: String = "sophea@example.com") {
        screen.findViewById<View>(R.id.icFemale).performClick()
        screen.findViewById<View>(R.id.birthdayTextView).performClick()
        val picker = latestDialog() as DatePickerDialog
        picker.updateDate(birthday.get(Calendar.YEAR), birthday.get(Calendar.MONTH), birthday.get(Calendar.DAY_OF_MONTH))
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Lets the picker's date callback run, so the birthday field is filled before confirm is
        // tapped.
        shadowOf(Looper.getMainLooper()).idle()
        screen.findViewById<EditText>(R.id.confirmEmailTextView).setText(mail)
        screen.findViewById<CheckBox>(R.id.checkBox).isChecked = true
        screen.findViewById<View>(R.id.confirmButton).performClick()
    }

    @Test
    fun validDetailsSignUpAndContinueIntoTheProfileWizard() {
        val screen = signUpScreen()
        confirm(screen, Calendar.getInstance().apply { set(1995, Calendar.APRIL, 2) })
        // The picked date is shown month name first, while the server stores it as year-month-day,
        // as checked below.
        assertEquals("April, 02, 1995", screen.findViewById<TextView>(R.id.birthdayTextView).text.toString())

        assertEquals(UpdateProfileActivity::class.java.name, nextStarted(screen).component!!.className)
        val user = Backend.users().single()
        assertEquals("female", user.gender)
        assertEquals("1995-04-02", user.dob)
        assertEquals("sophea@example.com", user.mail)
        // The stored login now holds the new user, so later screens start signed in.
        assertEquals("${user.id}", (SharePreference.getTokenUser(app) as TokenUser).user.id)
        // The first login registers the chat user.
        waitFor("the chat user") { ChatUtil.instance?.user?.id == "${user.id}" }
    }

    @Test
    fun aBirthdayUnder18IsRefused() {
        val screen = signUpScreen()
        // Seventeen years back from today is under 18, so the form stops here.
        confirm(screen, Calendar.getInstance().apply { add(Calendar.YEAR, -17) })
        // Gives any request that might have been sent time to land before checking that none was.
        settle(300)

        assertEquals("Your birthdate can't less then 18 years!", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(screen).nextStartedActivity)
        assertTrue(Backend.users().isEmpty())
    }

    @Test
    fun missingOrInvalidDetailsAreReported() {
        val screen = signUpScreen()
        val mail = screen.findViewById<EditText>(R.id.confirmEmailTextView)
        // Tapped with nothing filled in, the email gets a field error and each other missing part
        // gets its own toast.
        screen.findViewById<View>(R.id.confirmButton).performClick()
        assertEquals(app.getString(R.string.email_cant_blank), mail.error)
        for (message in listOf(R.string.please_choose_gender, R.string.birthday_cant_blank, R.string.please_accept_terms_and_conditions)) {
            assertTrue(ShadowToast.showedToast(app.getString(message)))
        }

        // Cleared so the check below proves the error is set again.
        mail.error = null
        // Everything else is valid here, so the mail without a domain alone must still be refused
        // with the same error.
        confirm(screen, Calendar.getInstance().apply { set(1995, Calendar.APRIL, 2) }, mail = "sophea@")
        assertEquals(app.getString(R.string.email_cant_blank), mail.error)
        settle(300)
        assertNull(shadowOf(screen).nextStartedActivity)
        assertTrue(Backend.users().isEmpty())
    }
}
