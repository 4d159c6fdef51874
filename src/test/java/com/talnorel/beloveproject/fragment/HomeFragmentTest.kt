/*
 * Tests MainActivity's home fragment against Backend: the user grid and the popular women, paging
 * as the list reaches its end, the no-connection and no-result panels, filters chosen through
 * SearchFilterActivity and its sub-screens, and pull-to-refresh. Each test adds its users first
 * and only then calls home(), so the data is in place before the first load. Sub-screens are
 * driven by choose(), which opens the next activity from the captured intent, lets the test pick
 * on it, and hands its result intent back to the caller as RESULT_OK.
 */
package com.talnorel.beloveproject.fragment

import android.app.Activity
import android.support.v4.widget.NestedScrollView
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import backend.Backend
import com.talnorel.beloveproject.AppTest
import com.talnorel.beloveproject.R
import com.talnorel.beloveproject.activity.FilterDetailActivity
import com.talnorel.beloveproject.activity.MainActivity
import com.talnorel.beloveproject.activity.RecommendUserDetailActivity
import com.talnorel.beloveproject.activity.SearchFilterActivity
import com.talnorel.beloveproject.activity.UpdateHobbyActivity
import com.talnorel.beloveproject.activity.WebViewActivity
import me.tom.range.slider.RangeSliderView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

class HomeFragmentTest : AppTest() {

    /**
     * Set by home(). choose() and nextStarted(main) read it, so home() must run before any step
     * that uses main.
     */
    private lateinit var main: MainActivity

    private fun home(): View {
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The fragment is found by its tag "home". The !! fails the test at once if the fragment
        // or its view is missing.
        return main.supportFragmentManager.findFragmentByTag("home")!!.view!!
    }

    private fun grid(home: View) = home.findViewById<RecyclerView>(R.id.userRecyclerView)

    /**
     * Keeps only grid texts of the form "name , age" and takes the part before " , ", so "Chenda ,
     * 28" gives "Chenda" and other texts are dropped.
     */
    private fun names(home: View) = texts(grid(home)).filter { " , " in it }.map { it.substringBefore(" , ") }

    /**
     * Adds a female user, born 1996-05-01 unless given, with category values keyed by category id.
     */
    private fun woman(name: String, dob: String = "1996-05-01", categories: Map<Int, Int> = emptyMap()) =
        Backend.addUser(name, "female", dob, categories = categories)

    @Test
    fun homeShowsTheServersUsersAndThePopularOnes() {
        signIn()
        val chenda = woman("Chenda")
        woman("Sophea")
        val vicheka = Backend.addUser("Vicheka", "male", "1994-02-03")
        // Vicheka's like of type 1 gives Chenda the single like shown as "1 Likes" in the first
        // popular slot.
        Backend.addLike(vicheka.id, chenda.id, 1)
        val home = home()
        waitFor("the grid") { grid(home).adapter?.itemCount == 2 }
        assertTrue(names(home).containsAll(listOf("Chenda", "Sophea")))
        waitFor("the popular women") { home.findViewById<TextView>(R.id.txtLikePopularFemale1).text == "1 Likes" }
        assertTrue(home.findViewById<TextView>(R.id.txtNamePopularFemale1).text.startsWith("Chenda ,"))

        home.findViewById<View>(R.id.layoutPopularFemale1).performClick()
        // Tapping the first popular woman starts RecommendUserDetailActivity with her id as the
        // userId string extra.
        val detail = nextStarted(main)
        assertEquals(RecommendUserDetailActivity::class.java.name, detail.component!!.className)
        assertEquals("${chenda.id}", detail.getStringExtra("userId"))
    }

