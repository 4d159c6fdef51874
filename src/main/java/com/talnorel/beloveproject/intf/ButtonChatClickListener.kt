/*
 * Three callbacks, for love, sorry and chat button clicks, each given an integer id.
 */
package com.talnorel.beloveproject.intf

interface ButtonChatClickListener {
    fun onButtonLoveClicked(id:Int)
    fun onButtonSorryClicked(id:Int)
    fun onButtonChatClicked(id: Int)
}
