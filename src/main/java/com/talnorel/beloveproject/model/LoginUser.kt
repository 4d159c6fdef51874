/*
 * Holds a user's fields as non-null strings, including the coordinates mlat and mlong.
 */
package com.talnorel.beloveproject.model

data class LoginUser(
        var id: String,
        var user_name: String,
        var gender: String,
        var profile_picture: String,
        var dob: String,
        var age: String,
        var mlat: String,
        var mlong: String)
{
    /**
     * Each of these four methods returns its field as it is, since an empty field yields the same
     * empty string.
     */
    fun nameValidate(): String{
        return if (user_name.isEmpty()) "" else user_name
    }
    fun profileValidate(): String{
        return if (profile_picture.isEmpty()) "" else profile_picture
    }
    fun dobValidation(): String{
        return if (dob.isEmpty()) "" else dob
    }
    fun genderValidation(): String{
        return if (gender.isEmpty()) "" else gender
    }
}
