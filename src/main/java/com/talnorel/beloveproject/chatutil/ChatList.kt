package com.talnorel.beloveproject.chatutil

/**
 * ChatList holds the summary information of a chat conversation
 */
data class ChatList(
        var isMutual: Boolean, // Whether the users like each other
        val lastMessage: String, // Cache for get last message
        val lastSender: String?, // Sender of the last message
        var liker: String?, // First person who like
        val users: MutableList<String>, // Collection for user chat ID
        var seen: MutableList<String>,
        var favorite: MutableList<String>,
        var key: String? = "",
        var timestamp: Long = 0
) {
    /**
     * No-argument constructor for mappers that create the object first and set its fields
     * afterwards; key and timestamp keep their defaults.
     */
    constructor(): this(false,"", null, null , mutableListOf(), mutableListOf(),mutableListOf())
}
