/*
 * Subscribes API observables through ApiModelHelper and keeps each subscription in one composite,
 * which onDestroyView clears.
 */
package com.talnorel.beloveproject.fragment

import android.support.v4.app.Fragment

import com.talnorel.beloveproject.api.ApiModelHelper

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * Fragment counterpart of BaseActivity: API calls run through ApiModelHelper and are disposed with
 * the fragment's view.
 */
open class BaseFragment : Fragment() {

    var disposable: CompositeDisposable? = CompositeDisposable()
        protected set

    fun <T> callApi(api: Observable<T>, onRequestSuccess: (T) -> Unit, onRequestFailed: (Throwable) -> Unit): Disposable {
        val apiObservable = ApiModelHelper.observe(api).subscribe(onRequestSuccess, onRequestFailed)
        // If a subclass sets disposable to null, the call still runs but is not tracked.
        disposable?.add(apiObservable)
        return apiObservable
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // clear disposes the running calls but keeps the composite usable, so a recreated view can
        // call callApi again.
        disposable?.clear()
    }
}
