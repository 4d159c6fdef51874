/*
 * Gson reads the JSON keys LikeYou and YouLike into the two lists.
 */
package com.talnorel.beloveproject.model

import com.google.gson.annotations.SerializedName

data class ListLikes(
        var uid: Int,
        var user_name: String,
        @SerializedName("LikeYou") var likeYou: List<LikeYou>,
        @SerializedName("YouLike") var youLike: List<YouLike>
)
