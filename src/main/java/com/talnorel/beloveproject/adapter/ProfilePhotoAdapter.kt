/*
 * Shows the profile's photos as tiles. An entry with an empty path becomes an add-photo tile, and
 * any other entry is loaded through SetImage. Every tap, including one on the add tile, goes to
 * the listener with that tile's Photo.
 */
package com.talnorel.beloveproject.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.talnorel.beloveproject.R
import com.talnorel.beloveproject.model.Photo
import com.talnorel.beloveproject.util.SetImage

/**
 * The profile's photo strip. A photo with an empty path is the add-photo tile; every tile reports
 * its Photo to the listener.
 */
class ProfilePhotoAdapter(val photoList: ArrayList<Photo>, val listener: OnPhotoClickListener) : RecyclerView.Adapter<ProfilePhotoAdapter.PhotoViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PhotoViewHolder {
        return PhotoViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.viewholder_profile_photo, parent, false))
    }

    override fun getItemCount(): Int {
        return photoList.size
    }

    override fun onBindViewHolder(holder: PhotoViewHolder, position: Int) {
        val photo = photoList[position]
        if (photo.photo.isEmpty()) {
            // Both branches set the image and the label, so a recycled holder never keeps a photo
            // or an add label from its previous position.
            holder.imvPhoto.setImageDrawable(null)
            holder.tvAddPhoto.visibility = View.VISIBLE
        } else {
            holder.tvAddPhoto.visibility = View.GONE
            SetImage.setImageView(photo.photo, holder.imvPhoto)
        }
        holder.itemView.setOnClickListener {
            listener.onPhotoClick(photo)
        }
    }

    /**
     * Empties the very list the caller passed in, since the adapter holds it by reference, and
     * then redraws.
     */
    fun clear() {
        photoList.clear()
        notifyDataSetChanged()
    }

    class PhotoViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imvPhoto: ImageView = view.findViewById(R.id.imvProfilePhoto)
        val tvAddPhoto: TextView = view.findViewById(R.id.tvAddPhoto)
    }
}
