/*
 * Holds a location's numeric id, its name and its status text.
 */
package com.talnorel.beloveproject.model

data class Location (
        var id: Int,
        var name: String,
        var status: String
)
