/*
 * Serializable pair of an optional id and a required name.
 */
package com.talnorel.beloveproject.model

import java.io.Serializable

data class FilterItem(
    var id: Int? = null,
    var name: String
): Serializable
