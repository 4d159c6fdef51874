/*
 * Holds the URL of one profile photo.
 */
package com.talnorel.beloveproject.model

data class ProfilePhoto(
    var url: String
)
