/*
 * Holds a liked user's summary; profile_picture alone may be null, defaulting so.
 */
package com.talnorel.beloveproject.model

data class YouLike(
    var userID: String,
    var user_name: String,
    var profile_picture: String? = null,
    var from_location: String,
    var age: String,
    var days: String
)
