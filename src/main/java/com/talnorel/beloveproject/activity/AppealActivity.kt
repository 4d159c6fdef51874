/*
 * Sends the subject and message typed on the appeal screen to the server, and after a successful
 * send shows a single-button dialog whose confirmation clears the task and restarts at
 * StartUpActivity. onCreate loads the stored token user first, because the click handler builds
 * the request token from it. While a request is in flight the submit button is disabled and the
 * spinner is shown. Both failure paths, a response with success false or an error from the call,
 * re-enable the button, hide the spinner and show a toast.
 */
package com.talnorel.beloveproject.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast
import com.github.ybq.android.spinkit.SpinKitView
import com.talnorel.beloveproject.R
import com.talnorel.beloveproject.api.RequestInterface
import com.talnorel.beloveproject.constant.Utils
import com.talnorel.beloveproject.intf.InformationDialogListener
import com.talnorel.beloveproject.model.TokenUser
import com.talnorel.beloveproject.util.Dialog
import com.talnorel.beloveproject.util.SharePreference

class AppealActivity : BaseActivity() {

    private lateinit var user: TokenUser

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_appeal)
        // Requires a stored token user: if the getter returns null, the non-null cast throws and
        // the screen never opens.
        user = SharePreference.getTokenUser(application) as TokenUser
        initView()
        initAction()
    }

    private fun initView() {
        loading()
        setBackable(true)
    }

    private fun initAction() {
        findViewById<ImageView>(R.id.submitButton).apply {
            setOnClickListener {
                // Disabling the clicked button stops repeated taps from sending duplicate appeals
                // until one of the callbacks turns it back on.
                it.isEnabled = false
                loading(true)
                // The subject and message are read at click time, so whatever is in the fields
                // then is sent; the request is added to disposable, so it is tracked with the
                // activity's other subscriptions.
                disposable?.add(callApi(RequestInterface.getRequestInterface().sendAppealMessage(Utils.generateToken(user.token), this@AppealActivity.findViewById<EditText>(R.id.subjectEditText).text.toString(), this@AppealActivity.findViewById<EditText>(R.id.messageEditText).text.toString()), {
                    if (it.success) {
                        loading()
                        Dialog.singleOkDialog(this@AppealActivity, layoutInflater, object : InformationDialogListener {
                            override fun onClick() {
                                finish()
                                // finishAffinity closes every activity of this task below this
                                // one, so StartUpActivity starts as the only screen left.
                                finishAffinity()
                                startActivity(Intent(applicationContext, StartUpActivity::class.java))
                            }
                        })
                    } else {
                        // Inside the apply block this lookup runs on the submit button itself,
                        // which matches its own id and turns itself back on.
                        findViewById<ImageView>(R.id.submitButton).apply {
                            isEnabled = true
                        }
                        loading()
                        Toast.makeText(applicationContext, getString(R.string.send_unsuccessfully), Toast.LENGTH_SHORT).show()
                    }
                }, {
                    findViewById<ImageView>(R.id.submitButton).apply {
                        isEnabled = true
                    }
                    println("debug: ${it.message}")
                    loading()
                    Toast.makeText(applicationContext, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show()
                }))
            }
        }
    }

    /**
     * Calling it with no argument hides the spinner, which is why every finished path calls
     * loading().
     */
    internal fun loading(isLoading: Boolean = false) = run {
        findViewById<SpinKitView>(R.id.spinKit).visibility = if (isLoading) View.VISIBLE else View.GONE
    }

}
