/*
 * Data class of one user's details; coordinates, distance, likes and age are strings and need
 * parsing before any arithmetic.
 */
package com.talnorel.beloveproject.model

data class PopularUserDetail (
    var id: Int,
    var user_name: String,
    var profile_picture: String,
    var mlat: String,
    var mlong: String,
    var dob: String,
    var location_id: Int,
    var distance: String,
    var likes: String,
    var age: String,
    var LocationName: String,
    var gender: String

)
