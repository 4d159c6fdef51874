package com.talnorel.beloveproject.model

/**
 * The login result the app stores: the user and the token that authorises its API calls.
 */
data class TokenUser(
    var user: LoginUser,
    var token: String
)
