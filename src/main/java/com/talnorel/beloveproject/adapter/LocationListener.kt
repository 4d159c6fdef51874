/*
 * Callback LocationAdapter fires after a tapped row becomes the selection.
 */
package com.talnorel.beloveproject.adapter

interface LocationListener{
    fun onScroll()
}
