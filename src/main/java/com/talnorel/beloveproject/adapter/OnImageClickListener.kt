/*
 * Callback taking an item string and a user ID, passed into row holders.
 */
package com.talnorel.beloveproject.adapter

interface OnImageClickListener {
    fun  onImageClick(item:String,userId:String)
}
