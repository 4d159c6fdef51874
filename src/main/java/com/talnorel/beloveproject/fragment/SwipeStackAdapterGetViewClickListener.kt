/*
 * Click listener whose onClick takes no action on the clicked view.
 */
package com.talnorel.beloveproject.fragment

import android.view.View

internal object SwipeStackAdapterGetViewClickListener : View.OnClickListener {
    override fun onClick(view: View?) {

    }
}
