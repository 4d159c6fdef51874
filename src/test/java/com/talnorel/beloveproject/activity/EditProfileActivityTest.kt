/*
 * Checks the profile editor and each screen it opens for a result: what they save to the test
 * Backend, what the profile shows after reloading, and what they refuse. Tests start from
 * signInWithProfile(), which stores a full profile and logs it in, and then call
 * openProfileEditor(). edit() is the common path. It taps a row, opens the editor that row started
 * and runs the test's changes. It then waits for the editor to finish, hands its result back and
 * waits for the profile's spinner to go. Fields that may change only once ask a yes/no question
 * first, which confirm() answers.
 */
package com.talnorel.beloveproject.activity

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.SystemClock
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import backend.Backend
import backend.User
import com.talnorel.beloveproject.AppTest
import com.talnorel.beloveproject.R
import com.talnorel.beloveproject.chatutil.ChatUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.LocalDate

class EditProfileActivityTest : AppTest() {

    private lateinit var user: User
    /**
     * Set by openProfile() and read by edit() and openNameEditor(), so openProfile() must run
     * first.
     */
    private lateinit var profile: EditProfileActivity

    /** The signed-in user opens the profile editor, as My page does. */
    private fun openProfile() {
        user = signInWithProfile()
        profile = openProfileEditor()
    }

    /** Taps the row, opens the editor it starts, lets edit() save, and hands the result back. */
    private fun <T : Activity> edit(row: View, edit: (T) -> Unit) {
        row.performClick()
        val started = shadowOf(profile).nextStartedActivityForResult
        val editor = open<T>(started.intent)
        // Started for a result, so the system names the caller.
        shadowOf(editor).setCallingActivity(profile.componentName)
        edit(editor)
        // The editor has a result code to pass back only after it finishes.
        waitFor("the editor to close") { editor.isFinishing }
        shadowOf(profile).receiveResult(started.intent, shadowOf(editor).resultCode, shadowOf(editor).resultIntent)
        // The spinner going away marks the end of the profile's reload, so the asserts that follow
        // see the server's values.
        waitFor("the profile to reload") { profile.findViewById<View>(R.id.spinKit).visibility == View.GONE }
    }

    /** Opens the name editor the way the profile does now. */
    private fun openNameEditor(): EditProfileNameActivity {
        profile.findViewById<View>(R.id.layoutName).performClick()
        // Opened from the profile without edit(), so the test can inspect the editor without
        // saving or returning a result.
        return open(shadowOf(profile).nextStartedActivityForResult.intent)
    }

    /** Answers yes to the change-only-once question. */
    private fun confirm() = latestDialog().findViewById<View>(R.id.tv_yes).performClick()

    private fun pickBirthday(editor: Activity, date: LocalDate) {
        editor.findViewById<View>(R.id.birthdayTextView).performClick()
        // The birthday can change only once, so the question comes before the picker.
        confirm()
        val picker = latestDialog() as DatePickerDialog
        picker.updateDate(date.year, date.monthValue - 1, date.dayOfMonth)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Waits for the picker to close, so its date is applied before the next step.
        waitFor("the picker to close") { !picker.isShowing }
    }

    private fun save(editor: Activity) = editor.findViewById<View>(R.id.tvSave).performClick()

    private fun rows(editor: Activity): RecyclerView = editor.findViewById(R.id.locationRecyclerView)

    private fun waitForRows(editor: Activity) = waitFor("the list") { rows(editor).childCount > 0 }

    @Test
    fun theNameAndGenderAreSavedAndASecondGenderChangeIsRefused() {
        openProfile()
        edit<EditProfileNameActivity>(profile.findViewById(R.id.layoutName)) {
            it.findViewById<EditText>(R.id.tvName).setText("Dara Sok")
            it.findViewById<View>(R.id.icFemale).performClick()
            // Picking a gender also asks the change-only-once question.
            confirm()
            save(it)
        }
        assertEquals("Dara Sok", profile.textOf(R.id.tvNameValue))
        // The chat user's name follows the saved profile.
        assertEquals("Dara Sok", ChatUtil.instance!!.user!!.name)

        val name = openNameEditor()
        // Once the gender has been changed, the editor disables it and explains why when tapped.
        assertFalse(name.findViewById<View>(R.id.icMale).isEnabled)
        name.findViewById<View>(R.id.lytGender).performClick()
        waitFor("the message") { texts(name.window.decorView).contains(name.getString(R.string.you_cannot_change_gender)) }
        assertEquals("female", Backend.user(user.id)!!.gender)
    }

