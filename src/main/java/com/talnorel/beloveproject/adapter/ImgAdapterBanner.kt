/*
 * Shows banner images in a RecyclerView. Each bind converts the banner's image path with
 * PhotoUrlConvert, loads it into the holder's ImageView through SetImage, and passes the banner's
 * link and the shared onImvClick callback to the holder.
 */
package com.talnorel.beloveproject.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup

import com.talnorel.beloveproject.R
import com.talnorel.beloveproject.model.Banner
import com.talnorel.beloveproject.util.PhotoUrlConvert
import com.talnorel.beloveproject.util.SetImage

class ImgAdapterBanner(var banner:List<Banner> = arrayListOf(), var context:Context, val onImvClick: onImvClick):RecyclerView.Adapter<ImgViewHolder>() {
    override fun getItemCount()=banner.size

    override fun onBindViewHolder(holder: ImgViewHolder, position: Int) {
        SetImage.setImageView(PhotoUrlConvert.convertUrl(banner[position].image),holder.img_banner)
        // The link is bound again for each position, so a recycled holder reports the banner it
        // now shows.
        holder.bindView(banner[position].link,onImvClick,context)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImgViewHolder {
        return ImgViewHolder(LayoutInflater.from(context).inflate(R.layout.img_banner_item_layout, parent,false))
    }
}
