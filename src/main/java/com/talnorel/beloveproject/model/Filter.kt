/*
 * Nullable filter fields: two age strings, smoke and alcohol codes, and hobby ids and text.
 */
package com.talnorel.beloveproject.model

data class Filter(
    var age1: String?,
    var age2: String?,
    var smoke: Int?,
    var alcohol: Int?,
    var hobbiesId: String?,
    var hobbiesText: String?)
