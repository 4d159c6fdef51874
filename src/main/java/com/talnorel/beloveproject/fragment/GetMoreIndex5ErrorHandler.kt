package com.talnorel.beloveproject.fragment

/**
 * Failure callback for loading more users; the throwable changes no state.
 */
internal object GetMoreIndex5ErrorHandler : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {

    }
}
