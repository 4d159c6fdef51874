/*
 * Callback that receives an integer position when the bottom is reported as reached.
 */
package com.talnorel.beloveproject.intf

interface OnBottomReachedListener {
    fun onBottomReached(position: Int)
}
