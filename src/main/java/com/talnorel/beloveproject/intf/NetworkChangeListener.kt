package com.talnorel.beloveproject.intf

/**
 * Callback that reports a network change as one Boolean telling whether a connection exists.
 */
interface NetworkChangeListener {
    fun onNetworkChange(isConnected: Boolean)
}
