/*
 * Handles the sticker group response for AdminChatActivity. On success it appends the groups to
 * the activity's list, refreshes the local database when its group count differs, and binds the
 * group strip and the header list to that list. A response with success false changes nothing.
 */
package com.talnorel.beloveproject.activity

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import com.talnorel.beloveproject.R
import com.talnorel.beloveproject.adapter.StickerGroupAdapter
import com.talnorel.beloveproject.adapter.StickerGroupHeaderAdapter
import com.talnorel.beloveproject.model.BaseModel
import com.talnorel.beloveproject.model.GroupSticker
import com.talnorel.beloveproject.model.Sticker

internal class StickerResponseHandler(val activity: AdminChatActivity) : (BaseModel<List<GroupSticker>>)-> Unit {
    override fun invoke(response: BaseModel<List<GroupSticker>>) {
        if (response.success) {
            // Groups are appended without clearing, so every successful response adds its groups
            // to the list again.
            activity.groupStickers.addAll(response.result)
            // The local database is rewritten only when the counts differ: 3 stored groups against
            // 4 returned inserts all 4 with their stickers, while equal counts skip it even if
            // contents changed.
            if (activity.databaseHelper?.queryGroupSticker()!!.size != response.result.size) {
                for (groupSticker in response.result) {
                    // Each group row keeps only id, name and image; its stickers are inserted as
                    // separate rows keyed by groupId.
                    activity.databaseHelper!!.insertGroupSticker(GroupSticker(groupSticker.id, groupSticker.name, groupSticker.image))
                    for (sticker in groupSticker.stickers) {
                        activity.databaseHelper!!.insertSticker(Sticker(sticker.groupId, sticker.image))
                    }
                }
            }
            if (response.result.size > 0) {
                activity.findViewById<RecyclerView>(R.id.adminGroupStickerRecyclerView).apply {
                    layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                    // Both adapters read activity.groupStickers, the accumulated list, not just
                    // this response.
                    adapter = StickerGroupAdapter(activity.groupStickers, context, listener = StickerGroupClickListener(this@StickerResponseHandler))
                }
                activity.findViewById<RecyclerView>(R.id.adminGroupHeaderStickerRecyclerView).apply {
                    // The shared header layout manager is the one the click listeners cast to
                    // LinearLayoutManager.
                    layoutManager = activity.groupHeaderLayoutManager
                    adapter = StickerGroupHeaderAdapter(activity.groupStickers)
                }
            } else {
                println("result is empty")
            }
        }
    }
}
