/*
 * Activity that only shows the activity_unlock_block_user layout and adds no behaviour of its own.
 */
package com.talnorel.beloveproject

import android.os.Bundle
import android.support.v7.app.AppCompatActivity

class UnlockBlockUser : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_unlock_block_user)
    }
}
