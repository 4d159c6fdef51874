/*
 * Builds FaqActivity under Robolectric against the test backend. It checks that the category list
 * fills with two entries and that the second category's nested list holds a question. It then
 * checks that tapping the question's drop-down toggles its answer, whose HTML is loaded into a
 * WebView.
 */
package com.talnorel.beloveproject.activity

import android.support.v7.widget.RecyclerView
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.talnorel.beloveproject.AppTest
import com.talnorel.beloveproject.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class FaqActivityTest : AppTest() {

    @Test
    fun faqListsTheServersCategoriesAndAQuestionExpandsToItsAnswer() {
        val faq = Robolectric.buildActivity(FaqActivity::class.java).setup().get()
        val categories = faq.findViewById<RecyclerView>(R.id.recyclerView_root)
        // The categories arrive asynchronously, so the child count is polled before any row is
        // read; reading earlier would find no rows.
        waitFor("the categories") { categories.childCount == 2 }
        assertEquals(listOf("Account", "Matching"), (0..1).map { categories.getChildAt(it).findViewById<TextView>(R.id.txtCategory_title).text.toString() })

        // Row 1 is the second category, and the first child of its nested RecyclerView is the
        // question under test.
        val question = categories.getChildAt(1).findViewById<RecyclerView>(R.id.recyclerView_child).getChildAt(0)
        assertEquals("When do we match?", question.findViewById<TextView>(R.id.txtQuestion).text.toString())
        val answer = question.findViewById<View>(R.id.ExpandAns)
        assertFalse(answer.isShown)
        question.findViewById<View>(R.id.first_drop_down).performClick()
        assertTrue(answer.isShown)
        // The answer is read from the shadow's last loadDataWithBaseURL call, because under
        // Robolectric a WebView renders nothing that can be inspected.
        assertEquals("<p>You match when you both love each other. Then you can chat.</p>",
            shadowOf(question.findViewById<WebView>(R.id.webviewAnswer)).lastLoadDataWithBaseURL.data)
        // A second click on the same drop-down must collapse the answer again.
        question.findViewById<View>(R.id.first_drop_down).performClick()
        assertFalse(answer.isShown)
    }
}
