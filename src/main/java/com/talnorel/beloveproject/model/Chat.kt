/*
 * Chat entry whose no-argument constructor gives empty strings, a null type and showTimeStamp set
 * to false.
 */
package com.talnorel.beloveproject.model

data class Chat(
    var sent_date: String,
    var user_id: String,
    var type: ChatType?,
    var showTimeStamp: Boolean = false
)  {
    constructor() : this("", "", null, false)
}
