/*
 * Accepts a Throwable and takes no action with it.
 */
package com.talnorel.beloveproject.fragment

internal object CheckLikeMessageErrorHandler : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {

    }
}
