/*
 * Exercises the information screens (privacy policy, company profile, web page and FAQ) and the
 * contact flow under Robolectric. The helper page reads the HTML last handed to a screen's
 * WebView, network swaps the active network on the shadow ConnectivityManager, and type fills and
 * sends the compose form. Tests switch two separate kinds of failure, the device network through
 * network() and the server through Backend.unreachable, and check the no-connection panel and the
 * reload button for each. Mail that the compose screen sends is recorded in Backend.sentMails, so
 * the contact flow can be checked from the dialog to the stored mail.
 */
package com.talnorel.beloveproject.activity

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.support.design.widget.NavigationView
import android.support.v7.widget.RecyclerView
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import backend.Backend
import backend.SentMail
import com.talnorel.beloveproject.AppTest
import com.talnorel.beloveproject.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkInfo

class InformationPagesTest : AppTest() {

    /**
     * This returns an empty string when nothing has been loaded yet, so the `in` checks inside
     * waitFor stay false instead of failing on null.
     */
    private fun page(activity: BaseActivity) = shadowOf(activity.findViewById<WebView>(R.id.webView)).lastLoadDataWithBaseURL?.data ?: ""

    private fun network(connected: Boolean) {
        val state = if (connected) NetworkInfo.State.CONNECTED else NetworkInfo.State.DISCONNECTED
        // The detailed state is looked up by the coarse state's name, so CONNECTED maps to
        // DetailedState.CONNECTED; the network is typed as Wi-Fi and reported as available.
        val info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.valueOf(state.name), ConnectivityManager.TYPE_WIFI, 0, true, state)
        // Screens that query connectivity see this active network; the snackbar test also sends
        // CONNECTIVITY_ACTION so that receivers learn of the change.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(info)
    }

    private fun type(screen: ComposeActivity, subject: String, body: String) {
        screen.findViewById<EditText>(R.id.subject).setText(subject)
        screen.findViewById<EditText>(R.id.body).setText(body)
        // Sending happens on the click, so the subject and body must already be set.
        screen.findViewById<View>(R.id.imvSend).performClick()
    }

    @Test
    fun privacyCompanyProfileAndWebPagesLoadTheirContent() {
        val privacy = Robolectric.buildActivity(PrivacyPolicyActivity::class.java).setup().get()
        // The policy text arrives asynchronously; once it is in the page, the spinner must already
        // be hidden.
        waitFor("the privacy policy") { "we never sell them" in page(privacy) }
        assertFalse(privacy.findViewById<View>(R.id.spinKit).isShown)
        val company = Robolectric.buildActivity(CompanyProfile::class.java).setup().get()
        waitFor("the company profile") { "meet someone special" in page(company) }
        val link = "http://api-server.example/pages/safety"
        val web = Robolectric.buildActivity(WebViewActivity::class.java, Intent().putExtra("link", link)).setup().get()
        // WebViewActivity is checked only for passing its "link" extra straight to the WebView as
        // the loaded URL.
        assertEquals(link, shadowOf(web.findViewById<WebView>(R.id.web_View)).lastLoadedUrl)
    }

    @Test
    fun contactUsShowsThePhoneAndEmailAndComposeSendsTheMail() {
        val userId = signIn().user.id.toInt()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The contact dialog is opened by running the drawer's menu item directly rather than by
        // tapping inside the drawer.
        main.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.navi_contact, 0)
        val dialog = ShadowDialog.getLatestDialog()
        // The dialog's texts are filled once the contact details load, so the call line is polled
        // before the email line is compared.
        waitFor("the contact details") { dialog.findViewById<TextView>(R.id.tv_call).text == "Call : +855 23 900 100" }
        assertEquals("E-mail : support@example.com", dialog.findViewById<TextView>(R.id.tv_email).text)
        dialog.findViewById<View>(R.id.lyt_email).performClick()

        // Tapping the email row makes MainActivity start ComposeActivity, which is then opened
        // from that intent.
        val compose = open<ComposeActivity>(nextStarted(main))
        type(compose, "Hello", "How do I match?")
        waitFor("the mail") { Backend.sentMails().isNotEmpty() }
        // The recorded mail carries the address, subject, body and the signed-in user's id, which
        // is why userId was kept from signIn.
        assertEquals(SentMail("support@example.com", "Hello", "How do I match?", userId), Backend.sentMails()[0])
        // A different latest dialog means the sent confirmation has replaced the contact dialog;
        // its yes button must finish the compose screen.
        waitFor("the sent dialog") { ShadowDialog.getLatestDialog() != dialog }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_yes).performClick()
        assertTrue(compose.isFinishing)
    }

    @Test
    fun composeRefusesAnEmptySubjectOrMessage() {
        signIn()
        // The compose screen is started directly with the "email" extra instead of through the
        // contact dialog.
        val screen = open<ComposeActivity>(Intent(app, ComposeActivity::class.java).putExtra("email", "support@example.com"))
        type(screen, "", "How do I match?")
        settle()
        // Validation messages are found by scanning every text in the window, so the check does
        // not depend on which view shows the message.
        assertTrue(texts(screen.window.decorView).contains("Subject can't blank!"))
        type(screen, "Hello", "")
        settle()
        assertTrue(texts(screen.window.decorView).contains("Messages can't blank!"))
        // Neither blank case may reach the backend.
        assertEquals(emptyList<SentMail>(), Backend.sentMails())
    }

    @Test
    fun offlineAScreenShowsItsPanelAndReloadBringsTheContentBack() {
        // The network goes down before the activity is built, so the FAQ screen starts offline.
        network(false)
        val faq = Robolectric.buildActivity(FaqActivity::class.java).setup().get()
        assertTrue(faq.findViewById<View>(R.id.lytNoConn).isShown)
        assertFalse(faq.findViewById<View>(R.id.lytDetail).isShown)
        faq.findViewById<View>(R.id.txtReloadMatching).performClick()
        // While the network is still down, reload keeps the panel and shows its reload icon.
        assertTrue(faq.findViewById<View>(R.id.lytNoConn).isShown)
        assertTrue(faq.findViewById<View>(R.id.ic_reloadMatching).isShown)

        network(true)
        faq.findViewById<View>(R.id.txtReloadMatching).performClick()
        assertFalse(faq.findViewById<View>(R.id.lytNoConn).isShown)
        assertTrue(faq.findViewById<View>(R.id.lytDetail).isShown)
        // After reconnecting, reload swaps the panel for the detail layout and the two categories
        // load as in the FAQ test.
        waitFor("the categories") { faq.findViewById<RecyclerView>(R.id.recyclerView_root).childCount == 2 }
    }

    @Test
    fun withoutTheServerThePagesOfferReloadWhichWaitsForTheNetwork() {
        // Here the device is online but the server fails, and both screens must still end in the
        // no-connection panel.
        Backend.unreachable = true
        val privacy = Robolectric.buildActivity(PrivacyPolicyActivity::class.java).setup().get()
        val company = Robolectric.buildActivity(CompanyProfile::class.java).setup().get()
        waitFor("the panels") { privacy.findViewById<View>(R.id.lytNoConn).isShown && company.findViewById<View>(R.id.lytNoConn).isShown }
        Backend.unreachable = false
        // With the server restored but the network down, reload on the privacy screen must show
        // its reload icon instead of loading.
        network(false)
        privacy.findViewById<View>(R.id.txtReloadMatching).performClick()
        assertTrue(privacy.findViewById<View>(R.id.ic_reloadMatching).isShown)

        network(true)
        // With both restored, reload on the company screen loads the profile and shows the detail
        // layout.
        company.findViewById<View>(R.id.txtReloadMatching).performClick()
        waitFor("the company profile") { "meet someone special" in page(company) }
        assertTrue(company.findViewById<View>(R.id.lytDetail).isShown)
    }

    @Test
    fun goingOfflineShowsTheSnackbarAndComingBackHidesIt() {
        signIn()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        network(false)
        // The broadcast is sent by hand so that MainActivity's connectivity handling reacts to the
        // changed network.
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        settle()
        // The snackbar text is compared with the app's own string resource rather than a literal.
        val offline = main.getString(R.string.no_internet_connection)
        assertTrue(texts(main.window.decorView).contains(offline))
        network(true)
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        // Time is advanced after coming back online, so the snackbar has had its chance to go
        // before the texts are read.
        passTime(1)
        assertFalse(texts(main.window.decorView).contains(offline))
    }
}
