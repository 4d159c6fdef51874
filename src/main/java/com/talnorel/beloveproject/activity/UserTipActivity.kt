/*
 * Shows a swipeable series of tips fetched from the server, with a row of progress dots and a next
 * button, then hands off to MainActivity. onCreate starts the request and then wires the buttons.
 * The success callback fills userTips, sizes dots and attaches the adapter and page listener.
 * After that, paging and the next button both keep currentPosition, the dots and the button icon
 * in step.
 */
package com.talnorel.beloveproject.activity

import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import com.talnorel.beloveproject.R
import com.talnorel.beloveproject.adapter.UserTipAdapter
import com.talnorel.beloveproject.api.RequestInterface
import com.talnorel.beloveproject.model.UserTip
import com.talnorel.beloveproject.util.SharePreference
import kotlinx.android.synthetic.main.activity_user_tip.*

class UserTipActivity : BaseActivity() {
    // Index of the selected page; both the next button and onPageSelected change it, so the two
    // stay in agreement.
    private var currentPosition = 0
    // Has one slot per tip and is created only when tips arrive; every call to bottomProgressDots
    // replaces its ImageViews.
    private lateinit var dots: Array<ImageView?>
    private var userTips: ArrayList<UserTip> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_tip)
        getUserTip()
        initView()
    }


    private fun initView() {
        // Records that the tips have been shown as soon as the screen is built, before any tip has
        // loaded.
        SharePreference.setStatusUserTip(true, applicationContext)
        setImageToButton(R.drawable.ic_next_color)
        nextButton.setOnClickListener {
            // For example, with 3 tips, presses at positions 0 and 1 advance the pager, and a
            // press at position 2 leaves for MainActivity.
            if (currentPosition < userTips.size - 1) {
                currentPosition++
                bottomProgressDots(currentPosition)
                // Changing the page also fires onPageSelected, which sets currentPosition to the
                // same value and updates the button icon.
                viewPager.setCurrentItem(viewPager.currentItem + 1)
            } else {
                startActivity(Intent(applicationContext, MainActivity::class.java))
                // Finishing removes this screen, so going back from MainActivity does not return
                // to the tips.
                finish()
            }
        }
        skipButton.setOnClickListener {
            startActivity(Intent(applicationContext, MainActivity::class.java))
            finish()
        }
    }

    private fun getUserTip() {
        spinKit.visibility = View.VISIBLE
        callApi(
            RequestInterface.getRequestInterface().getUserTip(),
            { response ->
                if (response.success) {
                    spinKit.visibility = View.GONE
                    userTips.addAll(response.result)
                    // dots must be sized here, before bottomProgressDots runs, because that method
                    // loops over dots.indices.
                    dots = arrayOfNulls(userTips.size)
                    bottomProgressDots(currentPosition)
                    val tipAdapter = UserTipAdapter(response.result, layoutInflater)
                    viewPager.adapter = tipAdapter
                    // The listener is added only once tips exist, so dot and icon updates always
                    // work on loaded data.
                    viewPager.addOnPageChangeListener(viewPagerPageChangeListener)
                    tipAdapter.notifyDataSetChanged()
                }
            },
            {
                spinKit.visibility = View.GONE
                showSnakeBar(resources.getString(R.string.something_went_wrong))
            })
    }

    private var viewPagerPageChangeListener: ViewPager.OnPageChangeListener =
        object : ViewPager.OnPageChangeListener {
            override fun onPageSelected(position: Int) {
                currentPosition = position
                bottomProgressDots(currentPosition)
                // For example, with 4 dots, positions 0 to 2 show the next icon and position 3
                // shows the done icon.
                when {
                    currentPosition < dots.size - 1 -> {
                        setImageToButton(R.drawable.ic_next_color)
                    }
                    currentPosition == dots.size - 1 -> {
                        setImageToButton(R.drawable.ic_don_button)
                    }
                }
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageScrollStateChanged(state: Int) {}
        }


    private fun bottomProgressDots(current_index: Int = 1) {
        val layoutDots = findViewById<View>(R.id.layoutDots) as LinearLayout
        // Clearing the container first keeps repeated calls from piling up extra dots.
        layoutDots.removeAllViews()
        for (i in dots.indices) {
            dots[i] = ImageView(this)
            // Sizes and margins are raw pixel values, so they do not scale with screen density.
            val pointParams: LinearLayout.LayoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams(30, 30)
            )
            pointParams.setMargins(10, 30, 10, 10)
            pointParams.gravity = Gravity.CENTER_VERTICAL
            dots[i]!!.layoutParams = pointParams
            dots[i]!!.setImageResource(R.drawable.shape_circle_outline)
            layoutDots.addView(dots[i])
        }
        // The guard skips highlighting when no tips were returned, since indexing an empty array
        // would fail.
        if (dots.isNotEmpty()) {
            dots[current_index]!!.setImageResource(R.drawable.shape_circle)
        }
    }

    private fun setImageToButton(image: Int) {
        nextButton.setImageDrawable(
            ContextCompat.getDrawable(
                this,
                image
            )
        )
    }
}
