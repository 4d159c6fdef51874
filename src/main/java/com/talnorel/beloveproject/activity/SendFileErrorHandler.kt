/*
 * RxJava error Consumer that prints the exception message to standard output.
 */
package com.talnorel.beloveproject.activity

import io.reactivex.functions.Consumer

private object SendFileErrorHandler : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        println("debug: " + e.message)
    }
}
