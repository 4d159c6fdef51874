/*
 * Gson fills ngWord from the JSON key ng_word, and id by name.
 */
package com.talnorel.beloveproject.model

import com.google.gson.annotations.SerializedName

data class NGWord (
    var id: Int,
    @SerializedName("ng_word")
    val ngWord: String
)