    /** Under a French device locale, as the dates are shown and read back in English. */
    @Test
    @Config(qualifiers = "fr")
    fun theBirthdayChangesOnceAndMustBeOver18() {
        // The age check reads the device clock, which Robolectric starts in 1970: set it to today.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis())
        openProfile()
        edit<EditProfileNameActivity>(profile.findViewById(R.id.layoutName)) {
            // A birthday one day short of 18 years is refused, and the field keeps the stored
            // birthday.
            pickBirthday(it, LocalDate.now().minusYears(18).plusDays(1))
            waitFor("the message") { texts(it.window.decorView).contains(it.getString(R.string.age_need_to_be_over_18)) }
            // The stored birthday is shown with an English month name even under the French
            // locale.
            assertEquals("April, 07, 1990", it.textOf(R.id.birthdayTextView))
            pickBirthday(it, LocalDate.of(1992, 5, 20))
            save(it)
        }
        val name = openNameEditor()
        assertEquals("May, 20, 1992", name.textOf(R.id.birthdayTextView))
        // Once changed, the birthday field is disabled.
        assertFalse(name.findViewById<View>(R.id.birthdayTextView).isEnabled)
        assertEquals("1992-05-20", Backend.user(user.id)!!.dob)
    }

    @Test
    fun eachTextEditorsChangeIsReadBackFromTheServer() {
        openProfile()
        edit<AboutMeActivity>(profile.findViewById(R.id.layoutAboutMe)) {
            it.findViewById<EditText>(R.id.aboutMeEditText).setText("I like tea")
            save(it)
        }
        assertEquals("I like tea", profile.textOf(R.id.tvAboutMeDesc))
        edit<EditEmailActivity>(profile.findViewById(R.id.layoutEmail)) {
            it.findViewById<EditText>(R.id.edtEmail).setText("new@example.com")
            save(it)
        }
        assertEquals("new@example.com", profile.textOf(R.id.tvEmailDesc))
        edit<EditHeightActivity>(profile.findViewById(R.id.lytHeight)) {
            it.findViewById<EditText>(R.id.heightEditText).setText("172")
            save(it)
        }
        // Whole numbers read back with one decimal and their unit, so 172 shows as 172.0 cm.
        assertEquals("172.0 cm", profile.textOf(R.id.tvHeightDesc))
        edit<EditWeightActivity>(profile.findViewById(R.id.lytWeight)) {
            it.findViewById<EditText>(R.id.edtWeight).setText("64")
            save(it)
        }
        assertEquals("64.0 kg", profile.textOf(R.id.tvWeightDesc))
        edit<EditWorkActivity>(profile.findViewById(R.id.lytWork)) {
            // The work editor opens with the stored company. Only the job changes, and the stored
            // school stays.
            assertEquals("Inn", it.findViewById<EditText>(R.id.companyEditText).text.toString())
            it.findViewById<EditText>(R.id.jobEditText).setText("Chef")
            save(it)
        }
        assertEquals("Chef", profile.textOf(R.id.tvWorkDesc))
        assertEquals("RUPP", Backend.user(user.id)!!.schoolName)
    }

    @Test
    fun listEditorsSaveThePickedRowAndKeepThePreCheckedOne() {
        openProfile()
        edit<EditLocationActivity>(profile.findViewById(R.id.lytLocation)) {
            waitForRows(it)
            // The row at index 2 is Battambang, which the server stores as location id 3, as
            // asserted below.
            rows(it).getChildAt(2).performClick()
            save(it)
        }
        assertEquals("Battambang", profile.textOf(R.id.tvLocationDesc))
        // Saving the pre-checked rows unchanged keeps them.
        edit<EditLocationActivity>(profile.findViewById(R.id.lytLocation)) { waitForRows(it); save(it) }
        val status = profile.findViewById<ViewGroup>(R.id.lytStatus)
        // The second child of the status panel opens the category editor. Saving it unchanged must
        // keep category 2 at 22, as stored by signInWithProfile().
        edit<EditCategoryActivity>(status.getChildAt(1)) { waitForRows(it); save(it) }
        assertEquals(3, Backend.user(user.id)!!.locationId)
        assertEquals(22, Backend.user(user.id)!!.categories[2])

        edit<EditCategoryActivity>(status.getChildAt(1)) {
            waitForRows(it)
            // Picking row 2 changes the value, and the status panel then lists Often.
            rows(it).getChildAt(2).performClick()
            save(it)
        }
        assertTrue(texts(status).contains("Often"))
    }

