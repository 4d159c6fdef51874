@file:JvmName("StickerGroupAdapterKt")

package com.talnorel.beloveproject.adapter

import android.content.Context
import android.support.v4.content.ContextCompat
import android.widget.LinearLayout

/**
 * backgroundId is a drawable resource id, used as the background.
 */
fun setBackgroundItemView(context: Context,view: LinearLayout,backgroundId:Int){
    view.background = ContextCompat.getDrawable(context,backgroundId)
}
