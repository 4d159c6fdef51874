/*
 * Single-method callback that receives the Photo a click refers to.
 */
package com.talnorel.beloveproject.adapter

import com.talnorel.beloveproject.model.Photo

interface OnPhotoClickListener{
    fun onPhotoClick(photo: Photo)
}
