/*
 * Shows a form for editing a work entry, prefilled from a Work passed in the intent under "work",
 * and sends the edited job, company and school text to the server through updateWork. Saving goes
 * ahead only when all three fields are non-empty; otherwise each empty field gets an inline error.
 * A successful response returns RESULT_OK to the caller and closes the screen.
 */
package com.talnorel.beloveproject.activity

import android.app.Activity
import android.os.Bundle

import com.talnorel.beloveproject.R
import com.talnorel.beloveproject.api.ApiModelHelper
import com.talnorel.beloveproject.api.RequestInterface
import com.talnorel.beloveproject.model.Singleton
import com.talnorel.beloveproject.model.Work

import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.activity_edit_work.*

class EditWorkActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_work)
        // The nullable cast lets the screen open without the extra; the ?. reads below then pass
        // null instead of failing.
        val workExp = intent.getSerializableExtra("work") as Work?
        jobEditText.setText(workExp?.job_title)
        companyEditText.setText(workExp?.company_name)
        collegeEditText.setText(workExp?.school_name)
        imv_back.setOnClickListener { finish() }
        tvSave.setOnClickListener {
            // Fields are compared against "" only, so a field holding just spaces still counts as
            // filled.
            if (jobEditText.text.toString() != "" && companyEditText.text.toString() != "" && collegeEditText.text.toString() != "") {
                if (disposable != null){
                    disposable?.add(
                            ApiModelHelper.observe(
                                    RequestInterface.getRequestInterface().updateWork(
                                            Singleton.loginUser?.user?.id!!.toInt(),
                                            9, jobEditText.text.toString(), companyEditText.text.toString(), collegeEditText.text.toString()
                                    )
                            ).subscribe(Consumer {
                                // Only a true success flag closes the screen; a response with
                                // success false leaves the form open for another try.
                                if (it.success) {
                                    setResult(Activity.RESULT_OK)
                                    finish()
                                }
                            }, Consumer {

                            })
                    )
                }
                } else {
                // Each field is checked on its own so every blank field shows its error at once,
                // not just the first.
                if (jobEditText.text.toString() == ""){
                        jobEditText.error = "Field can't blank!"
                    }
                if (companyEditText.text.toString() == ""){
                        companyEditText.error = "Field can't blank!"
                    }
                if (collegeEditText.text.toString() == ""){
                        collegeEditText.error = "Field can't blank!"
                    }
            }
        }
    }
}
