/*
 * Accepts a Throwable and takes no action with it.
 */
package com.talnorel.beloveproject.fragment

internal object StackEmptyErrorHandler : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
    }
}
