package com.talnorel.beloveproject.model

/**
 * A user the signed-in user has blocked, as block_user_list lists them.
 */
data class UserBlock(
    var id: String,
    var name: String,
    var photo: String
)
