/*
 * Nullable grouping of a type, an id, hobby names and a hobbiesId string.
 */
package com.talnorel.beloveproject.model

data class Hobbies(
    var type: String?,
    var id: Int?,
    var hobbies: List<String>?,
    var hobbiesId: String?
)
