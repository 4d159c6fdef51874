/*
 * Serializable category whose id defaults to 0, holding two names and a list of SubContent
 * children.
 */
package com.talnorel.beloveproject.model

import java.io.Serializable

data class Category(
    var id: Int = 0,
    var name: String,
    val kh_name: String,
    val childs: List<SubContent>
) : Serializable
