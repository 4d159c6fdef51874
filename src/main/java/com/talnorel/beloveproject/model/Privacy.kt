/*
 * Data class of three strings: an id, a name and its discription.
 */
package com.talnorel.beloveproject.model

data class Privacy (
        var id: String,
        var name: String,
        var discription: String

)
