/*
 * Drives MainActivity's matching tab end to end against Backend. Once the cards have loaded, a
 * touch on a card's detail area opens an overlay inside framMatchingDetail. The overlay's buttons
 * record a judgement and move it to the next profile. The first test checks the overlay's content
 * for the top card. It then checks that love and sorry each write a like of their own type for the
 * profile shown, until the stack is empty and close hides the frame. The second test sets
 * Backend.unreachable only after the cards are there, so the server is down just for the detail's
 * own requests.
 */
package com.talnorel.beloveproject.fragment

import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import backend.Backend
import com.example.photo.PhotoScroll
import com.talnorel.beloveproject.AppTest
import com.talnorel.beloveproject.R
import com.talnorel.beloveproject.activity.MainActivity
import com.talnorel.beloveproject.logInMan
import com.talnorel.beloveproject.woman
import link.fls.swipestack.SwipeStack
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class FragmentMatchingDetailTest : AppTest() {

    @Test
    fun aCardTapOpensTheDetailAndItsButtonsActOnTheStack() {
        val me = logInMan()
        val bopha = woman("Bopha")
        val sokha = woman("Sokha", lat = 11.6)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.tabMatching).performClick()
        val stack = main.findViewById<SwipeStack>(R.id.swipeStack)
        waitFor("the cards") { stack.childCount == 2 }
        // A tap on the top card's details, as the window hands it to the stack.
        val at = IntArray(2).also { stack.getChildAt(1).findViewById<View>(R.id.card_detail).getLocationInWindow(it) }
        // DOWN then UP, 5 pixels inside the card_detail corner, is sent through the decor view so
        // the touch passes down the whole view tree as a real tap does.
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            main.window.decorView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + 5f, at[1] + 5f, 0))
        }
        val frame = main.findViewById<ViewGroup>(R.id.framMatchingDetail)
        waitFor("the detail") { frame.childCount > 0 }
        // Exactly one child is expected: the two events must open one overlay, not one per event.
        assertEquals(1, frame.childCount)
        val overlay = frame.getChildAt(0)
        val name = overlay.findViewById<TextView>(R.id.txtName_in_matching_detail)
        // The name only starts with "Bopha, " once her profile has arrived, so the test waits for
        // it instead of asserting at once.
        waitFor("the profile") { name.text.startsWith("Bopha, ") }
        assertTrue(frame.isShown)
        assertEquals(2, overlay.findViewById<PhotoScroll>(R.id.photoSchroll).adapter.itemCount)
        assertEquals("About Bopha", overlay.findViewById<TextView>(R.id.tvAboutMeDetail).text.toString())
        // The hobby line keeps a trailing comma after the single hobby.
        assertEquals("Music,", overlay.findViewById<TextView>(R.id.tvHobbieDetail).text.toString())
        assertTrue(texts(overlay.findViewById(R.id.lytStatus)).containsAll(listOf("Status", "Single")))

        overlay.findViewById<View>(R.id.btnLove).performClick()
        // Love records a like of type 1 from me to Bopha. The same overlay then shows the next
        // card, Sokha, without a new tap.
        waitFor("the love") { Backend.likes().any { it.from == me.id && it.to == bopha.id && it.type == 1 } }
        waitFor("the next profile") { name.text.startsWith("Sokha, ") }
        // Sorry on Sokha records type 2. With both cards judged, the stack has no children left.
        overlay.findViewById<View>(R.id.btnSorry).performClick()
        waitFor("the sorry") { Backend.likes().any { it.from == me.id && it.to == sokha.id && it.type == 2 } }
        assertEquals(0, stack.childCount)
        overlay.findViewById<View>(R.id.btn_close_in_matching_detail).performClick()
        assertFalse(frame.isShown)
    }

    @Test
    fun withoutTheServerTheDetailHidesItsSpinnerAndItsBlockWaitsForTheProfile() {
        logInMan()
        woman("Bopha")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.tabMatching).performClick()
        val stack = main.findViewById<SwipeStack>(R.id.swipeStack)
        waitFor("the card") { stack.childCount == 1 }
        // This is set after the cards have loaded, so the failure meets the detail and the block
        // action and not the card list.
        Backend.unreachable = true
        // A lone ACTION_DOWN sent straight to card_detail is enough to open the overlay.
        stack.getChildAt(0).findViewById<View>(R.id.card_detail).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5f, 5f, 0))
        val frame = main.findViewById<ViewGroup>(R.id.framMatchingDetail)
        waitFor("the detail") { frame.childCount > 0 }
        frame.getChildAt(0).findViewById<View>(R.id.lytBlock).performClick()
        // With the server down, the block row must start no activity.
        assertNull(shadowOf(main).nextStartedActivity)
        // The spinner must end hidden even though the profile never loads.
        waitFor("the spinner to go") { !frame.getChildAt(0).findViewById<View>(R.id.spinKit).isShown }
    }
}
