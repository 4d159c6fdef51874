/*
 * Callback that passes a clicked YouLike item together with a liked string.
 */
package com.talnorel.beloveproject.intf

import com.talnorel.beloveproject.model.YouLike

interface OnYouLikeListClickListener {
    fun OnYouLikeListClick(item: YouLike, liked:String)
}
