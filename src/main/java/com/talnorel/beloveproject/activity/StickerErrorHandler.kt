/*
 * Logs the localized message of an error raised while loading stickers.
 */
package com.talnorel.beloveproject.activity

private object StickerErrorHandler : (Throwable)-> Unit { override fun invoke(error: Throwable) { println("debug : response ${error.localizedMessage}") } }
