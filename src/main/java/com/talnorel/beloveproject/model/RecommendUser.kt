/*
 * Holds one recommended user's profile fields as parsed by Gson, where the JSON key LocationName
 * fills locationName. Every field except dob has a default, so Kotlin callers must always pass
 * dob.
 */
package com.talnorel.beloveproject.model

import com.google.gson.annotations.SerializedName

data class RecommendUser(
    var id: String = "",
    var user_name: String = "",
    var profile_picture: String = "",
    var mlat: Double = 0.0,
    var mlong: String = "",
    var dob: String,
    var location_id: String = "",
    var distance: String = "",
    var age: String = "",
    @SerializedName("LocationName") var locationName: String = "",
    var hasLike: String = ""
) {

    /**
     * Both branches give back profile_picture as it is, so an empty field yields an empty string.
     */
    fun profileValidate(): String {
        val profilePictureUrl: String
        if (profile_picture.isEmpty()) {
            profilePictureUrl = ""
        } else {
            profilePictureUrl = profile_picture
        }
        return profilePictureUrl
    }

    /**
     * Returns user_name unchanged and gives an empty string when the field is empty.
     */
    fun nameValidation(): String {
        var name: String = ""
        if (user_name.isEmpty()) {
            name = ""
        } else {
            name = user_name
        }
        return name
    }
}
