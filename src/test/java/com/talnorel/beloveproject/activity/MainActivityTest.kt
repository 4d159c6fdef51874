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

    private fun main(intent: Intent = Intent(app, MainActivity::class.java)): MainActivity =
        Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()

    private fun tipsSeen() = SharePreference.setStatusUserTip(true, app)

    private fun started(from: MainActivity) = nextStarted(from).component!!.className

    @Test
    fun theStartWithAStoredUserOpensMainActivityOnHome() {
        signIn()
        val startUp = Robolectric.buildActivity(StartUpActivity::class.java).setup().get()
        passTime(2)
        val main = open<MainActivity>(nextStarted(startUp))
        assertEquals(R.id.tabHome, main.findViewById<BottomNavigationView>(R.id.navigations).selectedItemId)
        assertTrue(main.supportFragmentManager.findFragmentByTag("home")!!.isVisible)
    }

    @Test
    fun anActiveUserSeesTheTipsTheFirstTime() {
        signIn()
        assertEquals(UserTipActivity::class.java.name, started(main()))
    }

    @Test
    fun anIncompleteProfileGetsTheDialogThatOpensTheWizard() {
        signIn()
        tipsSeen()
        val main = main()
        waitFor("the complete-info dialog") { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.okButton) != null }
        latestDialog().findViewById<View>(R.id.okButton).performClick()
        assertEquals(UpdateProfileActivity::class.java.name, started(main))
    }

    @Test
    fun aCompleteProfileGetsNoDialog() {
        Backend.user(signIn().user.id.toInt())!!.apply {
            aboutMe = "Hi"
            locationId = 1
            hobbyIds.add(1)
            categories.putAll(mapOf(2 to 21, 3 to 31, 4 to 41))
            jobTitle = "Cook"
            companyName = "Cafe"
            schoolName = "RUPP"
        }
        tipsSeen()
        main()
        settle(1500)
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun aSuspendedAccountGetsTheDialogThatOpensSuspendActivity() {
        val login = signIn()
        Backend.setAccountStatus(login.user.id.toInt(), AccountStatus.SUSPENDED, 1)
        val main = main()
        waitFor("the suspended dialog") { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.reActivateButton) != null }
        latestDialog().findViewById<View>(R.id.reActivateButton).performClick()
        assertEquals(SuspendActivity::class.java.name, started(main))
    }

    @Test
    fun anAccountInReviewGetsTheDialogWhoseButtonCloses() {
        val login = signIn()
        Backend.setAccountStatus(login.user.id.toInt(), AccountStatus.IN_REVIEW)
        val main = main()
        waitFor("the in-review dialog") { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.okButton) != null }
        latestDialog().findViewById<View>(R.id.okButton).performClick()
        assertTrue(main.isFinishing)
    }

    @Test
    fun aHigherBuildNumberPromptsTheUpdateThatOpensTheStore() {
        signIn()
        synchronized(FirebaseRemoteConfig.serverValues) { FirebaseRemoteConfig.serverValues["android_build_number"] = "2" }
        val main = main()
        waitFor("the update dialog") { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.tv_title)?.text == "A new version is available" }
        latestDialog().findViewById<View>(R.id.tv_yes).performClick()
        val store = shadowOf(main).nextStartedActivity
        assertEquals("com.android.vending", store.`package`)
        assertEquals("https://play.google.com/store/apps/details?id=com.talnorel.beloveproject", store.dataString)
    }

    @Test
    fun aBuildNumberNotAboveTheAppsShowsNoPrompt() {
        signIn()
        synchronized(FirebaseRemoteConfig.serverValues) { FirebaseRemoteConfig.serverValues["android_build_number"] = "0" }
        main()
        settle(1000)
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun theTabsTheDrawerAndTheChatBadgeWork() {
        signIn()
        val main = main()
        main.findViewById<BottomNavigationView>(R.id.navigations).selectedItemId = R.id.tabMyPage
        assertTrue(main.supportFragmentManager.findFragmentByTag("mypage")!!.isVisible)
        assertFalse(main.supportFragmentManager.findFragmentByTag("home")!!.isVisible)

        val drawer = main.findViewById<NavigationView>(R.id.nav_view).menu
        mapOf(R.id.navi_privacy to PrivacyPolicyActivity::class.java, R.id.navi_block_user to BlockedUsersActivity::class.java,
            R.id.navi_notification to NotificationSettingActivity::class.java, R.id.navi_FAQ to FaqActivity::class.java,
            R.id.navi_company_profile to CompanyProfile::class.java, R.id.navi_language to SelectLanguageActivity::class.java
        ).forEach { (item, screen) ->
            drawer.performIdentifierAction(item, 0)
            assertEquals(screen.name, started(main))
        }

        app.sendBroadcast(Intent(ChatService.action_notification_count).putExtra("notification", 3))
        shadowOf(Looper.getMainLooper()).idle()
        val badge = main.findViewById<TextView>(R.id.cart_badge)
        assertTrue(badge.isShown)
        assertEquals("3", badge.text.toString())
    }

    @Test
    fun pushCodesOpenTheSupportChatOrTheChatTab() {
        signIn()
        tipsSeen()
        val admin = main(Intent(app, MainActivity::class.java).putExtra("code", "4"))
        assertEquals(AdminChatActivity::class.java.name, started(admin))
        val chat = main(Intent(app, MainActivity::class.java).putExtra("code", "2"))
        assertEquals(R.id.tabChat, chat.findViewById<BottomNavigationView>(R.id.navigations).selectedItemId)
    }

    @Test
    fun backOnceShowsTheToastAndTwiceFinishes() {
        signIn()
        val main = main()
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
        main.findViewById<BottomNavigationView>(R.id.navigations).selectedItemId = R.id.tabMyPage
        main.findViewById<View>(R.id.lytLogout).performClick()
        latestDialog().findViewById<View>(R.id.tv_yes).performClick()
        assertEquals("empty", SharePreference.getTokenUser(app))
        assertEquals(LogInActivity::class.java.name, started(main))
        assertTrue(main.isFinishing)
    }
}
