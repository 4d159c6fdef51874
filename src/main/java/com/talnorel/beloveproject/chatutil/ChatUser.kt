/*
 * Models a chat user's profile, notification switches and id lists as a Serializable data class
 * whose fields are all mutable.
 */
package com.talnorel.beloveproject.chatutil

import java.io.Serializable

/**
 * block and blocked default to empty lists, but friends, liked and both timestamps default to
 * null, so callers must check those four for null.
 */
data class ChatUser(
    var id: String,
    var name: String,
    var photo: String,
    var active: Boolean = false,
    var age: Int = 18,
    var firebaseToken: String = "",
    var enablePushChat: Boolean = true,
    var enablePushLike: Boolean = true,
    var enablePushMatch: Boolean = true,
    var enablePushLikeMessage: Boolean = true,
    var enablePushInAppMessage: Boolean = true,
    var enablePushInAppLike: Boolean = true,
    var enablePushEmailMessage: Boolean = true,
    var enablePushEmailLike: Boolean = true,
    var enablePushEmailMatching: Boolean = true,
    var block: List<String> = listOf(),
    var blocked: List<String> = listOf(),
    var friends: List<String>? = null,
    var liked: List<String>? = null,
    var createdAt: String? = null,
    var updatedAt: String? = null
) : Serializable {
    /**
     * Fills id, name and photo with empty strings so the class can be built with no arguments.
     */
    constructor() : this("", "", "", false)
}
