/*
 * Shows the weight passed in the "weight" intent extra and lets the user edit it. On save, any
 * non-empty text is sent to updateWeight together with the user id and the value 5. A successful
 * response returns RESULT_OK and closes the screen.
 */
package com.talnorel.beloveproject.activity

import android.app.Activity
import android.os.Bundle

import com.talnorel.beloveproject.R
import com.talnorel.beloveproject.api.ApiModelHelper
import com.talnorel.beloveproject.api.RequestInterface
import com.talnorel.beloveproject.model.Singleton

import kotlinx.android.synthetic.main.activity_edit_weight.*

class EditWeightActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_weight)
        imv_back.setOnClickListener {
            finish()
        }

        val weight = intent.getStringExtra("weight")
        edtWeight.setText(weight)
        tvSave.setOnClickListener {
            // Empty input sends nothing and shows no message. Any other text is sent exactly as
            // typed, without being parsed as a number.
            if (edtWeight.text.toString() != "") {
                disposable?.add(ApiModelHelper.observe(RequestInterface.requestInterface.updateWeight(Singleton.loginUser!!.user!!.id!!.toInt(), 5, edtWeight.text.toString()))
                    .subscribe({ model ->
                        if (model.success) {
                            setResult(Activity.RESULT_OK)
                            finish()
                        }
                    }, {

                    }))
            }
        }
    }
}
