/*
 * Callback with a single onClick method that takes no arguments and passes no data.
 */
package com.talnorel.beloveproject.intf

interface InformationDialogListener {
    fun onClick()
}
