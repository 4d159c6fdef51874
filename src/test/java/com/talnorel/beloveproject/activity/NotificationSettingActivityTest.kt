/*
 * Checks that the notification setting screens save a switch change both to Backend and to the
 * chat user in Firestore. screen signs in, opens NotificationSettingActivity, taps a row and opens
 * the activity that row starts. It also keeps the signed-in id, so it must run before chatUserFlag
 * or any Backend lookup. chatUserFlag reads one Boolean field of that user's Firestore User
 * document.
 */
package com.talnorel.beloveproject.activity

import android.view.View
import android.widget.CompoundButton
import backend.Backend
import com.google.firebase.firestore.FirebaseFirestore
import com.talnorel.beloveproject.AppTest
import com.talnorel.beloveproject.R
import com.talnorel.beloveproject.chatutil.ChatUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Robolectric

class NotificationSettingActivityTest : AppTest() {

    /**
     * Set by screen; Backend.user needs it as an Int, and chatUserFlag uses it as the document
     * name.
     */
    private lateinit var id: String

    /** Opens the settings, taps row and opens the screen it starts. */
    private fun <T : BaseActivity> screen(row: Int): T {
        id = signIn().user.id
        val settings = Robolectric.buildActivity(NotificationSettingActivity::class.java).setup().get()
        settings.findViewById<View>(row).performClick()
        return open(nextStarted(settings))
    }

    private fun switch(screen: BaseActivity, switch: Int) = screen.findViewById<CompoundButton>(switch).apply { performClick() }

    private fun chatUserFlag(flag: String) = FirebaseFirestore.getInstance().collection("User").document(id).get().result!!.getBoolean(flag)

    @Test
    fun theMessageEmailSwitchIsSavedToTheChatUserAndTheServer() {
        val screen = screen<MessageSetUpActivity>(R.id.lyt_message)
        // The tap turns the switch off, so the email switch opens checked.
        assertFalse(switch(screen, R.id.switchEmail).isChecked)
        // The message email setting sits at index 3 of mailNotifications, with 0 meaning off.
        waitFor("the server setting") { Backend.user(id.toInt())!!.mailNotifications[3] == 0 }
        assertEquals(false, chatUserFlag("enablePushEmailMessage"))
        // The signed-in ChatUtil user is updated along with the Firestore document.
        assertEquals(false, ChatUtil.instance!!.user!!.enablePushEmailMessage)
    }

    @Test
    fun theMatchingEmailSwitchIsSavedAsType1() {
        val screen = screen<NoInAppMessageActivity>(R.id.lyt_matching)
        switch(screen, R.id.switchEmail)
        // The matching email setting sits at index 1, the type 1 of the test name.
        waitFor("the server setting") { Backend.user(id.toInt())!!.mailNotifications[1] == 0 }
        assertEquals(false, chatUserFlag("enablePushEmailMatching"))
    }

    @Test
    fun likesWithAMessageHaveOnlyThePushSwitch() {
        val screen = screen<NoInAppMessageActivity>(R.id.lyt_get_like_and_msg)
        // This row's screen hides the email part; only its push switch saves, as
        // enablePushLikeMessage.
        assertFalse(screen.findViewById<View>(R.id.lytEmailNotify).isShown)
        switch(screen, R.id.switchMessage)
        waitFor("the chat user") { chatUserFlag("enablePushLikeMessage") == false }
    }
}
