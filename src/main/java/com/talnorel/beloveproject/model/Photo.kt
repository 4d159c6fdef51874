/*
 * Serializable data class for one photo, with its owner id and timestamps.
 */
package com.talnorel.beloveproject.model

import java.io.Serializable

data class Photo (
    var id: Int,
    var users_id: Int,
    var photo: String,
    var created_at: String,
    var updated_at: String
) : Serializable {
    /**
     * Returns photo as is, so an empty photo still yields an empty string.
     */
    fun photoValidate() : String{
        return if (photo.isNotEmpty()) photo
        else ""
    }
}
