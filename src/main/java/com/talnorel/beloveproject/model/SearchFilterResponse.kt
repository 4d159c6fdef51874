/*
 * Wraps the Smoking and Alcoho filter groups, mapped from those JSON keys.
 */
package com.talnorel.beloveproject.model

import com.google.gson.annotations.SerializedName

data class SearchFilterResponse(
    @SerializedName("Smoking") val smoking: SearchFilter,
    @SerializedName("Alcoho") val alcoho: SearchFilter
)
