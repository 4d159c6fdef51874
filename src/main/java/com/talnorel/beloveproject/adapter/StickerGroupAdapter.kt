/*
 * Shows a horizontal row of sticker groups, each with an image and an indicator background that
 * marks the single selected group. The shared checkedPosition field drives this: bindView compares
 * it with the row's adapter position to choose the selected or deselected drawable, and both a
 * click and notifyScroll move it and refresh rows so the indicators stay consistent. Group images
 * are loaded with Glide, and clicks are passed on to the GroupStickerListener.
 */
package com.talnorel.beloveproject.adapter

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.talnorel.beloveproject.R
import com.talnorel.beloveproject.intf.GroupStickerListener
import com.talnorel.beloveproject.model.GroupSticker
import com.talnorel.beloveproject.util.PhotoUrlConvert

class StickerGroupAdapter (var groupStickers: ArrayList<GroupSticker> = ArrayList(), var context: Context? = null, var listener: GroupStickerListener? = null) : RecyclerView.Adapter<StickerGroupAdapter.GroupStickerViewHolder>() {

    // Position of the group currently shown as selected
    internal var checkedPosition = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GroupStickerViewHolder {
        // Context is taken from the parent here, so it is always set before bindView uses
        // context!!.
        this.context = parent.context

        val view = LayoutInflater.from(context).inflate(R.layout.sticker_group_item_view, parent, false)
        return GroupStickerViewHolder(view)
    }

    override fun onBindViewHolder(holder: GroupStickerViewHolder, position: Int) {
        holder.apply {
            val sticker = groupStickers[position]
            // The listener must be assigned before any row is bound, or the !! throws.
            bindView(sticker, listener!!)
        }
    }


    override fun getItemCount(): Int {
        return groupStickers.size
    }
    /**
     * Lets outside code, such as a scrolling sticker list, move the selection;
     * notifyDataSetChanged rebinds every row, so every indicator is redrawn against the new
     * checkedPosition.
     */
    fun notifyScroll(position: Int){
        checkedPosition = position
        println("debug: position $position")
        notifyItemChanged(checkedPosition)
        notifyDataSetChanged()
    }

    inner class GroupStickerViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var view = view
        var image: ImageView = view.findViewById(R.id.stickerGroupImageView)
        var layout: LinearLayout = view.findViewById(R.id.indicator)
        var container: ConstraintLayout = view.findViewById(R.id.GroupStickerContainer)


        fun bindView(groupSticker: GroupSticker, groupImageListener: GroupStickerListener) {


            // Whichever branch runs, the background is set, so a recycled holder never keeps the
            // indicator from its previous row.
            if(checkedPosition == adapterPosition){
                setBackgroundItemView(context!!,layout,R.drawable.sticker_group_selected)
            }else{
                setBackgroundItemView(context!!,layout,R.drawable.sticker_group_deselected)
            }

           val options = RequestOptions().apply {
                placeholder(R.drawable.ic_sticker_offline)
                diskCacheStrategy(DiskCacheStrategy.ALL)
           }
            // Strings containing "http" are loaded as given; any other value goes through
            // PhotoUrlConvert.convertUrl first.
            if(groupSticker.image.contains("http") || groupSticker.image.contains("https")  ){
                Glide.with(context!!)
                    .setDefaultRequestOptions(options)
                    .load(groupSticker.image)
                    .into(image)
            }else{
                Glide.with(context!!)
                    .setDefaultRequestOptions(options)
                    .load(PhotoUrlConvert.convertUrl(groupSticker.image))
                    .into(image)
            }

            // The clicked row's indicator is set to selected right away, without waiting for a
            // rebind.
            view.setOnClickListener {
                setBackgroundItemView(context!!,layout,R.drawable.sticker_group_selected)
                // Example: with 0 selected, a click on row 3 refreshes row 0, which rebinds as
                // deselected once checkedPosition becomes 3.
                if (checkedPosition != adapterPosition) {
                    println("debug: checked position $checkedPosition")
                    notifyItemChanged(checkedPosition)
                    checkedPosition = adapterPosition
                }
                groupImageListener.onGroupStickerClick(adapterPosition,view)
            }

        }
    }
}
