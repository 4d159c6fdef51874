/*
 * Plain data, a reason and its resolve strings, compared by value.
 */
package com.talnorel.beloveproject.model

data class Suspend(
    var reason: String,
    var resolve: ArrayList<String>
)
