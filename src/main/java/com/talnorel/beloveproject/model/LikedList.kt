/*
 * A plain class rather than a data class, so instances compare by reference.
 */
package com.talnorel.beloveproject.model

class LikedList(
        var name: String,
        var isActive: Boolean,
        var time: String,
        var photo: Int)
