/*
 * Holds the views of one user card: a photo, a "name , age" line and a location line. bindView
 * fills them in and sets a photo click that reports the photo string and the user id.
 */
package com.talnorel.beloveproject.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.talnorel.beloveproject.R
import com.talnorel.beloveproject.util.PhotoUrlConvert
import com.talnorel.beloveproject.util.SetImage

class ViewHolder(view: View): RecyclerView.ViewHolder(view) {
    var image: ImageView = view.findViewById(R.id.imgCustom)
    var name: TextView = view.findViewById(R.id.txtNamePopularFemale1)
    var province: TextView = view.findViewById(R.id.txtLikePopularFemale1)


    fun bindView(photos: String = "", userName: String = "", onImageClickListener: OnImageClickListener, context: Context, userId: String = "", age: String = "", location: String? = "" ) {

        // An empty name shows as a fallback label, so empty userName with age "25" gives "Unknown
        // , 25".
        name.text = if(userName.isEmpty()) "Unknown , " + age else "$userName , $age"
        // A null location leaves the line empty.
        province.text = location ?: ""

        image.setOnClickListener{ onImageClickListener.onImageClick(photos,userId) }

        SetImage.setImageView(PhotoUrlConvert.convertUrl(photos),image)
    }
}
