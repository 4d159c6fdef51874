/*
 * Tab click handler for ChatActivity that jumps the header sticker list to the tapped group,
 * detaching the activity's scrollListener during the programmatic scroll and reattaching it 200 ms
 * later.
 */
package com.talnorel.beloveproject.activity

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.talnorel.beloveproject.R
import com.talnorel.beloveproject.intf.GroupStickerListener

class GroupStickerClickListener(private val recyclerView: RecyclerView, private val activity: ChatActivity): GroupStickerListener {
    override fun onGroupStickerClick(position: Int, view: View) {
        // remove scroll listener
        activity.findViewById<RecyclerView>(R.id.groupHeaderStickerRecyclerView).removeOnScrollListener(activity.scrollListener!!)

        // scroll to position of 'header sticker'
        activity.findViewById<RecyclerView>(R.id.groupHeaderStickerRecyclerView).apply {
            val layoutManager = layoutManager as LinearLayoutManager
            // Offset 10 px; scrollListener was removed first so it does not react to this jump.
            layoutManager.scrollToPositionWithOffset(position, 10)
        }

        // add back scroll listener after 200ms
        recyclerView.handler.postDelayed({
            activity.findViewById<RecyclerView>(R.id.groupHeaderStickerRecyclerView).addOnScrollListener(activity.scrollListener!!)
        }, 200)
    }
}
