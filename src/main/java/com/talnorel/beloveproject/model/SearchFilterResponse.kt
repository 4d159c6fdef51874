package com.talnorel.beloveproject.model

/**
 * Both filters are non-null types, so each must be present.
 */
data class SearchFilterResponse(
    val Smoking: SearchFilter,
    val Alcoho: SearchFilter
)
