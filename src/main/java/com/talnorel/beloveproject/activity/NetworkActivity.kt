/*
 * Keeps a receiver for connectivity and Wi-Fi state broadcasts registered from onResume until
 * onDestroy, and turns its connected flag into hiding or showing the no-connection snackbar.
 */
package com.talnorel.beloveproject.activity

import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.wifi.WifiManager

import com.talnorel.beloveproject.intf.NetworkChangeListener
import com.talnorel.beloveproject.service.NetworkChangeReceiver

open class NetworkActivity : BaseActivity(), NetworkChangeListener {
    var networkChangeReceiver: NetworkChangeReceiver?= null
    override fun onNetworkChange(isConnected: Boolean) {
        if(isConnected)
            hideSnakeBar()
        else
            showSnakebarNoConnection()
    }
    override fun onResume() {
        super.onResume()
        // Drop the receiver from an earlier resume so only one stays registered
        networkChangeReceiver?.let { unregisterReceiver(it) }
        // The receiver gets this activity as its NetworkChangeListener so it can call
        // onNetworkChange.
        networkChangeReceiver = NetworkChangeReceiver(this)
        val intentFilter = IntentFilter()
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION)
        registerReceiver(networkChangeReceiver, intentFilter)
    }
    override fun onDestroy() {
        super.onDestroy()
        // Unregisters the receiver from the latest onResume; nothing in this class removes it on
        // pause.
        unregisterReceiver(networkChangeReceiver)
    }
}
