/*
 * Checks that picking Khmer in SelectLanguageActivity restarts MainActivity in a cleared task,
 * shows Khmer text, and that a fresh language screen still has Khmer checked. The After hook sets
 * the locale back to English through LocateHelper, so later tests in the same process are not
 * rendered in Khmer.
 */
package com.talnorel.beloveproject.activity

import android.content.Intent
import android.support.design.widget.BottomNavigationView
import android.view.View
import android.widget.RadioButton
import com.talnorel.beloveproject.AppTest
import com.talnorel.beloveproject.R
import com.talnorel.beloveproject.util.LocateHelper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class SelectLanguageActivityTest : AppTest() {

    @After
    fun backToEnglish() = LocateHelper.setLocate("en", "EN", app)

    @Test
    fun choosingKhmerRestartsMainActivityInKhmer() {
        signIn()
        val language = Robolectric.buildActivity(SelectLanguageActivity::class.java).setup().get()
        language.findViewById<View>(R.id.raKhmer).performClick()
        val restart = nextStarted(language)
        assertEquals(MainActivity::class.java.name, restart.component!!.className)
        // FLAG_ACTIVITY_CLEAR_TASK must be among the flags, so the old back stack is dropped.
        assertTrue(restart.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertTrue(language.isFinishing)

        val main = open<MainActivity>(restart)
        assertEquals("ទំព័រដើម", main.findViewById<BottomNavigationView>(R.id.navigations).menu.findItem(R.id.tabHome).title)
        assertTrue(texts(main.window.decorView).contains("ម៉ឺនុយ"))
        // A new language screen reads the saved choice and shows Khmer checked.
        val again = Robolectric.buildActivity(SelectLanguageActivity::class.java).setup().get()
        assertTrue(again.findViewById<RadioButton>(R.id.raKhmer).isChecked)
    }
}
