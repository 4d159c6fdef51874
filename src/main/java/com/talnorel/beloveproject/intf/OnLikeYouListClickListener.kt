/*
 * Callback that passes a clicked LikeYou item together with a liked string.
 */
package com.talnorel.beloveproject.intf

import com.talnorel.beloveproject.model.LikeYou

interface OnLikeYouListClickListener {
    fun OnLikeYouListClick(item: LikeYou, liked:String)
}
