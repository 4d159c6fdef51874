/*
 * Sticker group whose defaults let it be built without arguments; Gson fills its list from the
 * "stickers" key.
 */
package com.talnorel.beloveproject.model

import com.google.gson.annotations.SerializedName

data class GroupSticker(
        var id: Int = 9999,
        var name: String = "",
        var image: String = "",
        @SerializedName("stickers")
        val stickers: ArrayList<Sticker> = ArrayList())
