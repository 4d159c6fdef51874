/*
 * A bare screen that only inflates activity_update_smoke and has no behaviour of its own.
 */
package com.talnorel.beloveproject.activity

import android.os.Bundle
import android.support.v7.app.AppCompatActivity

import com.talnorel.beloveproject.R

class UpdateSmokeActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_update_smoke)
    }
}
