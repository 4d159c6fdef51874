/*
 * Data class of four strings; equality and copy cover every field.
 */
package com.talnorel.beloveproject.model

data class Notification (
    var id: String,
    var setting_mail: String,
    var notification_like: String,
    var notification_message: String

)
