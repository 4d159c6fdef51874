/*
 * Shows a hobby name field, filled in from the hobbieName extra, and posts its text to the server
 * for the logged-in user through addNewHobbie. Only a response whose success is true sets
 * RESULT_OK and closes the screen. The request is tracked in the inherited disposable container.
 */
package com.talnorel.beloveproject.activity

import android.app.Activity
import android.os.Bundle
import android.widget.TextView

import com.talnorel.beloveproject.R
import com.talnorel.beloveproject.api.ApiModelHelper
import com.talnorel.beloveproject.api.RequestInterface
import com.talnorel.beloveproject.model.Singleton

import kotlinx.android.synthetic.main.activity_add_hobby.*

class AddHobbyActivity : NetworkActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_hobby)
        setBackable(true)

        val hobbie = intent.getStringExtra("hobbieName")
        hobbieName.setText(hobbie)



        findViewById<TextView>(R.id.save).setOnClickListener {
            // Sends whatever the field holds, even empty text; the same !! and null-disposable
            // rules as in AboutMeActivity apply here.
            disposable?.add(ApiModelHelper.observe(RequestInterface.requestInterface.addNewHobbie(
                Singleton.loginUser?.user?.id!!.toInt(),
                3,
                hobbieName.text.toString())
            )
                .subscribe({

                    if (it.success) {
                        setResult(Activity.RESULT_OK)
                        finish()
                    }
                }, {


                }))
        }





    }
}