    @Test
    fun theBottomOfTheListLoadsPage2AndEachDragAtTheEndOneMore() {
        signIn()
        // 91 women make more than three pages of 30. The final count of 90 after settle()
        // therefore shows that the last drag loads one page and not everything that remains.
        for (i in 1..91) woman("Woman $i")
        val home = home()
        waitFor("page 1") { grid(home).adapter?.itemCount == 30 }
        val scroll = home.findViewById<NestedScrollView>(R.id.nestedScroll)
        // Scrolling the NestedScrollView by its child's full height reaches the bottom, which must
        // load page 2.
        scroll.scrollTo(0, scroll.getChildAt(0).height)
        waitFor("page 2") { grid(home).adapter?.itemCount == 60 }
        // Page 3 comes from a drag on the grid itself, made once its last loaded item, position
        // 59, is in view.
        grid(home).scrollToPosition(59)
        settle()
        // Moving from y 300 to y 100 is an upward drag of 200 pixels at the end of the list.
        for ((action, y) in listOf(MotionEvent.ACTION_DOWN to 300f, MotionEvent.ACTION_MOVE to 100f, MotionEvent.ACTION_UP to 100f)) {
            grid(home).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 50f, y, 0))
        }
        waitFor("page 3") { grid(home).adapter?.itemCount == 90 }
        settle()
        assertEquals(90, grid(home).adapter?.itemCount)
    }

    @Test
    fun withoutTheServerTheNoConnectionPanelShowsAndReloadBringsTheUsers() {
        signIn()
        woman("Chenda")
        // Set before home(), so the very first load fails.
        Backend.unreachable = true
        val home = home()
        waitFor("the no-connection panel") { home.findViewById<View>(R.id.layoutNoConnection).isShown }
        // Cleared before the reload tap, so only the retry reaches the server.
        Backend.unreachable = false

        home.findViewById<View>(R.id.lytReload).performClick()
        waitFor("the grid") { grid(home).adapter?.itemCount == 1 }
        assertTrue(!home.findViewById<View>(R.id.layoutNoConnection).isShown)
    }

    /** Taps view on from, lets pick choose on the screen that opens, and hands its result back to from. */
    private fun <T : Activity> choose(from: Activity, view: View, pick: (T) -> Unit) {
        view.performClick()
        val intent = nextStarted(from)
        val screen = open<T>(intent)
        pick(screen)
        // receiveResult hands the picked screen's result intent to from, matched by the intent
        // that started it, as a finished activity would.
        shadowOf(from).receiveResult(intent, Activity.RESULT_OK, shadowOf(screen).resultIntent)
    }

    /**
     * The test's picks run first, then Done on SearchFilterActivity. Its result reaches main and
     * must change the home list.
     */
    private fun filter(home: View, pick: (SearchFilterActivity) -> Unit) = choose<SearchFilterActivity>(main, home.findViewById(R.id.btnFilter)) {
        pick(it)
        it.findViewById<View>(R.id.done).performClick()
    }

    @Test
    fun aSavedAgeAndSmokingFilterChangesWhatHomeLists() {
        signIn()
        woman("Young")
        // Older and Smoker differ by a year of birth and by the value each has under category 3.
        woman("Older", "1980-01-01", mapOf(3 to 31))
        woman("Smoker", "1981-01-01", mapOf(3 to 33))
        val home = home()
        waitFor("the grid") { grid(home).adapter?.itemCount == 3 }
        filter(home) { filter ->
            filter.findViewById<RangeSliderView>(R.id.slider).setMinAndMaxValue(40, 70)
            // The smoking options must be loaded on the filter screen before its row is opened.
            waitFor("the smoking options") { filter.findViewById<TextView>(R.id.tvSmokingValue).text == "No Answer" }
            choose<FilterDetailActivity>(filter, filter.findViewById(R.id.lytSmoke)) {
                // The second row of the option list is picked; the filter screen must then show it
                // as "Never", leaving only Older.
                it.findViewById<RecyclerView>(R.id.locationRecyclerView).getChildAt(1).performClick()
                it.findViewById<View>(R.id.done).performClick()
            }
            assertEquals("Never", filter.findViewById<TextView>(R.id.tvSmokingValue).text)
        }
        waitFor("the filtered grid") { names(home) == listOf("Older") }
        // A filter that no one passes empties the list behind the no-result panel.
        filter(home) { it.findViewById<RangeSliderView>(R.id.slider).setMinAndMaxValue(60, 70) }
        waitFor("the no-result panel") { home.findViewById<View>(R.id.layoutNoFound).isShown }
        // The adapter is emptied, not just hidden behind the panel.
        assertEquals(0, grid(home).adapter!!.itemCount)
    }

    @Test
    fun aHobbyFilterChangesWhatHomeLists() {
        signIn()
        // Only Cook has hobby id 3; the other woman has no hobbies.
        Backend.addUser("Cook", "female", "1996-05-01", hobbies = listOf(3))
        woman("Reader")
        val home = home()
        waitFor("the grid") { grid(home).adapter?.itemCount == 2 }
        filter(home) { filter ->
            choose<UpdateHobbyActivity>(filter, filter.findViewById(R.id.lytHobbie)) {
                val hobbies = it.findViewById<RecyclerView>(R.id.locationRecyclerView)
                waitFor("the hobbies") { hobbies.childCount > 3 }
                // The fourth row becomes "Cooking" on the filter screen. The list fills after the
                // screen opens, so the test waits for more than three rows first.
                hobbies.getChildAt(3).performClick()
                // This screen confirms with nextButton, not done.
                it.findViewById<View>(R.id.nextButton).performClick()
            }
            assertEquals("Cooking", filter.findViewById<TextView>(R.id.tvHobbiesValue).text)
        }
        waitFor("the filtered grid") { names(home) == listOf("Cook") }
    }

    @Test
    fun pullToRefreshLoadsTheListAgain() {
        signIn()
        woman("Chenda")
        val home = home()
        waitFor("the grid") { grid(home).adapter?.itemCount == 1 }
        // Sophea is added after the first load, so only a refresh can show her.
        woman("Sophea")
        val swipe = home.findViewById<SwipeRefreshLayout>(R.id.swipeHome)
        swipe.isRefreshing = true
        // The listener is read from SwipeRefreshLayout's private mListener field and called
        // directly, as a finished pull would. isRefreshing is set first so the test can see the
        // fragment turn it off.
        ReflectionHelpers.getField<SwipeRefreshLayout.OnRefreshListener>(swipe, "mListener").onRefresh()
        waitFor("the new list") { grid(home).adapter?.itemCount == 2 && !swipe.isRefreshing }
    }

    @Test
    fun noResultShowsTheBannersThatOpenTheirPages() {
        signIn()
        val home = home()
        val banners = home.findViewById<RecyclerView>(R.id.recyclerViewImageBannerNoData)
        // With no users, the no-result panel shows and its banner list has two children.
        waitFor("the no-result banners") { home.findViewById<View>(R.id.layoutNoFound).isShown && banners.childCount == 2 }
        banners.getChildAt(0).findViewById<View>(R.id.img_banner).performClick()
        val page = nextStarted(main)
        assertEquals(WebViewActivity::class.java.name, page.component!!.className)
        assertEquals("http://api-server.example/pages/safety", page.getStringExtra("link"))
    }
}
