package com.talnorel.beloveproject.model

/**
 * Data-class equality compares both lists element by element, plus uid and user_name.
 */
data class ListLikes(
        var uid: Int,
        var user_name: String,
        var LikeYou: List<LikeYou>,
        var YouLike: List<YouLike>
)
