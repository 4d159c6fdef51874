/*
 * Lets the user change their e-mail address: the field is prefilled from the "email" intent extra,
 * and Save checks that the text is non-blank and matches the platform e-mail pattern. It then
 * sends an update request for the logged-in user's id through ApiModelHelper. Only a successful
 * response sets RESULT_OK and closes the screen; invalid input puts an error on the field and
 * sends nothing.
 */
package com.talnorel.beloveproject.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.talnorel.beloveproject.R
import com.talnorel.beloveproject.api.ApiModelHelper
import com.talnorel.beloveproject.api.RequestInterface
import com.talnorel.beloveproject.model.Singleton
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_edit_email.*

class EditEmailActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_email)

        val email = intent.getStringExtra("email")

        edtEmail.setText(email)

        tvSave.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // A blank field is caught first so it gets its own "Email blank!" message,
                // although isEmailValid would also reject it.
                if (edtEmail.text.toString() != "") {
                    if (isEmailValid(edtEmail.text.toString())) {
                        // Because of the safe call, the request is built and subscribed only when
                        // disposable is non-null.
                        disposable?.add(
                            ApiModelHelper.observe(
                                RequestInterface.getRequestInterface().updateEmail(
                                    Singleton.getLoginUser()?.user?.id!!.toInt(),
                                    0x7,
                                    edtEmail.text.toString()
                                )
                            ).subscribe(
                                Consumer {
                                    // An unsuccessful response or an error leaves the screen open
                                    // with no message, so the user can edit and press Save again.
                                    if (it.success) {
                                        setResult(RESULT_OK)
                                        finish()
                                    }
                                },
                                Consumer {

                                }
                            )
                        )
                    } else {
                        edtEmail.error = "Email is invalid!"
                    }
                } else {
                    edtEmail.error = "Email blank!"
                }
            }
        })


        imv_back.setOnClickListener {
            finish()
        }
    }

    fun isEmailValid(email: String): Boolean {
        return !TextUtils.isEmpty(email) && android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches()
    }
}
