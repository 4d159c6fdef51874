/*
 * Holds one banner's ImageView; bindView replaces its click listener so that a tap sends the bound
 * link to the onImvClick callback.
 */
package com.talnorel.beloveproject.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView

import com.talnorel.beloveproject.R

class ImgViewHolder(view: View):RecyclerView.ViewHolder(view) {
    var img_banner=itemView.findViewById<ImageView>(R.id.img_banner)
    fun bindView(link:String,onImvClick:onImvClick,context: Context){
        img_banner.setOnClickListener {
            onImvClick.onImageClick(link)
        }
    }
}
