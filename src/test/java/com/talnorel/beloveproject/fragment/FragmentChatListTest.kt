/*
 * Exercises the chat list on MainActivity's Chat tab and the ChatUtil calls behind it, with users
 * signing in one after another through ChatTest. It checks newest-first order, the support welcome
 * row, the online, all and favorite filters, and starring. It also checks that a PERMISSION_DENIED
 * failure from FirebaseFirestore.fail leaves loaded chats, friends and blocks in place, and that
 * the friend and liked listeners follow profile edits and report errors. Finally it checks that a
 * failed chat request reaches onError, and that pull to refresh does not add Firestore listeners.
 */
package com.talnorel.beloveproject.fragment

import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import backend.Backend
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.ListenerRegistration
import com.talnorel.beloveproject.R
import com.talnorel.beloveproject.activity.AdminChatActivity
import com.talnorel.beloveproject.chatutil.ChatTest
import com.talnorel.beloveproject.chatutil.ChatUser
import com.talnorel.beloveproject.chatutil.ChatUtil
import com.talnorel.beloveproject.chatutil.OnCompleteListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

class FragmentChatListTest : ChatTest() {

    @Test
    fun theChatListShowsChatsNewestFirstFiltersThemAndStarsOne() {
        val dara = newUser("Dara", "male")
        val sophea = newUser("Sophea", "female")
        val lina = newUser("Lina", "female")
        // Dara matched Lina, who then signed out, and later Sophea, who wrote to him.
        signIn(lina)
        // Lina signing out is why the Online filter below leaves only Sophea.
        ChatUtil.instance!!.signOut()
        match(dara, lina)
        match(dara, sophea)
        signIn(sophea)
        // The listener overrides nothing, so the request's result is not checked.
        ChatUtil.instance!!.requestChat("See you tonight", "${dara.id}", object : OnCompleteListener<String> {})
        Backend.replyAsSupport(dara.id, "Welcome to BeLoves")
        signIn(dara)
        val main = openChatTab()
        val list = main.findViewById<RecyclerView>(R.id.rcl_chat_list)
        // Each chat gives two texts, name with age and then the last message; Lina's chat has no
        // message, so its second text is empty.
        waitFor("the chats") { texts(list) == listOf("Sophea ,30", "See you tonight", "Lina ,30", "") }
        assertEquals("Welcome to BeLoves", main.findViewById<TextView>(R.id.adminWelcomeTextView).text.toString())
        main.findViewById<View>(R.id.layoutAdminChat).performClick()
        assertEquals(AdminChatActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)

        // Opens the filter panel, ticks the box and applies it.
        val filter = { box: Int ->
            for (id in listOf(R.id.lyt_show, box, R.id.tv_done)) main.findViewById<View>(id).performClick()
            settle()
        }
        // filter taps the show toggle, the given box and done in that order, then settles.
        filter(R.id.raOnline)
        assertEquals(listOf("Sophea ,30", "See you tonight"), texts(list))
        // Stars the first row, Sophea's, after which the Chats document's favorite list holds only
        // Dara's id.
        list.getChildAt(0).findViewById<View>(R.id.imv_star).performClick()
        waitFor("the star") { chat(dara, sophea).get("favorite") == listOf("${dara.id}") }
        settle()
        filter(R.id.raAllConnection)
        // All connections brings back both chats, four texts.
        assertEquals(4, texts(list).size)
        filter(R.id.raFavorite)
        // Favorite keeps only the starred chat.
        assertEquals(listOf("Sophea ,30", "See you tonight"), texts(list))
    }

