/*
 * Handles the server's sticker-group response for ChatActivity. On success it appends the groups
 * to the activity's groupStickers list and mirrors them into SQLite when the stored group count
 * differs. If the list is non-empty, it binds two RecyclerViews over that same list: a horizontal
 * strip of group tabs and a header list using the activity's groupHeaderLayoutManager. Tapping a
 * tab scrolls the header list to that group, so tab and header positions refer to the same entry.
 */
package com.talnorel.beloveproject.activity

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.talnorel.beloveproject.R
import com.talnorel.beloveproject.adapter.StickerGroupAdapter
import com.talnorel.beloveproject.adapter.StickerGroupHeaderAdapter
import com.talnorel.beloveproject.intf.GroupStickerListener
import com.talnorel.beloveproject.model.BaseModel
import com.talnorel.beloveproject.model.GroupSticker
import com.talnorel.beloveproject.model.Sticker

private class GetStickerResponseHandler(private val activity: ChatActivity) : Function1<BaseModel<List<GroupSticker>>, Unit> {
    override fun invoke(response: BaseModel<List<GroupSticker>>) {

        if(response.success){
            activity.groupStickers.addAll(response.result)
            // The sync is keyed only on row count: with 5 stored groups and 6 returned, all 6
            // groups and their stickers are inserted, while equal counts skip writing.
            if (activity.databaseHelper!!.queryGroupSticker().size != response.result.size) {
                // store the server result in SQLite
                for (groupSticker in response.result) {
                    // insert group sticker
                    activity.databaseHelper!!.insertGroupSticker(GroupSticker(groupSticker.id, groupSticker.name, groupSticker.image))
                    // insert sticker
                    for (sticker in groupSticker.stickers) {
                        activity.databaseHelper!!.insertSticker(Sticker(sticker.groupId, sticker.image))
                    }
                }
            }

            //show group sticker
            if(response.result.size > 0){

                activity.findViewById<RecyclerView>(R.id.groupStickerRecyclerView).apply {
                    layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                    adapter = StickerGroupAdapter(activity.groupStickers, context, object : GroupStickerListener {
                        override fun onGroupStickerClick(position: Int, view: View) {

                            activity.findViewById<RecyclerView>(R.id.groupHeaderStickerRecyclerView).apply {
                                val layoutManager = layoutManager as LinearLayoutManager
                                // Puts the tapped group's header 20 px from the start of the
                                // header list.
                                layoutManager.scrollToPositionWithOffset(position, 20)
                            }

                        }
                    })
                }

                activity.findViewById<RecyclerView>(R.id.groupHeaderStickerRecyclerView).apply {
                    // Uses the layout manager instance held by the activity rather than creating a
                    // new one.
                    layoutManager = activity.groupHeaderLayoutManager

                    adapter = StickerGroupHeaderAdapter(activity.groupStickers)
                }

            }else{
                // A response with success false falls through without any output; only an empty
                // successful list is logged.
                println("result is empty")
            }
        }

    }
}
