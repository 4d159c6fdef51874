/*
 * Immutable data class pairing an id with a name and kh_name.
 */
package com.talnorel.beloveproject.model

data class Child (
    val id:Int,
    val name:String,
    val kh_name:String
)
