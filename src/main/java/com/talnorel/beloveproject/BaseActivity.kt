package com.talnorel.beloveproject

import android.app.Activity
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.util.DisplayMetrics
import android.view.Display
import android.view.View
import android.view.WindowManager

import com.talnorel.beloveproject.api.ApiModelHelper
import com.talnorel.beloveproject.constant.Utils
import com.talnorel.beloveproject.model.BaseModel

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

open class BaseActivity : AppCompatActivity() {

    /**
     * Created in onCreate, so it is null before then. Any addDisposable call made earlier is
     * dropped.
     */
    var disposable: CompositeDisposable? = null
        protected set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        disposable = CompositeDisposable()
    }

    /**
     * Registers the subscription so onDestroy disposes it. The returned Disposable lets a caller
     * cancel sooner.
     */
    fun <T : Any> callApi(api: Observable<BaseModel<T>>, onNext: (BaseModel<T>) -> Unit, onError: (Throwable) -> Unit): Disposable {
        val apiObservable = ApiModelHelper.observe(api).subscribe(
            {
                onNext.invoke(it)
            },
            {
                onError.invoke(it)
            }
        )
        addDisposable(apiObservable)
        return apiObservable
    }


    protected fun replaceFragment(fragment: Fragment) {
        // The current layout must contain R.id.frame.
        supportFragmentManager.beginTransaction().replace(R.id.frame, fragment).commit()
    }

    override fun onDestroy() {
        super.onDestroy()
        // clear disposes every subscription but leaves the container usable.
        disposable?.clear()
    }

    protected fun addDisposable(d: Disposable) {
        disposable?.add(d)
    }

    protected fun hideSoftKeyboard() {
        Utils.hideSoftKeyboard(applicationContext, rootView)
    }

    val Activity.rootView: View
        get() {
            return (getWindow().getDecorView().getRootView())
        }

    protected fun heightKeyboard(): Int {
        var heightDiff = 0
        rootView.getViewTreeObserver().addOnGlobalLayoutListener {
            heightDiff = rootView.rootView.height - rootView.height
        }
        return heightDiff
    }

    protected fun density(): DisplayMetrics {
        val displayMetrics = DisplayMetrics()
        val wm: WindowManager = windowManager
        val disp: Display = wm.defaultDisplay
        disp.getMetrics(displayMetrics)

        return displayMetrics
    }

}
