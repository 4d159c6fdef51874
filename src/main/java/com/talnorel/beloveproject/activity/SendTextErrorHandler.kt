/*
 * Logs the localized message of an error raised while sending a text.
 */
package com.talnorel.beloveproject.activity

private object SendTextErrorHandler : (Throwable)-> Unit { override fun invoke(err: Throwable) { println("debug: error ${err.localizedMessage}") } }
