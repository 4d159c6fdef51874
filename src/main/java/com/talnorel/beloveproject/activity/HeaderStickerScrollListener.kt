/*
 * Handles taps on a sticker group by jumping the admin header sticker list to that group. The
 * activity's scroll listener is detached before the jump and reattached 200 ms later, so the
 * activity's scroll listener receives no events from the programmatic scroll.
 */
package com.talnorel.beloveproject.activity

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.talnorel.beloveproject.R
import com.talnorel.beloveproject.intf.GroupStickerListener

private class HeaderStickerScrollListener(private val recyclerView: RecyclerView, private val activity: AdminChatActivity) : GroupStickerListener {
    override fun onGroupStickerClick(position: Int, view: View) {
        // The double-bang throws if the activity has no scroll listener set.
        activity.findViewById<RecyclerView>(R.id.adminGroupHeaderStickerRecyclerView).removeOnScrollListener(activity.scrollListener!!)
        val linear = activity.findViewById<RecyclerView>(R.id.adminGroupHeaderStickerRecyclerView).layoutManager as LinearLayoutManager
        linear.scrollToPositionWithOffset(position, 10)
        // The delay runs on the handler of the recyclerView passed in, which may not be the header
        // list.
        recyclerView.handler.postDelayed({
            activity.findViewById<RecyclerView>(R.id.adminGroupHeaderStickerRecyclerView).addOnScrollListener(activity.scrollListener!!)
        }, 200)
    }
}
