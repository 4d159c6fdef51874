/*
 * Serializable hobby entry: id may be null, and both flags start false.
 */
package com.talnorel.beloveproject.model

import java.io.Serializable

data class Hobbie(
    var id: Int? = null,
    var name: String,
    var isPersonal: Boolean = false,
    var isSelected: Boolean = false,
    var status: String
): Serializable
