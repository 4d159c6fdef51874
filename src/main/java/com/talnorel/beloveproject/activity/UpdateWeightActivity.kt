/*
 * Lets the user edit their weight, prefilled from the "weight" intent extra, and save it to the
 * server before moving to UpdateLocationActivity. Skip goes to the same screen without saving.
 * onCreate runs initData before initView, so the field is filled before the listeners are
 * attached.
 */
package com.talnorel.beloveproject.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast

import com.talnorel.beloveproject.R
import com.talnorel.beloveproject.api.ApiModelHelper
import com.talnorel.beloveproject.api.RequestInterface
import com.talnorel.beloveproject.model.BaseModel
import com.talnorel.beloveproject.model.Singleton
import com.talnorel.beloveproject.model.TokenUser
import com.talnorel.beloveproject.util.SharePreference

import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.activity_update_weight.*

class UpdateWeightActivity : BaseActivity() {
    // The non-null cast in initData throws if preferences hold no TokenUser.
    private var currentUser: TokenUser? = null
    private var weight: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_update_weight)
        initData()
        initView()
    }

    private fun initData() {
        loading(true)
        currentUser = SharePreference.getTokenUser(applicationContext) as TokenUser
        // Null when the extra is absent, which leaves the field empty.
        weight = intent.getStringExtra("weight")
        edtWeight.setText(weight)
        loading(false)
    }

    private fun initView() {
        setBackable(true)
        nextButton.setOnClickListener {
            // Rejects only an empty field or the exact text "0.0"; inputs such as "0" or "0.00"
            // pass through.
            if (edtWeight.text.toString() != "" && edtWeight.text.toString() != "0.0") {
                nextButton.isEnabled = false
                loading(true)
                // The user id is read from Singleton rather than currentUser and must parse to
                // Int. The request is skipped entirely when disposable is null.
                disposable?.add(ApiModelHelper.observe(RequestInterface.getRequestInterface()
                    .updateWeight(Singleton.loginUser?.user?.id!!.toInt(), 5, edtWeight.text.toString()))
                    .subscribe(Consumer<BaseModel<Any>> { model ->
                        if (model.success) {
                            loading(false)
                            val intent = Intent(applicationContext, UpdateLocationActivity::class.java)
                            // Re-enabled before navigating so the button is usable again on
                            // return.
                            nextButton.isEnabled = true
                            startActivity(intent)
                        } else {
                            nextButton.isEnabled = true
                            loading(false)
                            Toast.makeText(applicationContext, getString(R.string.update_unsuccessfully), Toast.LENGTH_SHORT).show()
                        }
                    }, Consumer<Throwable> { error ->
                        nextButton.isEnabled = true
                        loading(false)
                        Toast.makeText(applicationContext, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show()
                    }))
            } else edtWeight.error = getString(R.string.please_enter_weight)
        }
        // Skipping sends nothing to the server.
        skipButton.setOnClickListener {
            val intent = Intent(applicationContext, UpdateLocationActivity::class.java)
            startActivity(intent)
        }
    }

    // Defaults to hiding the spinner when called without an argument.
    fun loading(isLoading: Boolean = false) {
        spinKit.visibility = if (isLoading) View.VISIBLE else View.GONE
    }
}
