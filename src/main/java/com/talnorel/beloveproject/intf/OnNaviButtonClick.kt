/*
 * Callback with a single method, OnNaviButtonClicked, which takes no arguments.
 */
package com.talnorel.beloveproject.intf

interface OnNaviButtonClick {
    fun OnNaviButtonClicked()
}
