/*
 * Callback invoked with the Unsubscribe item that was clicked.
 */
package com.talnorel.beloveproject.intf

import com.talnorel.beloveproject.model.Unsubscribe

interface OnUnsubscribeClickListener {
    fun onClick(item: Unsubscribe)
}
