/*
 * Callback for a sticker item click, handing over the clicked Sticker.
 */
package com.talnorel.beloveproject.intf

import com.talnorel.beloveproject.model.Sticker

interface StickerListener {
    fun onStickerItemClick(sticker: Sticker)
}
