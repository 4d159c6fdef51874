/*
 * Callback for a group sticker click, given the item's position and the clicked View.
 */
package com.talnorel.beloveproject.intf

import android.view.View

interface GroupStickerListener {
    fun onGroupStickerClick(position: Int, view: View)
}
