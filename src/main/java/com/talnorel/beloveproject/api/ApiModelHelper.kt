/*
 * Sets an Observable to subscribe on the RxJava io scheduler and to deliver its results on the
 * Android main thread.
 */
package com.talnorel.beloveproject.api

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ApiModelHelper {
    companion object {
        fun <T> observe(observable: Observable<T>): Observable<T> {
            return observable.observeOn(AndroidSchedulers.mainThread())
                             .subscribeOn(Schedulers.io())
        }
    }
}