    @Test
    fun theHobbyScreenSavesAndReturnsToTheProfile() {
        openProfile()
        edit<UpdateHobbyActivity>(profile.findViewById(R.id.lytHobbie)) {
            waitForRows(it)
            // The user starts with hobbies 1 and 2. Ticking row 3 adds a third, and the profile
            // lists all three joined by commas without spaces.
            rows(it).getChildAt(3).performClick()
            // The hobby screen saves through its next button rather than through tvSave.
            it.findViewById<View>(R.id.nextButton).performClick()
        }
        assertEquals("Music,Travel,Cooking", profile.textOf(R.id.tvHobbieDesc))
    }

    @Test
    fun withoutTheServerASaveSaysSoAndTheProfileOffersReload() {
        openProfile()
        val name = openNameEditor()
        // Cut off after the editor opened, so only the save fails.
        Backend.unreachable = true
        save(name)
        waitFor("the message") { texts(name.window.decorView).contains(name.getString(R.string.something_went_wrong)) }
        // A failed save keeps the editor open.
        assertFalse(name.isFinishing)

        // Both profile screens open while the server is unreachable, and each must show its
        // no-connection panel.
        val screens = listOf(EditProfileActivity::class.java, UpdateEditProfile::class.java).map { Robolectric.buildActivity(it).setup().get() }
        waitFor("the panels") { screens.all { it.findViewById<View>(R.id.lytNoConn).isShown } }
        Backend.unreachable = false
        // Reloading each screen fetches the profile again now that the server answers.
        for (screen in screens) screen.findViewById<View>(R.id.txtReloadMatching).performClick()
        waitFor("the profiles") { screens.all { it.textOf(R.id.tvNameValue) == "Dara" } }
    }

    @Test
    fun editorsRefuseEmptyFields() {
        openProfile()
        val name = openNameEditor()
        name.findViewById<EditText>(R.id.tvName).setText("")
        save(name)
        waitFor("the name message") { texts(name.window.decorView).contains(name.getString(R.string.please_input_your_name)) }

        profile.findViewById<View>(R.id.layoutAboutMe).performClick()
        val aboutMe = open<AboutMeActivity>(shadowOf(profile).nextStartedActivityForResult.intent)
        aboutMe.findViewById<EditText>(R.id.aboutMeEditText).setText("")
        save(aboutMe)
        waitFor("the message") { texts(aboutMe.window.decorView).contains(aboutMe.getString(R.string.please_input_your_text)) }

        profile.findViewById<View>(R.id.layoutEmail).performClick()
        val email = open<EditEmailActivity>(shadowOf(profile).nextStartedActivityForResult.intent)
        val edtEmail = email.findViewById<EditText>(R.id.edtEmail)
        edtEmail.setText("")
        save(email)
        // A blank address and a malformed one get different field errors.
        assertEquals("Email blank!", edtEmail.error)
        edtEmail.setText("not a mail")
        save(email)
        assertEquals("Email is invalid!", edtEmail.error)

        profile.findViewById<View>(R.id.lytWork).performClick()
        val work = open<EditWorkActivity>(shadowOf(profile).nextStartedActivityForResult.intent)
        work.findViewById<EditText>(R.id.collegeEditText).setText("")
        save(work)
        assertEquals("Field can't blank!", work.findViewById<EditText>(R.id.collegeEditText).error)
        settle()
        // No editor closes on a refused field, and the server keeps the stored values.
        assertFalse(name.isFinishing || aboutMe.isFinishing || email.isFinishing || work.isFinishing)
        assertEquals("Dara", Backend.user(user.id)!!.name)
        assertEquals("Hello", Backend.user(user.id)!!.aboutMe)
        assertEquals("RUPP", Backend.user(user.id)!!.schoolName)
    }
}

/** A signed-up user with a full profile, signed in as the login screens leave it: stored login and chat user. */
internal fun AppTest.signInWithProfile(): User {
    // Every profile field is filled, so each editor opens with a stored value to show or keep.
    val user = Backend.addUser("Dara", "male", "1990-04-07", photos = listOf("uploads/a.jpg"), hobbies = listOf(1, 2),
        categories = mapOf(2 to 22), locationId = 1, aboutMe = "Hello", jobTitle = "Cook", companyName = "Inn",
        schoolName = "RUPP", mail = "dara@example.com")
    logIn(user)
    return user
}

/** EditProfileActivity as My page starts it, once the profile shows. */
internal fun AppTest.openProfileEditor(): EditProfileActivity {
    val intent = Intent(app, EditProfileActivity::class.java).putExtra("is_suspend", false)
    val profile = Robolectric.buildActivity(EditProfileActivity::class.java, intent).setup().get()
    // The name field filling in marks the profile as loaded.
    waitFor("the profile") { profile.textOf(R.id.tvNameValue) != "" }
    return profile
}

internal fun Activity.textOf(id: Int) = findViewById<TextView>(id).text.toString()
