/*
 * Scrolls the admin header sticker list so that the tapped group sits 20 pixels from its start.
 * Unlike HeaderStickerScrollListener, it leaves the scroll listener attached during the jump.
 */
package com.talnorel.beloveproject.activity

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.talnorel.beloveproject.R
import com.talnorel.beloveproject.intf.GroupStickerListener

internal class StickerGroupClickListener(private val owner: StickerResponseHandler) : GroupStickerListener {
    override fun onGroupStickerClick(position: Int, view: View) {
        val linear = owner.activity.findViewById<RecyclerView>(R.id.adminGroupHeaderStickerRecyclerView).layoutManager as LinearLayoutManager
        linear.scrollToPositionWithOffset(position, 20)
    }
}