    @Test
    fun chatDataThatCanNoLongerBeReadKeepsTheChatsFriendsAndBlocks() {
        val dara = newUser("Dara", "male")
        val sophea = newUser("Sophea", "female")
        val lina = newUser("Lina", "female")
        val vanna = newUser("Vanna", "female")
        match(dara, sophea)
        signIn(lina)
        // Vanna blocked Dara, and Dara blocks Lina.
        signIn(vanna)
        // Vanna's block of Dara and Dara's block of Lina both end up in Dara's blockUsers.
        ChatUtil.instance!!.blockUser("${dara.id}")
        signIn(dara)
        ChatUtil.instance!!.blockUser("${lina.id}")
        val list = openChatTab().findViewById<RecyclerView>(R.id.rcl_chat_list)
        // Waits for both blocks as well as the chat, so the failure below hits fully loaded state.
        waitFor("the chat") { texts(list) == listOf("Sophea ,30", "") && ChatUtil.instance!!.blockUsers.size == 2 }
        FirebaseFirestore.fail(FirebaseFirestoreException("PERMISSION_DENIED"))
        settle()
        assertEquals(listOf("Sophea ,30", ""), texts(list))
        assertTrue(ChatUtil.instance!!.friends.containsKey("${sophea.id}"))
        // Vanna's block comes first, then Lina's.
        assertEquals(listOf("${vanna.id}", "${lina.id}"), ChatUtil.instance!!.blockUsers)
    }

    @Test
    fun theFriendAndLikedListsFollowChangesAndReportAFailedQuery() {
        val dara = newUser("Dara", "male")
        val sophea = newUser("Sophea", "female")
        match(dara, sophea)
        signIn(dara)
        val her = FirebaseFirestore.getInstance().collection("User").document("${sophea.id}")
        // Her liked field lists Dara, so she also appears in his liked list.
        her.update("liked", listOf("${dara.id}"))
        // Index 0 collects friend names and index 1 collects liked names.
        val lists = arrayOf(listOf<String>(), listOf())
        var failures = 0
        // Each success overwrites lists[i], and each onError adds to failures.
        fun listener(i: Int) = object : OnCompleteListener<Pair<List<ChatUser>, ListenerRegistration?>> {
            override fun onSuccess(result: Pair<List<ChatUser>, ListenerRegistration?>) { lists[i] = result.first.map { it.name } }
            override fun onError() { failures++ }
        }
        ChatUtil.instance!!.getFriendList(listener(0))
        ChatUtil.instance!!.getLikedList(listener(1))
        ChatUtil.instance!!.getBlockList(object : OnCompleteListener<ArrayList<String>> {
            override fun onError() { failures++ }
        })
        her.update("name", "Sophea K")
        settle()
        assertEquals(listOf(listOf("Sophea K"), listOf("Sophea K")), lists.toList())
        // A user who is no longer active drops out of both lists.
        her.update("active", false)
        settle()
        assertEquals(listOf(listOf<String>(), listOf<String>()), lists.toList())
        FirebaseFirestore.fail(FirebaseFirestoreException("PERMISSION_DENIED"))
        settle()
        // The one injected failure must reach the error callbacks of the three listeners four
        // times in all.
        assertEquals(4, failures)
    }

    @Test
    fun aChatRequestThatCannotBeWrittenFails() {
        val dara = newUser("Dara", "male")
        val sophea = newUser("Sophea", "female")
        signIn(sophea)
        signIn(dara)
        FirebaseFirestore.fail(FirebaseFirestoreException("PERMISSION_DENIED"))
        var failed = false
        ChatUtil.instance!!.requestChat("Hello", "${sophea.id}", object : OnCompleteListener<String> {
            override fun onError() { failed = true }
        })
        // Awaited, as onError may arrive after requestChat returns.
        waitFor("the failure") { failed }
    }

    @Test
    fun eachPullToRefreshReplacesTheListsListener() {
        val dara = newUser("Dara", "male")
        match(dara, newUser("Sophea", "female"))
        signIn(dara)
        val list = openChatTab().findViewById<RecyclerView>(R.id.rcl_chat_list)
        waitFor("the chat") { list.childCount == 1 }
        // The listener count after the first load must be unchanged after two refreshes, so each
        // refresh must remove the listener it replaces.
        val listeners = FirebaseFirestore.listenerCount()
        repeat(2) {
            // SwipeRefreshLayout keeps its callback in the private mListener field, which is read
            // by reflection so a refresh runs without a swipe.
            ReflectionHelpers.getField<SwipeRefreshLayout.OnRefreshListener>(list.parent, "mListener").onRefresh()
            settle()
        }
        assertEquals(listeners, FirebaseFirestore.listenerCount())
    }
}
