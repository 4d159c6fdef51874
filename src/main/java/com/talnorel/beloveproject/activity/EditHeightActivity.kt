/*
 * Edits the user's height: the field is prefilled from the "height" extra, and Save sends the text
 * as typed as a height update for the logged-in user's id. A successful reply sets RESULT_OK and
 * finishes the screen. A failed reply or an error leaves the screen as it is.
 */
package com.talnorel.beloveproject.activity

import android.os.Bundle
import android.view.View
import com.talnorel.beloveproject.R
import com.talnorel.beloveproject.api.ApiModelHelper
import com.talnorel.beloveproject.api.RequestInterface
import com.talnorel.beloveproject.model.Singleton
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_edit_height.*

class EditHeightActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_height)

        imv_back.setOnClickListener {
            finish()
        }

        // The caller must supply the "height" extra, because the non-null String type makes a
        // missing extra throw here instead of leaving the field empty.
        val height: String = intent.getStringExtra("height")

        heightEditText.setText(height)

        tvSave.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Only a blank field is rejected, and it is rejected silently with no error shown;
                // any other text, numeric or not, is sent unchanged.
                if (heightEditText.text.toString() != "") {
                    disposable?.add(
                        ApiModelHelper.observe(
                            RequestInterface.getRequestInterface().updateHeight(
                                Singleton.getLoginUser()?.user?.id!!.toInt(),
                                6,
                                heightEditText.text.toString()
                            )
                        ).subscribe(
                            Consumer {
                                // Only a success result reports RESULT_OK back to the caller,
                                // which can then reload the profile value.
                                if (it.success) {
                                    setResult(RESULT_OK)
                                    finish()
                                }
                            },
                            Consumer {

                            }
                        )
                    )
                }
            }
        })
    }
}
