/*
 * Callback with one member, an onYes method that takes no arguments.
 */
package com.talnorel.beloveproject.intf

interface unSubscribeDialogListener {
    fun onYes()
}
