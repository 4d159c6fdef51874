/*
 * Data class for an FAQ category, whose subContent property Gson maps to the JSON key SubContent.
 */
package com.talnorel.beloveproject.model

import com.google.gson.annotations.SerializedName

data class FaqCategory (
    var id: Int,
    var name: String,
    @SerializedName("SubContent") val subContent: List<SubContent>
)
