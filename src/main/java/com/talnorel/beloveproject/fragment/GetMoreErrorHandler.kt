/*
 * A single shared instance, usable as any (Throwable) -> Unit callback.
 */
package com.talnorel.beloveproject.fragment

/**
 * Failure callback for loading more users; the throwable changes no state.
 */
internal object GetMoreErrorHandler : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {

    }
}
