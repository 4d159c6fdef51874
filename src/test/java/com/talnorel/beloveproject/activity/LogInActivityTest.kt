/*
 * Drives LogInActivity's Facebook button under Robolectric and plays the Facebook login screen by
 * building its result through reflection. From the returned token the app signs in to FirebaseAuth
 * and looks the user up on the test backend. A known user is saved through SharePreference and
 * sent to MainActivity, while an unknown one goes to ConfirmEmailActivity with an id token. An
 * error result must stop the spinner and show its message as a toast, and every test relies on the
 * location fix set before it.
 */
package com.talnorel.beloveproject.activity

import android.app.Activity
import android.content.Intent
import android.os.Parcelable
import android.view.View
import backend.Backend
import com.facebook.AccessToken
import com.facebook.FacebookActivity
import com.facebook.FacebookSdk
import com.google.firebase.auth.FacebookAuthProvider
import com.google.firebase.auth.FirebaseAuth
import com.talnorel.beloveproject.AppTest
import com.talnorel.beloveproject.R
import com.talnorel.beloveproject.chatutil.ChatUtil
import com.talnorel.beloveproject.model.AuthType
import com.talnorel.beloveproject.model.Singleton
import com.talnorel.beloveproject.model.TokenUser
import com.talnorel.beloveproject.util.SharePreference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class LogInActivityTest : AppTest() {

    /**
     * The same token is used for the Facebook answer and for the credential signed in beforehand,
     * so the returning-user test can know in advance which uid the login will produce.
     */
    private val facebookToken = "EAAGfacebookaccesstoken"

    @Before
    fun locatedByStartUp() {
        // StartUpActivity leaves the GPS fix here before it opens this screen.
        Singleton.latitude = "11.5564"
        Singleton.longtitude = "104.9282"
    }

    /** Taps the Facebook button and answers as Facebook's own login screen does: a token for the app, or the error. */
    private fun logInWithFacebook(error: String? = null): LogInActivity {
        val logIn = Robolectric.buildActivity(LogInActivity::class.java).setup().get()
        logIn.findViewById<View>(R.id.buttonFacebook).performClick()
        val facebookScreen = shadowOf(logIn).nextStartedActivity
        // The click must start FacebookActivity, whose intent carries the login request that the
        // result has to answer.
        assertEquals(FacebookActivity::class.java.name, facebookScreen.component!!.className)

        // The request is read back from the extras the login fragment put there, because the
        // result must be built for that same request object.
        val request = facebookScreen.getBundleExtra("com.facebook.LoginFragment:Request")!!.getParcelable<Parcelable>("request")!!
        val token = AccessToken(facebookToken, FacebookSdk.getApplicationId(), "10002", listOf("public_profile", "email"),
            null, null, null, null, null)
        val resultClass = Class.forName("com.facebook.login.LoginClient\$Result")
        // The Result factory methods are looked up and made accessible by reflection, taking the
        // parameter type from the request object's own class.
        val createTokenResult = resultClass.getDeclaredMethod("createTokenResult", request.javaClass, AccessToken::class.java)
        val createErrorResult = resultClass.getDeclaredMethod("createErrorResult", request.javaClass, String::class.java, String::class.java)
        createTokenResult.isAccessible = true
        createErrorResult.isAccessible = true
        // With no error a token result is built; otherwise an error result is built with the given
        // message and the second string left null.
        val answer = if (error == null) createTokenResult.invoke(null, request, token) else createErrorResult.invoke(null, request, error, null)
        val result = Intent().putExtra("com.facebook.LoginFragment:Result", answer as Parcelable)
        // Delivering RESULT_OK with this extra back to LogInActivity is what drives its login
        // callback.
        shadowOf(logIn).receiveResult(facebookScreen, Activity.RESULT_OK, result)
        return logIn
    }

    @Test
    fun aReturningUserLandsInMainActivityWithTheTokenUserSaved() {
        val auth = FirebaseAuth.getInstance()
        // Signing in once with the same token creates the Firebase account and reveals its uid;
        // signing out leaves the activity to sign in again by itself.
        val uid = auth.signInWithCredential(FacebookAuthProvider.getCredential(facebookToken)).result!!.user.uid
        auth.signOut()
        // Tying the backend user to that uid is what makes this login a returning user.
        val known = Backend.addUser("Sophea", "female", "1996-03-08", firebaseUid = uid)

        val logIn = logInWithFacebook()

        assertEquals(MainActivity::class.java.name, nextStarted(logIn).component!!.className)
        val saved = SharePreference.getTokenUser(app) as TokenUser
        assertEquals("${known.id}", saved.user.id)
        assertEquals("Sophea", saved.user.user_name)
        // The chat user is set asynchronously after login, so it is polled.
        waitFor("the chat user") { ChatUtil.instance?.user?.id == "${known.id}" }
    }

    @Test
    fun aNewUserGoesOnToTheSignUpDetailsWithTheIdToken() {
        val logIn = logInWithFacebook()

        val confirm = nextStarted(logIn)
        assertEquals(ConfirmEmailActivity::class.java.name, confirm.component!!.className)
        // The id_token extra is verified back to a uid, which must match the current Firebase
        // user.
        val signedIn = FirebaseAuth.verifyIdToken(confirm.getStringExtra("id_token")!!)!!
        assertEquals(FirebaseAuth.getInstance().currentUser!!.uid, signedIn.uid)
        assertEquals(AuthType.FACEBOOK_AUTH, confirm.getSerializableExtra("auth_type"))
        assertEquals("", confirm.getStringExtra("email"))
        // The server now knows the Facebook user, still without the sign-up details.
        assertEquals(signedIn.uid, Backend.users().single().firebaseUid)
    }

    @Test
    fun aFailedFacebookLoginHidesTheSpinnerAndSaysWhy() {
        val logIn = logInWithFacebook(error = "No connection")
        // settle(200) lets the failure path run before the spinner and the toast are checked.
        settle(200)
        assertFalse(logIn.findViewById<View>(R.id.avi).isShown)
        assertEquals("No connection", ShadowToast.getTextOfLatestToast())
    }
}
