package com.talnorel.beloveproject.fragment

import android.app.Activity
import android.support.v4.widget.NestedScrollView
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import backend.Backend
import com.talnorel.beloveproject.AppTest
import com.talnorel.beloveproject.R
import com.talnorel.beloveproject.activity.FilterDetailActivity
import com.talnorel.beloveproject.activity.MainActivity
import com.talnorel.beloveproject.activity.RecommendUserDetailActivity
import com.talnorel.beloveproject.activity.SearchFilterActivity
import com.talnorel.beloveproject.activity.WebViewActivity
import me.tom.range.slider.RangeSliderView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class HomeFragmentTest : AppTest() {

    private lateinit var main: MainActivity

    private fun home(): View {
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        return main.supportFragmentManager.findFragmentByTag("home")!!.view!!
    }

    private fun grid(home: View) = home.findViewById<RecyclerView>(R.id.userRecyclerView)

    private fun names(home: View) = texts(grid(home)).filter { " , " in it }.map { it.substringBefore(" , ") }

    private fun woman(name: String, dob: String = "1996-05-01", categories: Map<Int, Int> = emptyMap()) =
        Backend.addUser(name, "female", dob, categories = categories)

    @Test
    fun homeShowsTheServersUsersAndThePopularOnes() {
        signIn()
        val chenda = woman("Chenda")
        woman("Sophea")
        val vicheka = Backend.addUser("Vicheka", "male", "1994-02-03")
        Backend.addLike(vicheka.id, chenda.id, 1)
        val home = home()
        waitFor("the grid") { grid(home).adapter?.itemCount == 2 }
        assertTrue(names(home).containsAll(listOf("Chenda", "Sophea")))
        waitFor("the popular women") { home.findViewById<TextView>(R.id.txtLikePopularFemale1).text == "1 Likes" }
        assertTrue(home.findViewById<TextView>(R.id.txtNamePopularFemale1).text.startsWith("Chenda ,"))

        home.findViewById<View>(R.id.layoutPopularFemale1).performClick()
        val detail = nextStarted(main)
        assertEquals(RecommendUserDetailActivity::class.java.name, detail.component!!.className)
        assertEquals("${chenda.id}", detail.getStringExtra("userId"))
    }

    @Test
    fun theBottomOfTheListLoadsPage2() {
        signIn()
        for (i in 1..31) woman("Woman $i")
        val home = home()
        waitFor("page 1") { grid(home).adapter?.itemCount == 30 }
        val scroll = home.findViewById<NestedScrollView>(R.id.nestedScroll)
        scroll.scrollTo(0, scroll.getChildAt(0).height)
        waitFor("page 2") { grid(home).adapter?.itemCount == 31 }
    }

    @Test
    fun aSavedFilterChangesWhatHomeLists() {
        signIn()
        woman("Young")
        woman("Older", "1980-01-01", mapOf(3 to 31))
        woman("Smoker", "1981-01-01", mapOf(3 to 33))
        val home = home()
        waitFor("the grid") { grid(home).adapter?.itemCount == 3 }

        home.findViewById<View>(R.id.btnFilter).performClick()
        val filterIntent = nextStarted(main)
        val filter = open<SearchFilterActivity>(filterIntent)
        filter.findViewById<RangeSliderView>(R.id.slider).setMinAndMaxValue(40, 70)
        waitFor("the smoking options") { filter.findViewById<TextView>(R.id.tvSmokingValue).text == "No Answer" }
        filter.findViewById<View>(R.id.lytSmoke).performClick()
        val smokeIntent = nextStarted(filter)
        val smoke = open<FilterDetailActivity>(smokeIntent)
        smoke.findViewById<RecyclerView>(R.id.locationRecyclerView).getChildAt(1).performClick()
        smoke.findViewById<View>(R.id.done).performClick()
        shadowOf(filter).receiveResult(smokeIntent, Activity.RESULT_OK, shadowOf(smoke).resultIntent)
        assertEquals("Never", filter.findViewById<TextView>(R.id.tvSmokingValue).text)
        filter.findViewById<View>(R.id.done).performClick()

        shadowOf(main).receiveResult(filterIntent, Activity.RESULT_OK, shadowOf(filter).resultIntent)
        waitFor("the filtered grid") { grid(home).adapter?.itemCount == 1 }
        assertEquals(listOf("Older"), names(home))
    }

    @Test
    fun noResultShowsTheBannersThatOpenTheirPages() {
        signIn()
        val home = home()
        val banners = home.findViewById<RecyclerView>(R.id.recyclerViewImageBannerNoData)
        waitFor("the no-result banners") { home.findViewById<View>(R.id.layoutNoFound).isShown && banners.childCount == 2 }
        banners.getChildAt(0).findViewById<View>(R.id.img_banner).performClick()
        val page = nextStarted(main)
        assertEquals(WebViewActivity::class.java.name, page.component!!.className)
        assertEquals("http://api-server.example/pages/safety", page.getStringExtra("link"))
    }
}
