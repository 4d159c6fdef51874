/*
 * Callback for an admin sticker item click, handing over the clicked Sticker.
 */
package com.talnorel.beloveproject.intf

import com.talnorel.beloveproject.model.Sticker

interface AdminStickerListener {
    fun onAdminStickerItemClick(sticker: Sticker)
}
