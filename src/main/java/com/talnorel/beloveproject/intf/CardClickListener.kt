/*
 * Callback for a card click, given both an integer id and an index.
 */
package com.talnorel.beloveproject.intf

interface CardClickListener {
    fun onCardClick(id: Int,index: Int)
}
