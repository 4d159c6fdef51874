/*
 * Wraps a context to get one high-accuracy location fix and to prompt the user about location
 * settings. Construction requests updates at once. The first result stores latitude and
 * longtitude, notifies onReceiveLocationListener if one is set, and removes the request, so each
 * instance delivers one fix. The listener must be set through getLocation(listener) before that
 * result arrives; otherwise the fix is only kept in the fields. The dialog sends the user to
 * system location settings when GPS is off or the mode is not high accuracy.
 */
package com.talnorel.beloveproject.util

import android.annotation.SuppressLint
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.location.LocationManager
import android.provider.Settings
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.talnorel.beloveproject.R

class LocationHelper(base: Context?) : ContextWrapper(base) {

    private var locationManager: LocationManager? = null
    private var locationRequest = LocationRequest.create()
    var latitude: Double? = null
    var longtitude: Double? = null

    /**
     * This is read when the fix arrives, not when it is set.
     */
    var onReceiveLocationListener: OnReceiveLocationListener? = null

    init {
        locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        getLocation()
    }

    @SuppressLint("SetTextI18n")
    fun askToTurnOnGPS() {
        // The dialog is shown only when the GPS provider is off. A null mode makes its OK button
        // always open settings.
        if (!locationManager!!.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            alertDialogOk("BeLoves app needs your location to work properly with High accuracy.", null)
        }
    }


    /**
     * Settings.Secure.getInt without a default throws SettingNotFoundException when the value is
     * missing.
     */
    fun getLocationMode(context: Context): Int {
        return Settings.Secure.getInt(
            context.contentResolver,
            Settings.Secure.LOCATION_MODE
        )
    }

    /**
     * With locationMode null, OK always opens location settings. Otherwise settings open unless
     * GPS is on and the mode is LOCATION_MODE_HIGH_ACCURACY.
     */
    fun alertDialogOk(msg: String, locationMode: Int?) {
        val mView = LayoutInflater.from(this)
            .inflate(R.layout.ok_dialog, null)
        val mBuilder = AlertDialog.Builder(baseContext)
            .setView(mView)

        // The dialog's views are looked up only after show(), which builds the content given by
        // setView. Being non-cancelable means only OK closes the dialog.
        val  mAlertDialog = mBuilder.show()
        mAlertDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        mAlertDialog.setCancelable(false)

        val tvMessage = mAlertDialog.findViewById<TextView>(R.id.tv_msg_desc)!!
        tvMessage.setText(msg)

        val ok = mAlertDialog.findViewById<TextView>(R.id.btnTextView)!!
        ok.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if(!locationManager!!.isProviderEnabled(LocationManager.GPS_PROVIDER)){
                    val intent = Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                    startActivity(intent)
                }else{
                    if (locationMode == null){
                        val intent = Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                        startActivity(intent)
                    }else if (locationMode !=Settings.Secure.LOCATION_MODE_HIGH_ACCURACY){
                        val intent = Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                        startActivity(intent)
                    }
                }
                mAlertDialog.dismiss()
            }
        })
    }

    /**
     * The fix requested on construction is handed to this listener.
     */
    fun getLocation(listener: OnReceiveLocationListener) {
        onReceiveLocationListener = listener
    }

    @SuppressLint("MissingPermission")
    fun getLocation() {

        // Updates are asked for every second, at least 5 m apart, at high accuracy, though the
        // callback removes itself after the first one.
        locationRequest.interval = 1000
        locationRequest.smallestDisplacement = 5.0f
        locationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY

        LocationServices.getFusedLocationProviderClient(this)
            .requestLocationUpdates(locationRequest, object : LocationCallback(){
                override fun onLocationResult(locationResult: LocationResult?) {
                    super.onLocationResult(locationResult)

                    latitude = locationResult?.lastLocation!!.latitude
                    longtitude = locationResult!!.lastLocation!!.longitude

                    if(onReceiveLocationListener!=null)
                        onReceiveLocationListener?.onReceiveLocation()

                    // Here this is the callback object itself, so only this request is removed.
                    LocationServices.getFusedLocationProviderClient(this@LocationHelper).removeLocationUpdates(this)
                }
            }, null)

    }
}
