/*
 * Base activity that ties RxJava API subscriptions and a notification broadcast receiver to the
 * activity's lifecycle, with helpers for fragments, the keyboard, snackbars, network checks and
 * display metrics. onCreate makes the CompositeDisposable and registers the receiver for
 * ChatService's notification-count action; onDestroy clears the subscriptions and unregisters it,
 * so subclasses must call super in both. callApi sends a request through ApiModelHelper.observe
 * and adds the subscription to the composite so it ends with the activity. Broadcast counts reach
 * subclasses through onReceiveNotification.
 */
package com.talnorel.beloveproject

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.talnorel.beloveproject.api.ApiModelHelper
import com.talnorel.beloveproject.chatutil.ChatService
import com.talnorel.beloveproject.constant.Utils
import com.talnorel.beloveproject.model.BaseModel

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

open class BaseActivity : AppCompatActivity() {

    /**
     * Null until onCreate, so a subscription added earlier is dropped by the safe call in
     * addDisposable.
     */
    var disposable: CompositeDisposable? = null
        protected set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        disposable = CompositeDisposable()
        // The receiver only forwards the count to onReceiveNotification.
        registerReceiver(notificationReceiver, IntentFilter(ChatService.action_notification_count))
    }

    /**
     * The returned Disposable lets a caller cancel one request early; it is also held by the
     * composite.
     */
    fun <T : Any> callApi(api: Observable<BaseModel<T>>, onNext: (BaseModel<T>) -> Unit, onError: (Throwable) -> Unit): Disposable {
        val apiDisposable = ApiModelHelper.observe(api).subscribe(
            {
                onNext.invoke(it)
            },
            {
                onError.invoke(it)
            }
        )
        addDisposable(apiDisposable)
        return apiDisposable
    }


    protected fun replaceFragment(fragment: Fragment) {
        // The current layout must contain a container with id frame.
        supportFragmentManager.beginTransaction().replace(R.id.frame, fragment).commit()
    }

    override fun onDestroy() {
        super.onDestroy()
        // clear disposes every held subscription but leaves the composite usable.
        disposable?.clear()
        // Pairs with the registration in onCreate; unregistering a receiver never registered
        // throws.
        unregisterReceiver(notificationReceiver)
    }

    protected fun addDisposable(d: Disposable) {
        disposable?.add(d)
    }

    protected fun hideSoftKeyboard() {
        Utils.hideSoftKeyboard(applicationContext, rootView)
    }

    /**
     * The decor view's root, that is the top of the whole window.
     */
    val Activity.rootView: View
        get() {
            return (getWindow().getDecorView().getRootView())
        }

    /**
     * Measured at the call: the window's height less the content view's, which an open keyboard
     * shrinks.
     */
    protected fun heightKeyboard(): Int {
        val content = findViewById<View>(android.R.id.content)
        return content.rootView.height - content.height
    }

    /**
     * Holds only the indefinite no-connection snackbar, so hideSnakeBar can dismiss it;
     * showSnakeBar's short ones are not kept.
     */
    private var snackbar: Snackbar? = null

    private val notificationReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // A broadcast without the extra is reported as 0.
            onReceiveNotification(intent.getIntExtra("notification", 0))
        }
    }

    /**
     * Hook for the unread count that ChatService broadcasts.
     */
    open fun onReceiveNotification(notificationNumber: Int) {}

    /**
     * Shows the Up arrow on a screen that has a support action bar; Up then acts as back.
     */
    protected fun setBackable(backable: Boolean) {
        supportActionBar?.setDisplayHomeAsUpEnabled(backable)
    }

    override fun onSupportNavigateUp(): Boolean {
        // Up behaves like back.
        onBackPressed()
        return true
    }

    protected fun showSnakeBar(message: String) {
        Snackbar.make(findViewById(android.R.id.content), message, Snackbar.LENGTH_SHORT).show()
    }

    protected fun showSnakebarNoConnection() {
        // Stays up until hideSnakeBar; if shown twice, only the latest is kept for dismissal.
        snackbar = Snackbar.make(findViewById(android.R.id.content), R.string.no_internet_connection, Snackbar.LENGTH_INDEFINITE)
        snackbar?.show()
    }

    protected fun hideSnakeBar() {
        snackbar?.dismiss()
    }

    /**
     * Fills container with the no-connection panel and returns it, so the caller can look up its
     * reload controls.
     */
    fun checkInternet(context: Context, container: ViewGroup): View {
        // Old content is removed so the panel replaces it rather than stacking.
        container.removeAllViews()
        return LayoutInflater.from(context).inflate(R.layout.layout_no_connection, container, true)
    }

    fun verifyAvailableNetwork(activity: Activity): Boolean {
        val connectivityManager = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network the info is null and the result is false.
        return connectivityManager.activeNetworkInfo?.isConnected == true
    }

    /**
     * Returns the full metrics of the default display, not just the density value.
     */
    protected fun density(): DisplayMetrics {
        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)

        return displayMetrics
    }

}
