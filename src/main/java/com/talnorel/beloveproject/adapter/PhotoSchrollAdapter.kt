/*
 * Supplies the inherited ReyclerViewAdapter with each photo's address, built by validating the
 * Photo and passing it through PhotoUrlConvert.convertUrl.
 */
package com.talnorel.beloveproject.adapter

import android.content.Context

import com.example.photo.adapter.ReyclerViewAdapter
import com.talnorel.beloveproject.model.Photo
import com.talnorel.beloveproject.util.PhotoUrlConvert

class PhotoSchrollAdapter(mContext: Context, val photoList: List<Photo>) : ReyclerViewAdapter(mContext, photoList){

    override fun getPhotoUrl(position: Int): String {
        return PhotoUrlConvert.convertUrl(photoList[position].photoValidate() )
    }

}
