/*
 * Accepts a Throwable and takes no action with it.
 */
package com.talnorel.beloveproject.fragment

internal object LikeOrSorryErrorHandler : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
    }
}
