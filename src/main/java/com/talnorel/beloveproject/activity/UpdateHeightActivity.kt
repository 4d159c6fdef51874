/*
 * Lets the user edit a height value prefilled from the previous step, saves it to the server, and
 * then opens UpdateWeightActivity, passing on the weight it received. initData copies the height
 * and weight extras into fields and prefills the height field. initView checks the input when next
 * is tapped, sends the update, and moves on only when the server reports success, while skip moves
 * on without saving. The next button is disabled while the request runs and re-enabled in every
 * handler.
 */
package com.talnorel.beloveproject.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText

import com.github.ybq.android.spinkit.SpinKitView
import com.talnorel.beloveproject.R
import com.talnorel.beloveproject.api.ApiModelHelper
import com.talnorel.beloveproject.api.RequestInterface
import com.talnorel.beloveproject.model.Singleton

import io.reactivex.functions.Consumer

import android.widget.Toast

class UpdateHeightActivity : BaseActivity() {
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_update_height)
        initData()
        initView()
    }

    /**
     * Filled from the intent extras in initData, which runs before initView, so both fields are
     * set before any button is wired.
     */
    var height = ""
    var weight = ""

    private fun initData() {
        loading(true)
        // Both extras must be present, because a missing one throws here. UpdateAboutMeActivity
        // puts both as strings, using "" when the profile had no value.
        height = intent.getStringExtra("height")!!
        weight = intent.getStringExtra("weight")!!

        // Only height is shown on this screen; weight is kept just to forward to
        // UpdateWeightActivity.
        findViewById<EditText>(R.id.heightEditText).setText(height)
        loading(false)
    }

    private fun initView() {
        setBackable(true)

        findViewById<Button>(R.id.nextButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val heightText = findViewById<EditText>(R.id.heightEditText).text.toString()

                when {
                    // Only the empty string and the exact text "0.0" are rejected, for example a
                    // prefilled "0.0" left unchanged. Any other text is sent exactly as typed.
                    heightText == ""
                    -> {
                        findViewById<EditText>(R.id.heightEditText).error =
                            getString(R.string.please_enter_height)
                        return
                    }

                    heightText == "0.0"
                    -> {
                        findViewById<EditText>(R.id.heightEditText).error =
                            getString(R.string.please_enter_height)
                        return
                    }

                }

                findViewById<Button>(R.id.nextButton).isEnabled = false
                //update
                loading(true)
                // Sends the field's text with the logged-in user's id. Success opens the weight
                // step, while a false success flag or a stream error shows a toast and keeps the
                // user on this screen.
                disposable?.add(

                    ApiModelHelper.observe(
                        RequestInterface.requestInterface.updateHeight(
                            Singleton.loginUser?.user?.id!!.toInt(),
                            6,
                            findViewById<EditText>(
                                R.id.heightEditText
                            ).text.toString()
                        )
                    ).subscribe(Consumer { response ->

                        when {
                            response.success -> {
                                loading(false)
                                println("debug: $weight $height")

                                val intent = Intent(getApplicationContext(), UpdateWeightActivity::class.java)
                                // Only weight goes on to the next step; the height just saved is
                                // not passed along.
                                intent.putExtra("weight", weight)

                                findViewById<Button>(R.id.nextButton).isEnabled = true

                                startActivity(intent)
                            }
                            else -> {
                                findViewById<Button>(R.id.nextButton).isEnabled = true
                                loading(false)
                                Toast.makeText(
                                    getApplicationContext(),
                                    getString(R.string.update_unsuccessfully),
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        }
                    }, Consumer<Throwable> { throwable ->
                        findViewById<Button>(R.id.nextButton).isEnabled = true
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

        //skip
        findViewById<Button>(R.id.skipButton).setOnClickListener(object : View.OnClickListener {
            // Skipping sends the same weight extra, so the next step receives the same input
            // whether or not height was saved.
            override fun onClick(v: View) {
                val intent = Intent(getApplicationContext(), UpdateWeightActivity::class.java)
                intent.putExtra("weight", weight)
                startActivity(intent)
            }
        })


    }


    /**
     * Same toggle as in UpdateAboutMeActivity: true shows spinKit, while false or no argument
     * hides it.
     */
    fun loading(isLoading: Boolean = false) {
        val spinKit: SpinKitView = this.findViewById(R.id.spinKit)
        if (isLoading) {
            spinKit.visibility = View.VISIBLE
        } else {
            spinKit.visibility = View.GONE
        }
    }


}
