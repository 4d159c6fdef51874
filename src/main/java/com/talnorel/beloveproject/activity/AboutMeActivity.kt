/*
 * Lets the logged-in user edit an about-me text and send it to the server. The field starts with
 * the text passed in the aboutMe extra. Tapping Save sends the update through RequestInterface,
 * wrapped by ApiModelHelper.observe, when the field has text. When the field is empty, it hides
 * the keyboard and shows a styled Snackbar through showMessage instead. A successful response
 * returns RESULT_OK to the caller and closes the screen, and the subscription is added to the
 * inherited disposable container.
 */
package com.talnorel.beloveproject.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v4.content.ContextCompat
import android.view.inputmethod.InputMethodManager
import android.widget.TextView

import com.talnorel.beloveproject.R
import com.talnorel.beloveproject.api.ApiModelHelper
import com.talnorel.beloveproject.api.RequestInterface
import com.talnorel.beloveproject.model.Singleton

import kotlinx.android.synthetic.main.activity_about_me.*

class AboutMeActivity : BaseActivity() {
    @SuppressLint("ServiceCast")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about_me)

        imv_back.setOnClickListener { finish() }

        // If the extra is missing, the value is null and the field stays empty.
        val aboutMe = intent.getStringExtra("aboutMe")
        aboutMeEditText.setText(aboutMe)






        tvSave.setOnClickListener {

            if (aboutMeEditText.text.isNotEmpty() && aboutMeEditText.text.toString() != "") {

                // Singleton.loginUser must hold a user with an id, because a null anywhere in that
                // chain makes the !! throw. If disposable is null, the safe call skips its
                // argument too, so no request is sent.
                disposable?.add(ApiModelHelper.observe(RequestInterface.requestInterface.updateAboutMe(
                    Singleton.loginUser?.user?.id!!.toInt(),2 ,aboutMeEditText.text.toString()))
                    .subscribe({

                        // If success is false or the request fails, the activity stays open and
                        // the text is kept.
                        if (it.success) {
                            setResult(Activity.RESULT_OK)
                            finish()
                        }

                    }, {



                    }))




            }else{

                // The keyboard is hidden before the Snackbar is shown on LinearLayouts.
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(LinearLayouts.windowToken, 0)

                val msg = getString(R.string.please_input_your_text)
                showMessage(msg)

            }

        }



    }
    fun showMessage(message: String) {
        val snack = Snackbar.make(LinearLayouts, message,
            Snackbar.LENGTH_SHORT)
        /** get snackbar view **/

        /** get snackbar view **/
        val snackbarView = snack.view

        /** change snackbar background color **/
        snackbarView.setBackgroundColor(ContextCompat.getColor(this, R.color.colorAccent))

        /** add info icon to message text **/
        val textView = snackbarView.findViewById(R.id.snackbar_text) as TextView
        // Places the info icon to the left of the message, 23 pixels from the text.
        textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_info, 0, 0, 0)
        textView.compoundDrawablePadding = 23

        snack.show()
    }


}
