/*
 * Lets the logged-in user edit their display name, then opens the about-me screen. On creation it
 * takes the user from Singleton, asks the API for that user's photo record, and fills the name
 * field with the validated current name. Pressing next disables the button and sends the entered
 * name, along with the stored birth date and gender, to the profile update call. On success it
 * copies the name and the recomputed age into the chat user, saves the token user to preferences
 * and starts the next screen. Each failure in the update re-enables the button, hides the spinner
 * and shows a message.
 */
package com.talnorel.beloveproject.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.transition.Fade
import android.support.transition.Transition
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import com.github.ybq.android.spinkit.SpinKitView
import com.talnorel.beloveproject.R
import com.talnorel.beloveproject.api.ApiModelHelper
import com.talnorel.beloveproject.api.RequestInterface
import com.talnorel.beloveproject.chatutil.ChatUtil
import com.talnorel.beloveproject.constant.Utils
import com.talnorel.beloveproject.model.Singleton
import com.talnorel.beloveproject.model.TokenUser
import com.talnorel.beloveproject.model.UserMatching
import com.talnorel.beloveproject.util.SharePreference
import java.text.SimpleDateFormat
import java.util.Locale

class UpdateNameActivity : BaseActivity() {

    /**
     * Set only in the photo request's success handler; reading it before that handler runs throws,
     * since it is lateinit.
     */
    private lateinit var userMatching: UserMatching
    /**
     * updateName changes this object's user_name and persists it, so it is the same instance that
     * Singleton holds.
     */
    private lateinit var currentUser: TokenUser
    var transition: Transition = Fade()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_name)
        // Throws if no user is logged in; it must be set before initView and initAction, which
        // both read it.
        currentUser = Singleton.loginUser!!
        initView()
        initAction()
    }


    private fun initView() {
        setBackable(true)
        findViewById<EditText>(R.id.nameEditText).requestFocus()

        loading(true)
        // The user's own id is sent for both parameters; the spinner shown just above is hidden in
        // both the success and the error handler.
        disposable?.add(
                callApi(RequestInterface.requestInterface.getUserPhoto(currentUser.user.id.toInt(), currentUser.user.id.toInt()),
                        {
                            if (it.success) {
                                loading()
                                userMatching = it.result


                                if (currentUser != null) {
                                    // The field shows the result of nameValidate() only after the
                                    // photo request succeeds, not at creation.
                                    findViewById<EditText>(R.id.nameEditText).setText(currentUser!!.user.nameValidate())
                                } else {
                                    findViewById<EditText>(R.id.nameEditText).setText("")
                                }

                            } else {
                                loading()
                                Toast.makeText(applicationContext, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show()
                            }
                        },
                        {
                            loading()
                            Toast.makeText(applicationContext, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show()
                        }
                )

        )
    }

    private fun initAction() {
        findViewById<Button>(R.id.nextButton).setOnClickListener {
            // Disabled at once so repeated taps cannot start several updates; every branch of
            // updateName turns it back on.
            findViewById<Button>(R.id.nextButton).isEnabled = false
            updateName()
        }
    }

    private fun updateName() {
        // Only a fully empty field is rejected; a name of spaces still goes to the server.
        if (findViewById<EditText>(R.id.nameEditText).text.toString() != "") {
            loading(true)
            var userName = findViewById<EditText>(R.id.nameEditText).text.toString()
            // Birth date and gender are resent unchanged from the stored user, so only the name
            // differs.
            disposable?.add(
                    ApiModelHelper.observe(
                            RequestInterface.requestInterface
                                    .updateProfile(Singleton.loginUser?.user?.id!!.toInt(), 1, userName,
                                            currentUser?.user!!.dobValidation(),
                                            currentUser?.user!!.genderValidation())
                    ).subscribe(
                            {
                                if (it.success) {
                                    loading()
                                    // Expects a date such as "1990-05-20"; a string in another
                                    // shape makes parse throw inside this handler.
                                    var birthDay = SimpleDateFormat("yyyy-MM-dd",Locale.US).parse(currentUser?.user!!.dobValidation())
                                    ChatUtil.getInstance()?.getUser()?.name = userName
                                    ChatUtil.getInstance()?.getUser()?.age = Utils.getAge(birthDay)
                                    // The chat user is changed in place and then pushed back; a
                                    // null getUser() result here throws.
                                    ChatUtil.getInstance()?.updateUser(ChatUtil.getInstance()?.getUser()!!)

                                    findViewById<EditText>(R.id.nameEditText).setText(userName)
                                    currentUser?.user!!.user_name = userName
                                    // Saved after user_name is set, so the stored token user
                                    // matches what the server accepted.
                                    SharePreference.saveTokenUser(applicationContext, currentUser!!)
                                    findViewById<Button>(R.id.nextButton).isEnabled = true
                                    startActivity(Intent(applicationContext, UpdateAboutMeActivity::class.java))
                                } else {
                                    findViewById<Button>(R.id.nextButton).isEnabled = true
                                    loading()
                                    Toast.makeText(applicationContext, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show()
                                }
                            },
                            {
                                findViewById<Button>(R.id.nextButton).isEnabled = true
                                loading()
                                Toast.makeText(applicationContext, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show()
                            }
                    )

            )
        } else {
            findViewById<Button>(R.id.nextButton).isEnabled = true
            // Hides the soft keyboard using the root layout's window token before the snackbar
            // appears.
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(findViewById<ConstraintLayout>(R.id.lytContain).getWindowToken(), 0)


            showSnakeBar(getString(R.string.please_input_your_name))
        }
    }

    /**
     * Defaults to false, so loading() hides the spinner and loading(true) shows it.
     */
    private fun loading(isLoading: Boolean = false) {
        findViewById<SpinKitView>(R.id.spinKit).visibility = if (isLoading) View.VISIBLE else View.GONE
    }


}
