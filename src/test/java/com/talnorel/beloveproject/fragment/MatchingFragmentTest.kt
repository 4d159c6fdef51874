/*
 * Tests MatchingFragment's swipe stack against Backend. It covers card order by distance, love,
 * sorry and undo by buttons, swipes and drags, the MatchedActivity-to-chat path on a mutual love,
 * paging five cards before the end, reloads, and the no-data panel. openMatching starts
 * MainActivity, switches to the matching tab, and keeps the activity, fragment and stack in fields
 * that every helper reads, so it runs first in each test. Judgements are checked through
 * Backend.likes(), with type 1 for love and type 2 for sorry.
 */
package com.talnorel.beloveproject.fragment

import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import backend.Backend
import com.talnorel.beloveproject.AppTest
import com.talnorel.beloveproject.R
import com.talnorel.beloveproject.activity.ChatActivity
import com.talnorel.beloveproject.activity.MainActivity
import com.talnorel.beloveproject.activity.MatchedActivity
import com.talnorel.beloveproject.activity.MatchingLikeMessageChatActivity
import com.talnorel.beloveproject.databaseValue
import com.talnorel.beloveproject.logInMan
import com.talnorel.beloveproject.model.User
import com.talnorel.beloveproject.woman
import link.fls.swipestack.SwipeStack
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class MatchingFragmentTest : AppTest() {

    private lateinit var main: MainActivity
    private lateinit var fragment: MatchingFragment
    private lateinit var stack: SwipeStack

    /**
     * With cards > 0 it waits until the stack has children and the adapter holds exactly that many
     * cards. cards = 0 skips the wait for tests where none should load.
     */
    private fun openMatching(cards: Int = 1) {
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.tabMatching).performClick()
        fragment = main.supportFragmentManager.findFragmentByTag("match") as MatchingFragment
        stack = fragment.view!!.findViewById(R.id.swipeStack)
        if (cards > 0) waitFor("the cards") { stack.childCount > 0 && fragment.mAdapter.count == cards }
    }

    /**
     * The last child of the stack is the top card.
     */
    private fun topCard() = stack.getChildAt(stack.childCount - 1)

    private fun topName() = topCard().findViewById<TextView>(R.id.txtName_in_card).text.toString()

    private fun judged(from: Int, to: Int, type: Int) = Backend.likes().any { it.from == from && it.to == to && it.type == type }

    /**
     * Every event is at y 50 and the given x, relative to the view it is sent to.
     */
    private fun touch(view: View, action: Int, x: Float) = view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 50f, 0))

    /**
     * DOWN then UP at x 0 counts as a tap on the view.
     */
    private fun tap(view: View) = listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach { touch(view, it, 0f) }

    @Test
    fun theMatchingTabShowsTheServersCardsNearestFirst() {
        logInMan()
        // Sokha is added first yet must come second, so the order follows distance and not
        // insertion.
        woman("Sokha", lat = 11.6)
        woman("Bopha")
        openMatching(cards = 2)
        assertEquals(listOf("Bopha", "Sokha"), fragment.mAdapter.allCardPhoto.map { it.user_name })
        assertTrue(topName().startsWith("Bopha ,"))
    }

    @Test
    fun loveOnAUserWhoLovedBackOpensMatchedAndItsStartChatOpensTheChat() {
        val me = logInMan()
        val her = woman("Bopha")
        woman("Sokha", lat = 11.6)
        // Her earlier love on me makes my love a mutual one.
        Backend.addLike(her.id, me.id, 1)
        openMatching(cards = 2)
        tap(topCard().findViewById(R.id.btnLove_matching_detail))
        // The next card is loved before the answer on Bopha arrives.
        stack.swipeTopViewToRight()
        val matchedIntent = nextStarted(main)
        // The matched screen opens for Bopha, not Sokha, and carries her in the userData extra.
        assertEquals(MatchedActivity::class.java.name, matchedIntent.component!!.className)
        assertEquals("Bopha", matchedIntent.getParcelableExtra<User>("userData")!!.userName)
        val matched = open<MatchedActivity>(matchedIntent)
        matched.findViewById<View>(R.id.btnStartChat).performClick()
        val chat = nextStarted(matched)
        assertEquals(ChatActivity::class.java.name, chat.component!!.className)
        // The chat key must equal the value stored under users/<me>/friends/<her>, so the match
        // must have written that friend entry.
        assertEquals(databaseValue("users/${me.id}/friends/${her.id}"), chat.getStringExtra("key"))
        assertEquals("${her.id}", chat.getStringExtra("id"))
    }

    @Test
    fun aTapOnTheCardsSorryJudgesThatCardOnly() {
        val me = logInMan()
        val her = woman("Bopha")
        val next = woman("Sokha", lat = 11.6)
        openMatching(cards = 2)
        // Sorry is tapped on the top card only. The check after settle() confirms that Sokha, now
        // on top, received no sorry as well.
        tap(topCard().findViewById(R.id.btnSorry_matching_detail))
        waitFor("the sorry") { judged(me.id, her.id, 2) }
        settle()
        assertFalse(judged(me.id, next.id, 2))
        assertTrue(topName().startsWith("Sokha"))
    }

    @Test
    fun sorryThenUndoBringsTheCardBackAndTheServerForgetsTheSorry() {
        val me = logInMan()
        val her = woman("Bopha")
        woman("Sokha", lat = 11.6)
        openMatching(cards = 2)
        stack.swipeTopViewToLeft()
        waitFor("the sorry") { judged(me.id, her.id, 2) }
        assertTrue(topName().startsWith("Sokha"))
        val undo = fragment.view!!.findViewById<View>(R.id.btn_return_icon)
        // Undo puts Bopha back on top and hides its own button. The server's like list must then
        // end empty.
        undo.performClick()
        assertTrue(topName().startsWith("Bopha"))
        assertFalse(undo.isShown)
        waitFor("the server to forget the sorry") { Backend.likes().isEmpty() }
    }

    @Test
    fun fiveCardsBeforeTheEndTheNextPageComesFromTheUsersPlace() {
        logInMan()
        // Each one further south: farther from the user, nearer to latitude 0.
        for (i in 0 until 25) woman("W$i", lat = 11.5564 - i * 0.01)
        openMatching(cards = 20)
        // The first page holds 20 of the 25 women. After 15 swipes five cards remain, which is
        // where the next page is asked for.
        repeat(15) { stack.swipeTopViewToLeft() }
        // The first ask for the next page fails; undoing and swiping again asks for it once more.
        Backend.unreachable = true
        stack.swipeTopViewToLeft()
        // Gives the failed request time to finish before the server is back.
        settle(1500)
        Backend.unreachable = false
        // Undo and a fresh swipe repeat the 16th swipe, so the next page is asked for a second
        // time.
        fragment.view!!.findViewById<View>(R.id.btn_return_icon).performClick()
        stack.swipeTopViewToLeft()
        waitFor("the next page") { fragment.mAdapter.count == 25 }
        // All 25 must appear in order W0 to W24, so the second page continues the first without
        // repeats or gaps.
        assertEquals((0 until 25).map { "W$it" }, fragment.mAdapter.allCardPhoto.map { it.user_name })
    }

    @Test
    fun aReloadAfterTheNextPageStartsAgainFromTheFirst() {
        val me = logInMan()
        val women = (0 until 6).map { woman("W$it", lat = 11.5564 - it * 0.01) }
        openMatching(cards = 6)
        // Sorries go to W0 and W1; the wait names W1's, the later of the two.
        repeat(2) { stack.swipeTopViewToLeft() }
        waitFor("both sorries") { judged(me.id, women[1].id, 2) }
        // Leaving the tab and coming back reloads it. Four unjudged women remain and W2 is on top,
        // so the reload starts again from the first one left.
        main.findViewById<View>(R.id.tabHome).performClick()
        main.findViewById<View>(R.id.tabMatching).performClick()
        waitFor("the reload") { fragment.mAdapter.count == 4 }
        assertTrue(topName().startsWith("W2"))
    }

    @Test
    fun draggingTheCardRightShowsTheLoveMarkAndLovesOnRelease() {
        val me = logInMan()
        val her = woman("Bopha")
        openMatching()
        // The drag ends 0.6 of the stack's width to the right of where it starts.
        val end = 10f + stack.width * 0.6f
        touch(stack, MotionEvent.ACTION_DOWN, 10f)
        touch(stack, MotionEvent.ACTION_MOVE, end)
        touch(stack, MotionEvent.ACTION_MOVE, end)
        // The love mark must be partly visible before the finger lifts.
        assertTrue(fragment.view!!.findViewById<View>(R.id.ic_love).alpha > 0f)
        touch(stack, MotionEvent.ACTION_UP, end)
        waitFor("the love") { judged(me.id, her.id, 1) }
    }

    @Test
    fun withNoOneToShowTheNoDataPanelShowsTheBanners() {
        logInMan()
        // With no women, the wait inside openMatching is skipped.
        openMatching(cards = 0)
        val banners = fragment.view!!.findViewById<RecyclerView>(R.id.recyclerViewImageBannerNoData)
        waitFor("the banners") { banners.adapter?.itemCount == 2 }
        assertTrue(fragment.view!!.findViewById<View>(R.id.lytNoDataFoundMatching).isShown)
    }

    @Test
    fun theCardsChatButtonOpensTheLikeMessageScreen() {
        logInMan()
        val her = woman("Bopha")
        openMatching()
        settle()
        // settle() lets the card lay out. A lone ACTION_UP on the chat button must then start
        // MatchingLikeMessageChatActivity with her id as likeId.
        touch(topCard().findViewById(R.id.btn_chat_matching_detail), MotionEvent.ACTION_UP, 0f)
        val likeMessage = nextStarted(main)
        assertEquals(MatchingLikeMessageChatActivity::class.java.name, likeMessage.component!!.className)
        assertEquals("${her.id}", likeMessage.getStringExtra("likeId"))
    }
}
