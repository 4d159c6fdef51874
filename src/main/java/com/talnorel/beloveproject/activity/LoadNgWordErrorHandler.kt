/*
 * Error callback that ignores the Throwable it receives and does nothing.
 */
package com.talnorel.beloveproject.activity

private object LoadNgWordErrorHandler : Function1<Throwable, Unit> {
    override fun invoke(error: Throwable) {

    }
}
