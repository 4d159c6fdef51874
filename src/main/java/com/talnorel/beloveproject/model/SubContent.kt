/*
 * Serializable, so it can be put in an Intent extra or a Bundle.
 */
package com.talnorel.beloveproject.model

import java.io.Serializable

data class SubContent(
    var id: Int,
    var name: String,
    var kh_name: String?,
    var description: String?
) : Serializable
