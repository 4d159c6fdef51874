/*
 * Error callback that ignores the throwable; its invoke body is empty.
 */
package com.talnorel.beloveproject.fragment

object RestoreUserErrorHandler : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {

    }
}
