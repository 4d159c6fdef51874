/*
 * Lists sticker groups vertically, each with its name as a header and a five-column grid of its
 * stickers drawn by StickerAdapter. A group whose sticker list is empty is filled from the local
 * SQLite database when it is bound. The stickers are added to the group's own list, so later binds
 * of that group reuse them and skip the query.
 */
package com.talnorel.beloveproject.adapter

import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.talnorel.beloveproject.R
import com.talnorel.beloveproject.SQLite.SQLiteHelper
import com.talnorel.beloveproject.model.GroupSticker

class StickerGroupHeaderAdapter (var groupStickers: List<GroupSticker> = ArrayList()) : RecyclerView.Adapter<StickerGroupHeaderAdapter.StickerGroupHeaderViewHolder>() {

    private lateinit var context: Context
    private var databaseHelper: SQLiteHelper? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StickerGroupHeaderViewHolder {
        context = parent.context
        // A new SQLiteHelper is created for each view holder, and bindView relies on it being set
        // here.
        databaseHelper = SQLiteHelper(context)
        val view = LayoutInflater.from(context).inflate(R.layout.sticker_header_group_item_view, parent, false)
        return StickerGroupHeaderViewHolder(view)
    }

    override fun onBindViewHolder(holderGroupHeader: StickerGroupHeaderViewHolder, position: Int) {
        holderGroupHeader.apply {
            val sticker = groupStickers[position]
            bindView(sticker,context)
        }
    }

    override fun getItemCount(): Int {
        return groupStickers.size
    }

    inner class StickerGroupHeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        var view = view
        var headerTitle: TextView = view.findViewById(R.id.headerGroupTextView)
        var recyclerView: RecyclerView = view.findViewById(R.id.StickerRecyclerView)

        fun bindView(groupSticker: GroupSticker,context: Context) {
            headerTitle.text = groupSticker.name

            // Fill an empty group with its stickers from the local database
            if(groupSticker.stickers.size <=0 || groupSticker.stickers == null){
                // Keeps only the stickers whose groupId matches this group; for group 7, rows with
                // groupIds 7, 3 and 7 add two stickers.
                for (item in databaseHelper!!.querySticker()){
                    if(groupSticker.id == item.groupId){
                        groupSticker.stickers.add(item)
                    }
                }
            }

           recyclerView.apply {
                // A new grid and adapter are made on every bind; 12 stickers fill rows of 5, 5 and
                // 2.
                layoutManager = GridLayoutManager(context, 5)
                adapter = StickerAdapter(groupSticker.stickers)
           }

        }
    }
}
