/*
 * Shows the signed-in user's work details (job title, company, school) for editing and saves them.
 * The stored user's details are loaded once into three fields. The Next button checks that all
 * three fields are filled, sends them in an update request, and then leaves for MainActivity or
 * ThankYouActivity depending on a stored preference. A spinner is shown while each request runs.
 */
package com.talnorel.beloveproject.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import com.github.ybq.android.spinkit.SpinKitView
import com.talnorel.beloveproject.R
import com.talnorel.beloveproject.api.ApiModelHelper
import com.talnorel.beloveproject.api.RequestInterface
import com.talnorel.beloveproject.model.Singleton
import com.talnorel.beloveproject.model.TokenUser
import com.talnorel.beloveproject.util.SharePreference

class UpdateWorkActivity : BaseActivity() {
    private lateinit var currentUser: TokenUser

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_update_work)

        initData()
        initView()
    }

    private fun initData() {
        loading(true)

        // This expects a token user to be stored already: a null or differently typed value makes
        // the cast throw and the screen fails to open.
        currentUser = SharePreference.getTokenUser(applicationContext) as TokenUser

        disposable?.add(callApi(RequestInterface.getRequestInterface().getUserPhoto(currentUser.user.id.toInt(), currentUser.user.id.toInt()),
                {
                    if (it.success) {
                        loading(false)
                        // Each field gets the server value only when the work object exists and
                        // that value is non-null and non-empty; otherwise it is set to an empty
                        // string.
                        findViewById<EditText>(R.id.jobEditText).setText(if(!it.result?.work?.job_title.isNullOrEmpty() && it.result?.work != null) it.result?.work?.job_title else "")
                        findViewById<EditText>(R.id.companyEditText).setText(if(!it.result?.work?.company_name.isNullOrEmpty() && it.result?.work != null) it.result?.work?.company_name else "")
                        findViewById<EditText>(R.id.collegeEditText).setText(if(!it.result?.work?.school_name.isNullOrEmpty() && it.result?.work != null) it.result?.work?.school_name else "")
                    }
                }
                ) { loading(false) }
        )
    }

    private fun initView() {
        setBackable(true)

        findViewById<EditText>(R.id.jobEditText).requestFocus()

        findViewById<Button>(R.id.nextButton).setOnClickListener {

            // Text is compared only to "", so a field holding just spaces, such as "  ", passes
            // this check and is sent.
            if (findViewById<EditText>(R.id.jobEditText).text.toString() != ""
                    && findViewById<EditText>(R.id.companyEditText).text.toString() != "" && findViewById<EditText>(R.id.collegeEditText).text.toString() != "") {

                loading(true)

                // The user id comes from the Singleton login user, not from currentUser; the !!
                // throws if no login user is set. The literal 9 is passed through unchanged.
                disposable?.add(ApiModelHelper.observe(RequestInterface.getRequestInterface().updateWork(Singleton.getLoginUser()?.user?.id!!.toInt(),
                        9,
                        findViewById<EditText>(R.id.jobEditText).text.toString(),
                        findViewById<EditText>(R.id.companyEditText).text.toString(),
                        findViewById<EditText>(R.id.collegeEditText).text.toString())
                )
                        .subscribe(
                                {
                                    if (it.success) {
                                        loading(false)
                                        // If the stored tip flag is true, the user goes to
                                        // MainActivity; otherwise to ThankYouActivity.
                                        // finishAffinity then closes this activity and the ones
                                        // beneath it in the task, so Back does not return to this
                                        // form.
                                        if (SharePreference.getStatusUserTip(applicationContext)) {
                                            val intent = Intent(applicationContext, MainActivity::class.java)
                                            startActivity(intent)
                                            finish()
                                            finishAffinity()
                                        } else {
                                            val intent = Intent(applicationContext, ThankYouActivity::class.java)
                                            startActivity(intent)
                                            finish()
                                            finishAffinity()
                                        }
                                    } else {
                                        loading(false)
                                        Toast.makeText(applicationContext, resources.getString(R.string.update_unsuccessfully), Toast.LENGTH_SHORT).show()
                                    }
                                },
                                {
                                    // This handler runs when the request itself fails, as opposed
                                    // to a response with success false. It hides the spinner and
                                    // shows a generic error message.
                                    loading(false)
                                    Toast.makeText(applicationContext, resources.getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show()
                                }
                        )
                )

            } else {
                // Each empty field is checked on its own, so every blank field shows its error at
                // once rather than only the first one.
                if (findViewById<EditText>(R.id.jobEditText).text.toString() == "")
                    findViewById<EditText>(R.id.jobEditText).error = "Field can't blank!"
                if (findViewById<EditText>(R.id.companyEditText).text.toString() == "")
                    findViewById<EditText>(R.id.companyEditText).error = "Field can't blank!"
                if (findViewById<EditText>(R.id.collegeEditText).text.toString() == "")
                    findViewById<EditText>(R.id.collegeEditText).error = "Field can't blank!"
            }
        }
    }

    /**
     * The visibility switches between VISIBLE and GONE, so a hidden spinner takes up no layout
     * space.
     */
    internal fun loading(isLoading: Boolean) {
        findViewById<SpinKitView>(R.id.spinKit).visibility = if (isLoading) View.VISIBLE else View.GONE
    }
}
