/*
 * Plays a completion animation and reveals a button that leads to UserTipActivity. The animation
 * drawable may be either the support-library or the framework type, so each is handled separately.
 * Tapping the button finishes this screen, so Back doesn't return to it.
 */
package com.talnorel.beloveproject.activity

import android.content.Intent
import android.graphics.drawable.AnimatedVectorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.graphics.drawable.AnimatedVectorDrawableCompat
import android.support.v7.app.AppCompatActivity
import android.view.View

import com.talnorel.beloveproject.R

import kotlinx.android.synthetic.main.activity_thank_you.*

class ThankYouActivity : AppCompatActivity() {

    lateinit var avd: AnimatedVectorDrawableCompat
    lateinit var avd2: AnimatedVectorDrawable
    private var shortAnimationDuration: Int = 500

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_thank_you)
        nextButton.setOnClickListener {
            startActivity(Intent(this, UserTipActivity::class.java))
            finish()
        }

        animateDoneAvd()
        initView()
    }

    private fun initView() {
        nextButton.setOnClickListener {
            startActivity(Intent(this, UserTipActivity::class.java))
            finish()
        }
    }

    private fun animateDoneAvd() {
        val dw: Drawable? = doneAvd.drawable

        // If the drawable is neither type, nothing is started and animateView isn't called.
        if (dw is AnimatedVectorDrawableCompat) {
            avd = dw
            avd.start()
            animateView()

        } else if (dw is AnimatedVectorDrawable) {
            avd2 = dw
            avd2.start()
            animateView()
        }
    }

    private fun animateView() {
        nextButton.alpha = 1f
        nextButton.visibility = View.VISIBLE
        // Runs for shortAnimationDuration, 500 ms, and clears any earlier animation listener.
        nextButton.animate()
            .alpha(1f)
            .setDuration(shortAnimationDuration.toLong())
            .setListener(null)
    }
}
