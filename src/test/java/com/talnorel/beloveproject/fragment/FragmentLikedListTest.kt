/*
 * Tests the likes page, the second page of the Chat tab's ViewPager, and AllLikedActivity. Likes
 * stored in the backend appear in the liked-you and you-liked lists, whose rows open
 * MatchingDetailActivity and YouLikedDetailActivity, and a See all link opens the full list. It
 * also checks the empty note and that a refresh after a block replaces the list with that note. It
 * checks that AllLikedActivity loads 20 rows first and the rest at the bottom, and that a failed
 * page is asked for again on the next scroll.
 */
package com.talnorel.beloveproject.fragment

import android.content.Intent
import android.support.v4.view.ViewPager
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import backend.Backend
import com.talnorel.beloveproject.R
import com.talnorel.beloveproject.activity.AllLikedActivity
import com.talnorel.beloveproject.activity.MatchingDetailActivity
import com.talnorel.beloveproject.activity.YouLikedDetailActivity
import com.talnorel.beloveproject.adapter.YouLikeAdapter
import com.talnorel.beloveproject.chatutil.ChatTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

class FragmentLikedListTest : ChatTest() {

    private fun likesPage() = openChatTab().also {
        // Item 1 of the ViewPager is the likes page.
        it.findViewById<ViewPager>(R.id.chatViewPager).currentItem = 1
        settle()
    }

    @Test
    fun theLikedListsShowWhoLikedWhomAndOpenTheirScreens() {
        val dara = newUser("Dara", "male")
        val sophea = newUser("Sophea", "female")
        val lina = newUser("Lina", "female")
        Backend.addLike(sophea.id, dara.id, 1)
        Backend.addLike(dara.id, lina.id, 1)
        signIn(dara)
        val main = likesPage()
        val likedYou = main.findViewById<RecyclerView>(R.id.rcl_liked_you)
        val youLiked = main.findViewById<RecyclerView>(R.id.rcl_you_liked)
        waitFor("the lists") { likedYou.childCount == 1 && youLiked.childCount == 1 }
        // Each row gives the name with age, then when the like happened.
        assertEquals(listOf("Sophea ,30", "Liked you today"), texts(likedYou))
        assertEquals(listOf("Lina ,30", "You liked today"), texts(youLiked))
        for ((row, screen) in listOf(likedYou to MatchingDetailActivity::class.java, youLiked to YouLikedDetailActivity::class.java)) {
            row.getChildAt(0).performClick()
            assertEquals(screen.name, shadowOf(main).nextStartedActivity.component!!.className)
        }
        // This See all opens the list titled People Liked You, which holds Sophea's like.
        main.findViewById<View>(R.id.tvYouLikedSeeAll).performClick()
        val all = open<AllLikedActivity>(shadowOf(main).nextStartedActivity)
        assertEquals("People Liked You", all.findViewById<TextView>(R.id.tvTitle).text.toString())
        waitFor("who liked dara") { texts(all.findViewById(R.id.rcl_liked_list)) == listOf("Sophea ,30", "Liked you today") }
    }

    @Test
    fun withNoLikesTheEmptyNoteShows() {
        signIn(newUser("Dara", "male"))
        val main = likesPage()
        waitFor("the note") { main.findViewById<View>(R.id.lytNoData).isShown }
    }

    @Test
    fun aRefreshWithNoLikesLeftShowsTheNoteInsteadOfTheLists() {
        val dara = newUser("Dara", "male")
        val sophea = newUser("Sophea", "female")
        Backend.addLike(sophea.id, dara.id, 1)
        signIn(dara)
        val main = likesPage()
        val likedYou = main.findViewById<RecyclerView>(R.id.rcl_liked_you)
        waitFor("her like") { likedYou.childCount == 1 }
        // Dara blocking Sophea removes her only like from the refreshed result.
        Backend.addBlock(dara.id, sophea.id, 1)
        var swipe = likedYou.parent as View
        // Climbs the parents to the nearest SwipeRefreshLayout, whose mListener field holds the
        // refresh callback.
        while (swipe !is SwipeRefreshLayout) swipe = swipe.parent as View
        ReflectionHelpers.getField<SwipeRefreshLayout.OnRefreshListener>(swipe, "mListener").onRefresh()
        waitFor("the note") { swipe.findViewById<View>(R.id.lytNoData).isShown }
        assertFalse(likedYou.isShown)
    }

    @Test
    fun allLikedLoadsTheNextPageAtTheBottom() {
        val dara = newUser("Dara", "male")
        // 25 women that Dara liked; their names are kept for the final check.
        val liked = (1..25).map { newUser("Fan $it", "female").also { fan -> Backend.addLike(dara.id, fan.id, 1) }.name }
        signIn(dara)
        val all = open<AllLikedActivity>(Intent(app, AllLikedActivity::class.java).putExtra("title", "People You Liked"))
        val list = all.findViewById<RecyclerView>(R.id.rcl_liked_list)
        // The first page holds 20 of the 25.
        waitFor("the first page") { list.adapter?.itemCount == 20 }
        // Scrolling to the last loaded row asks for the next page.
        list.scrollToPosition(19)
        waitFor("the next page") { list.adapter?.itemCount == 25 }
        // Compared as sets, so the order is not checked.
        assertEquals(liked.toSet(), (list.adapter as YouLikeAdapter).youLike.map { it.user_name }.toSet())
    }

    @Test
    fun aFailedNextPageIsAskedForAgainAtTheNextScroll() {
        val dara = newUser("Dara", "male")
        (1..25).forEach { Backend.addLike(newUser("Fan $it", "female").id, dara.id, 1) }
        signIn(dara)
        val all = open<AllLikedActivity>(Intent(app, AllLikedActivity::class.java).putExtra("title", "People Liked You"))
        val list = all.findViewById<RecyclerView>(R.id.rcl_liked_list)
        // childCount > 0 makes sure rows are laid out, so scrolling actually moves the list.
        waitFor("the first page") { list.adapter?.itemCount == 20 && list.childCount > 0 }
        Backend.unreachable = true
        // A scroll far past the end reaches the bottom, and the spinner shows while the failing
        // page is requested.
        list.scrollBy(0, 100_000)
        assertEquals(View.VISIBLE, all.findViewById<View>(R.id.progress_bar).visibility)
        waitFor("the spinner to go") { all.findViewById<View>(R.id.progress_bar).visibility == View.GONE }
        Backend.unreachable = false
        // Scrolling up and then down again reaches the bottom anew, which asks for the failed page
        // again.
        list.scrollBy(0, -100)
        list.scrollBy(0, 100_000)
        waitFor("the next page") { list.adapter?.itemCount == 25 }
    }
}
