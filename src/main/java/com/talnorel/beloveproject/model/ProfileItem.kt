/*
 * Pairs a name with a text value, both mutable.
 */
package com.talnorel.beloveproject.model

data class ProfileItem (
    var name :String,
    var value : String
)
