/*
 * Callback for a filter button click; OnFilterButtonClicked takes no arguments.
 */
package com.talnorel.beloveproject.intf

interface OnFilterButtonClick {
    fun OnFilterButtonClicked()
}
