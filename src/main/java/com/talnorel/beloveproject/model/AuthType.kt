/*
 * Enumerates the two authentication kinds, Facebook and phone, as FACEBOOK_AUTH and PHONE_AUTH.
 */
package com.talnorel.beloveproject.model

enum class AuthType {
    FACEBOOK_AUTH, PHONE_AUTH
}
