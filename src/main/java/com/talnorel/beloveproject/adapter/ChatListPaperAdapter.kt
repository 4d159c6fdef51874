/*
 * Serves two fragments to a pager: a chat list at position 0 and a liked list at every other
 * position. The count is fixed at two, so only positions 0 and 1 are requested.
 */
package com.talnorel.beloveproject.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

import com.talnorel.beloveproject.fragment.FragmentChatList
import com.talnorel.beloveproject.fragment.FragmentLikedList

class ChatListPaperAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
    override fun getItem(position: Int): Fragment {
        // Any position other than 0 falls through to the liked list, so only 0 selects the chat
        // list.
        return when (position) {
            0 -> FragmentChatList()
            else -> FragmentLikedList()
        }
    }

    override fun getCount(): Int {
        return 2
    }

}
