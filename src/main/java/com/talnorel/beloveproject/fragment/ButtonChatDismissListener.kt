/*
 * Closes the AlertDialog it was given whenever the clicked view fires.
 */
package com.talnorel.beloveproject.fragment

import android.support.v7.app.AlertDialog
import android.view.View

internal class ButtonChatDismissListener(private val dialog: AlertDialog) : View.OnClickListener {
    override fun onClick(view: View?) {
        dialog.dismiss()
    }
}
