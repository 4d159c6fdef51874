/*
 * Covers the two start-up paths of StartUpActivity. With location allowed and no stored user, it
 * shows the logo and then moves on to the login screen with its Facebook and phone buttons. With
 * location denied, it shows a dialog whose button opens this app's details page in system
 * settings. Robolectric only records the permission request, so the test answers it by calling
 * onRequestPermissionsResult itself.
 */
package com.talnorel.beloveproject.activity

import android.Manifest
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import android.view.View
import android.widget.TextView
import com.talnorel.beloveproject.AppTest
import com.talnorel.beloveproject.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class StartUpActivityTest : AppTest() {

    @Test
    fun withLocationAndNoStoredUserTheLogoThenTheLoginScreenShow() {
        val startUp = Robolectric.buildActivity(StartUpActivity::class.java).setup().get()
        assertTrue(startUp.findViewById<View>(R.id.logo).isShown)

        // The login screen is expected only after passTime(2).
        passTime(2)
        val next = nextStarted(startUp)
        assertEquals(LogInActivity::class.java.name, next.component!!.className)
        val logIn = open<LogInActivity>(next)
        assertTrue(logIn.findViewById<View>(R.id.buttonFacebook).isShown)
        assertTrue(logIn.findViewById<View>(R.id.buttonPhoneNumber).isShown)
    }

    @Test
    fun deniedLocationShowsTheDialogThatOpensTheAppSettings() {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val startUp = Robolectric.buildActivity(StartUpActivity::class.java).setup().get()
        val request = shadowOf(startUp).lastRequestedPermission
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0])

        // Hands back the recorded request code and permissions with a denial, as the system would.
        startUp.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        val dialog = latestDialog()
        assertTrue(dialog.isShowing)
        dialog.findViewById<TextView>(R.id.btnTextView).performClick()

        val settings = shadowOf(startUp).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        // The settings intent names the app's own package through a package: URI built by
        // Uri.fromParts.
        assertEquals(Uri.fromParts("package", app.packageName, null), settings.data)
    }
}
