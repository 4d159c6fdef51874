/*
 * Holds one entry of the LikeYou list; profile_picture may be null.
 */
package com.talnorel.beloveproject.model

data class LikeYou (

        var userID: String,
        var user_name: String,
        var profile_picture: String? = null,
        var from_location: String,
        var age: String,
        var days:String
)
