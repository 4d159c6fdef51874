/*
 * Pairs a sticker image with its group, read from the JSON key group_id.
 */
package com.talnorel.beloveproject.model

import com.google.gson.annotations.SerializedName

data class Sticker(
    @SerializedName("group_id")
    var groupId : Int,
    var image : String
)
