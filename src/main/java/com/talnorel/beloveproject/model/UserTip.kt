/*
 * Holds one tip as mutable id, title, content and image fields.
 */
package com.talnorel.beloveproject.model

data class UserTip(
    var id: Int,
    var title: String,
    var content: String,
    var image: String)
