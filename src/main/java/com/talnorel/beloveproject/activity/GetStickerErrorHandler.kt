/*
 * Error callback that prints a failure's localized message to standard output.
 */
package com.talnorel.beloveproject.activity

private object GetStickerErrorHandler : Function1<Throwable, Unit> {
    override fun invoke(error: Throwable) {
        println("debug : response " + error.localizedMessage)
    }
}
