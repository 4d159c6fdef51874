/*
 * Loads the logged-in user's profile to prefill an about-me field, saves the edited text to the
 * server, and on success opens UpdateHeightActivity with the profile's height and weight as string
 * extras. onCreate reads the logged-in user before initData starts the fetch and initView wires
 * the next button. The fetched UserMatching is kept in userMatching so the button handler can read
 * height and weight later. The spinner shown by loading brackets each request, and the next button
 * stays disabled while an update runs and is re-enabled in each result handler.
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
import com.talnorel.beloveproject.model.UserMatching

import io.reactivex.functions.Consumer

class UpdateAboutMeActivity : BaseActivity() {
    private lateinit var currentUser: TokenUser
    /**
     * Stays null until the profile fetch succeeds, so if next is tapped before then, height and
     * weight are passed on as empty strings.
     */
    var userMatching: UserMatching? = null

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_update_about)

        // Throws if nobody is logged in, because initData needs this user's id before the screen
        // can load.
        currentUser = Singleton.loginUser!!
        initData()
        initView()
    }

    override fun onResume() {
        super.onResume()
    }


    private fun initData() {
        loading(true)
        // Fetches the user's own profile. A response with success true is stored and prefills the
        // field, while a false success flag or a stream error just hides the spinner and shows a
        // generic toast.
        disposable?.add(
            callApi(
                RequestInterface.requestInterface.getUserPhoto(
                    currentUser.user.id.toInt(), currentUser.user.id.toInt()
                ), { result ->
                    if (result.success) {
                        loading(false)
                        // Kept for the next button, which reads height and weight from it.
                        userMatching = result.result
                        loading(false)

                        val aboutMeEditText=findViewById<EditText>(R.id.aboutMeEditText)
                        // A null about_me is shown as an empty field.
                        aboutMeEditText.setText(if(result.result.about_me!=null)result.result.about_me else "" )

                    } else {
                        loading(false)
                        Toast.makeText(
                            applicationContext,
                            getString(R.string.something_went_wrong),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }, { throwable ->
                    loading(false)
                    Toast.makeText(
                        applicationContext,
                        getString(R.string.something_went_wrong),
                        Toast.LENGTH_SHORT
                    ).show()
                })
        )
    }


    private fun initView() {
        setBackable(true)

        findViewById<Button>(R.id.nextButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {

                val aboutMeEditText = findViewById<EditText>(R.id.aboutMeEditText)

                when {
                        // isBlank rejects both empty and whitespace-only text, such as "   ", and
                        // returns before any request is made.
                        aboutMeEditText.text.toString().isBlank() -> {
                            aboutMeEditText.error = resources.getString(R.string.text_cant_blank)
                            return
                        }

                }

                // Disabled before the request so that repeated taps do not start more updates
                // while this one runs. Each handler below turns it back on.
                findViewById<Button>(R.id.nextButton).isEnabled=false


                //update
                loading(true)
                // Sends the field's current text with the logged-in user's id. The first Consumer
                // handles the response and the second handles any error from the stream.
                disposable?.add(

                    ApiModelHelper.observe(
                        RequestInterface.requestInterface.updateAboutMe(
                            Singleton.loginUser?.user?.id!!.toInt(),
                            2,
                            findViewById<EditText>(
                                R.id.aboutMeEditText
                            ).text.toString()
                        )
                    ).subscribe(Consumer { response ->

                        when {
                            response.success -> {
                                loading(false)


                                // Each value is forwarded as its toString(), and a missing one is
                                // sent as "". UpdateHeightActivity reads both extras with !!, so
                                // they must be non-null strings; for example, a null weight
                                // arrives there as "".
                                var height = ""
                                var weight = ""
                                if (userMatching?.height != null) height = userMatching?.height.toString()
                                if (userMatching?.weight != null) weight = userMatching?.weight.toString()

                                val intent = Intent(getApplicationContext(), UpdateHeightActivity::class.java)
                                intent.putExtra("height", height)
                                intent.putExtra("weight", weight)

                                findViewById<Button>(R.id.nextButton).isEnabled=true

                                startActivity(intent)
                            }
                            else -> {
                                findViewById<Button>(R.id.nextButton).isEnabled=true

                                loading(false)
                                Toast.makeText(
                                    getApplicationContext(),
                                    getString(R.string.update_unsuccessfully),
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        }
                    }, Consumer<Throwable> { throwable ->
                        findViewById<Button>(R.id.nextButton).isEnabled=true

                        loading(false)
                        Toast.makeText(
                            getApplicationContext(),
                            getString(R.string.something_went_wrong),
                            Toast.LENGTH_SHORT
                        ).show()
                    })
                )

            }
        })
    }

    /**
     * Shows spinKit when isLoading is true. Otherwise it hides the view with GONE, which is also
     * what happens with no argument, since isLoading defaults to false.
     */
    fun loading(isLoading: Boolean=false) {
        val spinKit: SpinKitView = this.findViewById(R.id.spinKit)
        if (isLoading) {
            spinKit.visibility = View.VISIBLE
        } else {
            spinKit.visibility = View.GONE
        }
    }


}
