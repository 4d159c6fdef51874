/*
 * Callback type that carries a clicked image's link string.
 */
package com.talnorel.beloveproject.adapter

interface onImvClick{
    fun onImageClick(link : String)
}
