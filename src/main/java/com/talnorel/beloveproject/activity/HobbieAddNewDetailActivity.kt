/*
 * Shows the add-new-hobby detail layout and closes the screen when the back view is tapped,
 * returning to the previous activity.
 */
package com.talnorel.beloveproject.activity

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView

import com.talnorel.beloveproject.R

class HobbieAddNewDetailActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hobbie_add_new_detail)

        findViewById<LinearLayout>(R.id.imv_back).setOnClickListener { finish() }

        findViewById<TextView>(R.id.tvSave).setOnClickListener {  }
    }

}
