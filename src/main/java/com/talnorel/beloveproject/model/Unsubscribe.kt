/*
 * Both fields have defaults, so Unsubscribe() builds an item with id 0.
 */
package com.talnorel.beloveproject.model

data class Unsubscribe(
    var id: Int = 0,
    var title: String = ""
)
