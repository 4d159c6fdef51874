/*
 * Holds a numeric code and a message, without data-class equality.
 */
package com.talnorel.beloveproject.model

class SorryAndLike (
    var code : Int,
    var message : String
)
