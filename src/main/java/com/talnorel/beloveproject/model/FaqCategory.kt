package com.talnorel.beloveproject.model

/**
 * SubContent is val, so the list reference stays fixed, while id and name can be reassigned.
 */
data class FaqCategory (
    var id: Int,
    var name: String,
    val SubContent: List<SubContent>
)
