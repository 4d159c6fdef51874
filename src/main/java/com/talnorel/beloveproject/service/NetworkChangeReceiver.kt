/*
 * Reports one boolean per broadcast to the listener. The filter this receiver is registered with
 * decides which broadcasts arrive.
 */
package com.talnorel.beloveproject.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager

import com.talnorel.beloveproject.intf.NetworkChangeListener

/**
 * Tells the listener whether the device is connected whenever connectivity or Wi-Fi state changes.
 */
class NetworkChangeReceiver(private val networkChangeListener: NetworkChangeListener) : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // When there is no active network, activeNetworkInfo is null and the listener gets false.
        networkChangeListener.onNetworkChange(connectivityManager.activeNetworkInfo?.isConnected == true)
    }
}
