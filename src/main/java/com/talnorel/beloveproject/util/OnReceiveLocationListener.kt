/*
 * Declares one callback, onReceiveLocation, which takes no arguments and returns nothing.
 */
package com.talnorel.beloveproject.util

interface OnReceiveLocationListener {
    fun onReceiveLocation()
}
