/*
 * Tests MainActivity's start-up decisions and navigation under Robolectric. Each test signs in and
 * then sets the state MainActivity reads at start: the tips-seen flag, profile fields and account
 * status on the backend, the remote-config build number, or the "code" extra. It then checks which
 * dialog appears or which screen starts next. Helpers build the activity with an optional code,
 * read the bottom navigation, and wait for a dialog holding a given view before tapping it. Some
 * tests mark the tips as seen so that the tips screen is not what starts next.
 */
package com.talnorel.beloveproject.activity

import android.content.Intent
import android.os.Looper
import android.support.design.widget.BottomNavigationView
import android.support.design.widget.NavigationView
import android.view.View
import android.widget.TextView
import backend.AccountStatus
import backend.Backend
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.talnorel.beloveproject.AppTest
import com.talnorel.beloveproject.R
import com.talnorel.beloveproject.chatutil.ChatService
import com.talnorel.beloveproject.model.Singleton
import com.talnorel.beloveproject.util.SharePreference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class MainActivityTest : AppTest() {

    private fun main(code: String? = null): MainActivity =
        Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java).putExtra("code", code)).setup().get()

    private fun tab(main: MainActivity) = main.findViewById<BottomNavigationView>(R.id.navigations)

    private fun tipsSeen() = SharePreference.setStatusUserTip(true, app)

    private fun started(from: MainActivity) = nextStarted(from).component!!.className

    /** Waits for the dialog that has view id, and taps it. */
    private fun tapInDialog(id: Int) {
        // The dialog may appear only after asynchronous checks, so the latest dialog is polled
        // until it holds the wanted view, which also skips earlier dialogs without that view.
        waitFor("a dialog") { ShadowDialog.getLatestDialog()?.findViewById<View>(id) != null }
        latestDialog().findViewById<View>(id).performClick()
    }

    private fun buildNumber(number: String) =
        synchronized(FirebaseRemoteConfig.serverValues) { FirebaseRemoteConfig.serverValues["android_build_number"] = number }

    @Test
    fun theStartWithAStoredUserOpensMainActivityOnHome() {
        signIn()
        val startUp = Robolectric.buildActivity(StartUpActivity::class.java).setup().get()
        // Time is advanced so that StartUpActivity moves on and starts MainActivity.
        passTime(2)
        val main = open<MainActivity>(nextStarted(startUp))
        assertEquals(R.id.tabHome, tab(main).selectedItemId)
        assertTrue(main.supportFragmentManager.findFragmentByTag("home")!!.isVisible)
    }

    @Test
    fun anActiveUserSeesTheTipsTheFirstTime() {
        signIn()
        // With the tips flag unset, the first screen MainActivity starts is UserTipActivity.
        assertEquals(UserTipActivity::class.java.name, started(main()))
    }

    @Test
    fun anIncompleteProfileGetsTheDialogThatOpensTheWizard() {
        signIn()
        tipsSeen()
        val main = main()
        tapInDialog(R.id.okButton)
        assertEquals(UpdateProfileActivity::class.java.name, started(main))
    }

    @Test
    fun aCompleteProfileGetsNoDialog() {
        // About-me, location, job, company, school, one hobby and three category answers are all
        // filled, which must count as a complete profile.
        Backend.user(signIn().user.id.toInt())!!.apply {
            aboutMe = "Hi"; locationId = 1; jobTitle = "Cook"; companyName = "Cafe"; schoolName = "RUPP"
            hobbyIds.add(1)
            categories.putAll(mapOf(2 to 21, 3 to 31, 4 to 41))
        }
        tipsSeen()
        main()
        // settle gives the start-up checks time to run; only after that does the absence of a
        // dialog mean anything.
        settle(1500)
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun aSuspendedAccountGetsTheDialogThatOpensSuspendActivity() {
        Backend.setAccountStatus(signIn().user.id.toInt(), AccountStatus.SUSPENDED, 1)
        val main = main()
        tapInDialog(R.id.reActivateButton)
        assertEquals(SuspendActivity::class.java.name, started(main))
    }

    @Test
    fun anAccountInReviewGetsTheDialogWhoseButtonCloses() {
        Backend.setAccountStatus(signIn().user.id.toInt(), AccountStatus.IN_REVIEW)
        val main = main()
        tapInDialog(R.id.okButton)
        // The in-review dialog's button finishes MainActivity instead of starting another screen.
        assertTrue(main.isFinishing)
    }

    @Test
    fun aHigherBuildNumberPromptsTheUpdateThatOpensTheStore() {
        signIn()
        // A remote build number of "2" must count as above the app's own, while "0" in the next
        // test must not.
        buildNumber("2")
        val main = main()
        waitFor("the update dialog") { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.tv_title)?.text == "A new version is available" }
        latestDialog().findViewById<View>(R.id.tv_yes).performClick()
        val store = shadowOf(main).nextStartedActivity
        // The store intent must target the Play Store package and carry the app's details page as
        // its data.
        assertEquals("com.android.vending", store.`package`)
        assertEquals("https://play.google.com/store/apps/details?id=com.talnorel.beloveproject", store.dataString)
    }

    @Test
    fun aBuildNumberNotAboveTheAppsShowsNoPrompt() {
        signIn()
        buildNumber("0")
        main()
        settle(1000)
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun theTabsTheDrawerAndTheChatBadgeWork() {
        signIn()
        // StartUpActivity leaves the GPS fix here; the matching tab reads it.
        Singleton.latitude = "11.5564"
        Singleton.longtitude = "104.9282"
        val main = main()
        // Each bottom tab is selected in turn and its fragment, found by tag, must become visible;
        // home must be hidden afterwards.
        mapOf(R.id.tabMatching to "match", R.id.tabChat to "chat", R.id.tabMyPage to "mypage").forEach { (item, tag) ->
            tab(main).selectedItemId = item
            assertTrue(main.supportFragmentManager.findFragmentByTag(tag)!!.isVisible)
        }
        assertFalse(main.supportFragmentManager.findFragmentByTag("home")!!.isVisible)

        val drawer = main.findViewById<NavigationView>(R.id.nav_view).menu
        mapOf(R.id.navi_privacy to PrivacyPolicyActivity::class, R.id.navi_block_user to BlockedUsersActivity::class,
            R.id.navi_notification to NotificationSettingActivity::class, R.id.navi_FAQ to FaqActivity::class,
            R.id.navi_company_profile to CompanyProfile::class, R.id.navi_language to SelectLanguageActivity::class
        ).forEach { (item, screen) ->
            drawer.performIdentifierAction(item, 0)
            // Each drawer item, run through the menu, must start its own screen as the next
            // activity.
            assertEquals(screen.java.name, started(main))
        }

        app.sendBroadcast(Intent(ChatService.action_notification_count).putExtra("notification", 3))
        // The count is broadcast with ChatService's action, and idling the main looper delivers it
        // before the badge is read.
        shadowOf(Looper.getMainLooper()).idle()
        val badge = main.findViewById<TextView>(R.id.cart_badge)
        assertTrue(badge.isShown)
        assertEquals("3", badge.text.toString())
    }

    @Test
    fun pushCodesOpenTheSupportChatOrTheChatTab() {
        signIn()
        tipsSeen()
        val admin = main("4")
        assertEquals(AdminChatActivity::class.java.name, started(admin))
        assertEquals(R.id.tabChat, tab(main("2")).selectedItemId)
    }

    @Test
    fun backOnceShowsTheToastAndTwiceFinishes() {
        signIn()
        val main = main()
        // The first back press only warns with a toast; the second one finishes.
        main.onBackPressed()
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast())
        assertFalse(main.isFinishing)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun logOutClearsTheStoredUserAndOpensLogIn() {
        signIn()
        val main = main()
        tab(main).selectedItemId = R.id.tabMyPage
        main.findViewById<View>(R.id.lytLogout).performClick()
        latestDialog().findViewById<View>(R.id.tv_yes).performClick()
        // After confirming, the stored token user must read back as "empty", LogInActivity must
        // start and MainActivity must finish.
        assertEquals("empty", SharePreference.getTokenUser(app))
        assertEquals(LogInActivity::class.java.name, started(main))
        assertTrue(main.isFinishing)
    }
}
