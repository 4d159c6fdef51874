/*
 * Holds one matched user's profile as received from JSON, with Gson reading each field under its
 * property name except locationName, which is read from the key LocationName; the class is also
 * Java-serializable as a whole.
 */
package com.talnorel.beloveproject.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Java serialization writes every field, so the Photo, Hobbie, Category and Work objects held here
 * must be Serializable too, or writing fails at runtime. Equality and hashCode compare all the
 * constructor properties.
 */
data class UserMatching(var id: String,
                        var fb_id: String,
                        var profile_picture: String? = null,
                        var gender:String,
                        var user_name: String? = null,
                        var dob:String,
                        var about_me: String? = null,
                        var mlat: Double,
                        var mlong: Double,
                        var weight: Double,
                        var height: Double,
                        var job: String,
                        var created_at: String,
                        var updated_at: String,
                        var online: Boolean,
                        var mail:String?,
                        var distance: Double,
                        var photos: MutableList<Photo> = mutableListOf(),
                        var age: Int,
                        @SerializedName("LocationName") var locationName: String,
                        var has_hobbies: MutableList<Hobbie>?,
                        var category: MutableList<Category>,
                        var user_match: Int,
                        var hasLike: Int,
                        var work: Work?,
                        var dob_edit: String,
                        var location_id: String = "0",
                        var gender_edit: String,
                        var like_message: Int
                        ) : Serializable
