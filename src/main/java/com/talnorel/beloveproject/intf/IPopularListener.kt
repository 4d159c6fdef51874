/*
 * Callback invoked with the PopularUserDetail item that was clicked.
 */
package com.talnorel.beloveproject.intf

import com.talnorel.beloveproject.model.PopularUserDetail

interface IPopularListener {
    fun onClick(item: PopularUserDetail)
}
