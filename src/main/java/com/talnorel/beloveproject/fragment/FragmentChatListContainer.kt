/*
 * Builds a ViewPager with a TabLayout over the two chat pages, and listens for ACTION_NOTIFICATION
 * only while its view exists. The receiver is registered in onCreateView and unregistered in
 * onDestroyView, one pair per view.
 */
package com.talnorel.beloveproject.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.talnorel.beloveproject.R
import com.talnorel.beloveproject.adapter.ChatListPaperAdapter
import com.talnorel.beloveproject.constant.Constant

/**
 * The Chat tab: the chat list and the liked lists as two pages. A push notification for a chat or a
 * like (MainActivity's ACTION_NOTIFICATION broadcast) moves to the chat list page.
 */
class FragmentChatListContainer : Fragment() {

    lateinit var viewPager: ViewPager

    private val notificationReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Page 0 is the chat list, as the tab titles below show.
            viewPager.currentItem = 0
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.fragment_chat_list_container, container, false)
        viewPager = v.findViewById(R.id.chatViewPager)
        // childFragmentManager keeps the pages nested inside this fragment.
        viewPager.adapter = ChatListPaperAdapter(childFragmentManager)
        val tabLayout = v.findViewById<TabLayout>(R.id.chatTabLayout)
        tabLayout.setupWithViewPager(viewPager)
        // Titles are set after setupWithViewPager, which creates the tabs from the adapter.
        // getTabAt returns null if a page is missing.
        tabLayout.getTabAt(0)?.setText(R.string.chat)
        tabLayout.getTabAt(1)?.setText(R.string.liked_list)
        // Registered only after viewPager is assigned, so onReceive never reads the lateinit
        // before it is set.
        context?.registerReceiver(notificationReceiver, IntentFilter(Constant.ACTION_NOTIFICATION))
        return v
    }

    override fun onDestroyView() {
        super.onDestroyView()
        context?.unregisterReceiver(notificationReceiver)
    }
}
