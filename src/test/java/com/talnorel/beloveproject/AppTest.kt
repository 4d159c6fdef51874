/*
 * Gives every Robolectric test one starting point and the tools to drive the app. cleanState runs
 * before each test of a subclass. It resets Backend, FirebaseAuth, remote config and instance id,
 * puts Singleton and ChatUtil back to a fresh state, and creates the manifest's content providers.
 * signIn builds a backend user and goes through logIn, which stores the token user and then uses
 * waitFor until the chat user exists. waitFor and settle drive the main looper. nextStarted
 * follows the app from one screen to the next, and texts reads what a screen shows.
 */
package com.talnorel.beloveproject

import android.Manifest
import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.content.ContentProvider
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import backend.Backend
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.talnorel.beloveproject.chatutil.ChatUser
import com.talnorel.beloveproject.chatutil.ChatUtil
import com.talnorel.beloveproject.model.Filter
import com.talnorel.beloveproject.model.Hobbies
import com.talnorel.beloveproject.model.LoginUser
import com.talnorel.beloveproject.model.TokenUser
import com.talnorel.beloveproject.util.SharePreference
import com.talnorel.beloveproject.model.Singleton
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/**
 * Base of the app's tests: each test starts from a clean backend replacement (with its Firebase
 * data), clean Firebase sign-in, config and instance id, and a fresh app process state, with location granted and a GPS fix on the device.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    val app: Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun cleanState() {
        Backend.start()
        Backend.reset()
        FirebaseAuth.reset()
        FirebaseRemoteConfig.reset()
        FirebaseInstanceId.reset()
        // The process-wide objects outlive a test in Robolectric's class loader: start them anew.
        Singleton.loginUser = null
        // All filter and hobby fields are null, so no earlier test's choices carry over.
        Singleton.filter = Filter(null, null, null, null, null, null)
        Singleton.hobbies = Hobbies(null, null, null, null)
        Singleton.actionClick = false
        Singleton.latitude = null
        Singleton.longtitude = null
        Singleton.checkLikeMessage = false
        // Cleared before init, so init(app) runs against this test's application.
        ChatUtil.instance = null
        ChatUtil.init(app)
        // The system creates the manifest's content providers (Facebook's SDK set-up) as the app starts;
        // Robolectric does not, so they are made here.
        for (provider in app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers.orEmpty()) {
            Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(ContentProvider::class.java), provider.authority)
        }
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val locationManager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(locationManager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            // The same point that logInMan and woman use by default.
            latitude = 11.5564
            longitude = 104.9282
            time = System.currentTimeMillis()
        })
    }

    /** A user the backend knows, stored as the signed-in user and registered as the chat user, as the login screens do. */
    fun signIn(name: String = "Dara", gender: String = "male", dob: String = "1995-04-02"): TokenUser =
        logIn(Backend.addUser(name, gender, dob, photos = listOf("uploads/$name.jpg")))

    /** Logs a user the backend knows in, as the login screens leave them: the stored TokenUser and the chat user. */
    fun logIn(user: backend.User): TokenUser {
        // Counts whole years only. A dob 30 years and one day back gives 30; one a day short of 30
        // years gives 29.
        val age = java.time.Period.between(java.time.LocalDate.parse(user.dob), java.time.LocalDate.now()).years
        // LoginUser takes strings, so the id, age and coordinates are turned into text.
        val login = TokenUser(LoginUser("${user.id}", user.name, user.gender, user.profilePicture, user.dob, "$age", "${user.mlat}", "${user.mlong}"), Backend.tokenFor(user.id))
        SharePreference.saveTokenUser(app, login)
        ChatUtil.instance!!.registerUser(ChatUser(login.user.id, user.name, user.profilePicture, true, age, "device-${user.id}"))
        // registerUser completes later, so this returns only once ChatUtil has the user, or fails
        // after ten seconds.
        waitFor("the chat user") { ChatUtil.instance!!.user != null }
        return login
    }

    /** Runs the main looper (and lets the API's background threads answer) until done() holds. */
    fun waitFor(what: String = "the app", done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            // Runs every task already posted to the main looper.
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            // The pause lets background threads post their answers before the next idle.
            Thread.sleep(20)
        }
        // Throws an AssertionError, which ends the test and names what was awaited.
        fail("timed out waiting for $what")
    }

    /** Lets the app's clock run on, so delayed work (splash delays, countdowns) happens. */
    fun passTime(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /** Lets pending API answers and Firebase callbacks arrive for a while. */
    fun settle(millis: Long = 500) {
        val end = System.currentTimeMillis() + millis
        // Unlike waitFor, there is no condition: it always runs for the full time.
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /** The activity that from started next, waiting for it. */
    fun nextStarted(from: Activity): Intent {
        var intent: Intent? = null
        // nextStartedActivity removes the intent it returns, so each call yields the next start.
        waitFor("an activity to start") { intent = shadowOf(from).nextStartedActivity; intent != null }
        return intent!!
    }

    /** Opens the activity that the intent names, as the system would. */
    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> open(intent: Intent): T =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent).setup().get()

    fun latestDialog(): Dialog = ShadowDialog.getLatestDialog()

    /** The text of every shown TextView under view, in layout order. */
    fun texts(view: View): List<String> = when {
        // isShown also checks ancestors, so hidden subtrees give nothing. Buttons and edit fields
        // are TextViews, so their text counts.
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
