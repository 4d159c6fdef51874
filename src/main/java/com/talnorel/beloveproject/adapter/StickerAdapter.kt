/*
 * Shows sticker images in a RecyclerView and passes taps on a sticker to the hosting screen.
 * onCreateViewHolder inflates each item and records the parent's Context. Each holder's bindView
 * then uses that Context to load the image with Glide and to check where clicks should go. The
 * stickers list sets the item count and is read by position on every bind.
 */
package com.talnorel.beloveproject.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.talnorel.beloveproject.R
import com.talnorel.beloveproject.intf.StickerListener
import com.talnorel.beloveproject.model.Sticker
import com.talnorel.beloveproject.util.PhotoUrlConvert

class StickerAdapter(var stickers: List<Sticker> = ArrayList()) :
    RecyclerView.Adapter<StickerAdapter.StickerViewHolder>() {

    /**
     * Set in onCreateViewHolder, which RecyclerView calls before any new holder is bound, so
     * bindView can use it.
     */
    private lateinit var context: Context
    var listener: StickerListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StickerViewHolder {
        context = parent.context
        val v = LayoutInflater.from(parent.context).inflate(R.layout.sticker_item_view, parent, false)
        return StickerViewHolder(v)
    }

    override fun onBindViewHolder(holder: StickerViewHolder, position: Int) {
        val sticker: Sticker = stickers[position]
        holder.bindView(sticker)
    }

    override fun getItemCount(): Int {
        return stickers.size
    }

    inner class StickerViewHolder(var view: View) : RecyclerView.ViewHolder(view) {

        var image: ImageView = view.findViewById(R.id.stickerImageView)

        fun bindView(sticker: Sticker) {
            val options: RequestOptions = RequestOptions()
            // The offline sticker drawable shows until the image loads, and it stays if the load
            // fails.
            options.placeholder(R.drawable.ic_sticker_offline)
            options.diskCacheStrategy(DiskCacheStrategy.ALL)

            // Relative image paths are resolved to a full URL first
            if (sticker.image.contains("https") || sticker.image.contains("http")) {
                Glide.with(context).setDefaultRequestOptions(options).load(sticker.image).into(image)
            } else {
                Glide.with(context).setDefaultRequestOptions(options).
                    load(PhotoUrlConvert.convertUrl(sticker.image)).into(image)
            }

            view.setOnClickListener {
                println("debug in adapter $sticker")
                // A tap reaches onStickerItemClick only when the Context of the list's parent
                // implements StickerListener. Otherwise the tap only prints the sticker.
                if (context is StickerListener) {
                    (context as StickerListener).onStickerItemClick(sticker)
                }
            }
        }
    }
}
