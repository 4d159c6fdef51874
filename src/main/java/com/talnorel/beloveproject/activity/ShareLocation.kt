/*
 * Lets the user pick a map point and returns it, or shows a point passed in by the caller.
 * onCreate requests the map, and onMapReady checks the location permission and reads "latitude"
 * and "longitude" from the launching intent. getMyLocation then finds a device fix, either the
 * cached one or one fresh update, and getUserFirstLocation centres the camera on it. A non-zero
 * pair replaces the fix, gets a marker and hides the share controls. Otherwise the user pans under
 * a fixed pin, and the button snapshots the map and returns a square image with the camera target
 * as the result.
 */
package com.talnorel.beloveproject.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.location.Location
import android.location.LocationManager
import android.media.ThumbnailUtils
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.view.View

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationListener
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.talnorel.beloveproject.R
import kotlinx.android.synthetic.main.activity_share_location.*

class ShareLocation : AppCompatActivity(), OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {
    private var mLastLocation: Location? = null
    private var mGoogleApiClient: GoogleApiClient? = null
    private var mLocationRequest: LocationRequest? = null
    // Holds whether the GPS provider was on when initMap ran; onConnected unwraps it with !!, so
    // initMap must run before the API client connects.
    private var enabled: Boolean? = null
    // Ties the permission request to its answer in onRequestPermissionsResult.
    private var REQUEST_LOCATION_CODE = 101
    private lateinit var mMap: GoogleMap
    // Holds the newest point: the device fix, the shared point, or the camera target at snapshot
    // time.
    protected var myLatLng: LatLng? = null
    // One-shot hook: both paths in getMyLocation call it with the first resolved point and then
    // clear it.
    internal var myLatLngReadyListener: MyLatLngReadyListener? = null
    private var service: LocationManager? = null
    var bitmapUser: Bitmap? = null
    private var mCurrLocationMarker: Marker? = null
    private var mFusedLocationProvider: FusedLocationProviderClient? = null
    // Set to true only when the caller passed a shared point; getUserFirstLocation then places a
    // titled marker.
    var marker = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_share_location)
        var map = supportFragmentManager.findFragmentById(R.id.mapLocation) as SupportMapFragment
        map.getMapAsync(this)
        // Runs in onCreate so that enabled and the fused provider exist before onMapReady or
        // onConnected use them.
        initMap()
        btnShareLocation.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                mapSnapShot()
            }
        })
    }

    // The map is captured with the camera target marked. The pin overlay is hidden and a real
    // marker is added at the target, so the snapshot shows only that marker. The callback then
    // crops the bitmap and hands it to sendData.
    fun mapSnapShot() {
        // A tap before the map is ready is ignored.
        if (!this::mMap.isInitialized) return
        // Removes earlier markers, such as the shared-point marker, so only the new one shows in
        // the image.
        mMap.clear()

        imv_map_pin.visibility = View.GONE;
        val tempLat = mMap.getCameraPosition().target.latitude
        val tempLng = mMap.getCameraPosition().target.longitude
        myLatLng = LatLng(tempLat, tempLng)
        mMap.addMarker(MarkerOptions().position(myLatLng!!))
        val callback = object : GoogleMap.SnapshotReadyCallback {
            override fun onSnapshotReady(bmp: Bitmap) {
                val bitmap = cropCenter(bmp);
                mMap.clear()
                sendData(bitmap)

            }
        }
        mMap.snapshot(callback)

    }
    // Centre-crops to a square of the shorter side. For example, a 1080x1920 snapshot gives
    // dimension 1080, and extractThumbnail keeps the middle 1080x1080.
    fun cropCenter(bmp: Bitmap): Bitmap {
        var dimension = Math.min(bmp.getWidth(), bmp.getHeight());
        return ThumbnailUtils.extractThumbnail(bmp, dimension, dimension);
    }

    // Ends the activity with RESULT_OK. The coordinates are read again from the camera target and
    // stored as Double extras, whereas onMapReady reads its incoming coordinates as strings.
    fun sendData(bitmap: Bitmap) {
        val intent = Intent()
        // The 300x300 copy is scaled without filtering; this size is what goes into the result
        // intent.
        intent.putExtra("imagemap", Bitmap.createScaledBitmap(bitmap,300, 300, false))
        intent.putExtra("latitude", mMap.getCameraPosition().target.latitude)
        intent.putExtra("longitude", mMap.getCameraPosition().target.longitude)

        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    //initMap
    fun initMap() {
        mFusedLocationProvider = LocationServices.getFusedLocationProviderClient(this)
        service = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Sampled once here; turning on GPS later in the settings screen does not update this
        // flag.
        enabled = service!!.isProviderEnabled(LocationManager.GPS_PROVIDER)
        var map = supportFragmentManager.findFragmentById(R.id.mapLocation) as SupportMapFragment
        map.getMapAsync(this)


    }

    //location
    @SuppressLint("MissingPermission")
    private fun getMyLocation(lat: Double, lng: Double) {
        // Asks for the last cached fix; a null result means none is cached, and the else branch
        // then requests fresh updates.
        mFusedLocationProvider!!.lastLocation.addOnCompleteListener { task ->
            val lastLocation: Location? = task.result

            if (lastLocation != null) {
                // The device fix is set first so the camera has a target even when no shared point
                // was passed.
                myLatLng = LatLng(lastLocation.latitude, lastLocation.longitude)
                // The callers pass "0" for both when a point is to be picked, so any other pair,
                // in any hemisphere, is a shared point that replaces the device fix.
                if (lat != 0.0 || lng != 0.0) {
                    myLatLng = LatLng(lat, lng)
                    btnShareLocation.visibility = View.GONE
                    imv_map_pin.visibility = View.GONE
                    marker = true

                }
                // Notified at most once, because the listener is cleared right after the call.
                if (myLatLngReadyListener != null) {
                    myLatLngReadyListener!!.onMyLatLngReady(myLatLng!!)
                    myLatLngReadyListener = null
                }
                this@ShareLocation.getUserFirstLocation(myLatLng!!, marker)


            } else {
                // High accuracy, 10 s interval, 1 s fastest. Only the first result is used,
                // because the callback unregisters itself after handling it.
                val locationRequest = LocationRequest.create().setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY).setInterval(10000).setFastestInterval(1000)
                val locationCallback = object : LocationCallback() {
                    override fun onLocationResult(locationResult: LocationResult?) {
                        super.onLocationResult(locationResult)
                        val location = locationResult!!.lastLocation
                        this@ShareLocation.myLatLng = LatLng(location.latitude, location.longitude)
                        if (myLatLngReadyListener != null) {
                            myLatLngReadyListener!!.onMyLatLngReady(myLatLng!!)
                            myLatLngReadyListener = null
                        }
                        // In this path marker keeps its current value, which the lines above set
                        // only when a cached fix existed.
                        this@ShareLocation.getUserFirstLocation(myLatLng!!, marker)

                        mFusedLocationProvider!!.removeLocationUpdates(this)
                    }
                }
                mFusedLocationProvider!!.requestLocationUpdates(locationRequest, locationCallback, null)



            }
        }
    }

    interface MyLatLngReadyListener {
        fun onMyLatLngReady(mLatLng: LatLng)
    }

    // Stores a copy of the point and zooms to level 15 with animation. A "Current Location" marker
    // is added only when marker is true.
    fun getUserFirstLocation(latLng: LatLng, marker: Boolean) {
        myLatLng = LatLng(latLng.latitude, latLng.longitude)

        if (marker == true) {
            mMap.addMarker(MarkerOptions().position(myLatLng!!).title("Current Location"))
        }
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(myLatLng, 15.0f))


    }

    override fun onMapReady(googleMap: GoogleMap) {

        mMap = googleMap;
        mMap.mapType = GoogleMap.MAP_TYPE_NORMAL

        // From API 23 the permission must be granted at runtime. Without it, the request dialog
        // runs and onRequestPermissionsResult calls this method again.
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                buildGoogleApiClient();
                mMap.isMyLocationEnabled = true
                var lat = intent.getStringExtra("latitude").toDouble()
                var lng = intent.getStringExtra("longitude").toDouble()
                this.getMyLocation(lat, lng)




            } else checkLocationPermission();
        } else {
            // On older APIs the client is built, but getMyLocation is not called, so the camera
            // does not move to a fix or a shared point.
            buildGoogleApiClient();
            mMap.isMyLocationEnabled = true
        }
    }

    fun buildGoogleApiClient() {
        mGoogleApiClient = GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        // A successful connection calls onConnected; a failed one calls the empty
        // onConnectionFailed.
        mGoogleApiClient!!.connect();
    }

    private fun checkLocationPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) {

            // True when the user denied the permission before, so an explanation dialog is shown
            // first; either way the answer reaches onRequestPermissionsResult.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.ACCESS_FINE_LOCATION)) {
                AlertDialog.Builder(this)
                        .setTitle("Location Permission Needed")
                        .setMessage("This app needs the Location permission, please accept to use location functionality")
                        .setPositiveButton("OK", object : DialogInterface.OnClickListener {
                            override fun onClick(dialog: DialogInterface?, which: Int) {
                                //Prompt the user once explanation has been shown
                                ActivityCompat.requestPermissions(this@ShareLocation,
                                        arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                                        REQUEST_LOCATION_CODE)
                            }
                        })
                        .create()
                        .show()
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                        REQUEST_LOCATION_CODE)
            }
        }
    }


    // Once location is granted from the request dialog, the map set-up that onMapReady skipped runs.
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // firstOrNull handles an empty grantResults array, which arrives when the request is
        // cancelled, by treating it as not granted.
        if (requestCode == REQUEST_LOCATION_CODE && grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) {
            // mMap is already set here, because the permission request is only made from inside
            // onMapReady.
            onMapReady(mMap)
        }
    }

    override fun onConnectionSuspended(cause: Int) {
    }


    override fun onConnected(connectionHint: Bundle?) {
        // Builds a balanced-power request with a 1 s interval that is stored in mLocationRequest.
        mLocationRequest = LocationRequest();
        mLocationRequest!!.setInterval(1000);
        mLocationRequest!!.setFastestInterval(1000);
        mLocationRequest!!.priority = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY
        // When GPS was off at initMap time, this opens the system location settings on top of the
        // map.
        if (!enabled!!) {
            startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
        }
    }

    override fun onConnectionFailed(connResult: ConnectionResult) {}

    // Keeps a single magenta "Current Position" marker by removing the previous one. It then moves
    // the camera to the new fix at zoom 15 without animation.
    override fun onLocationChanged(location: Location?) {
        mLastLocation = location
        if (mCurrLocationMarker != null) {
            mCurrLocationMarker!!.remove()
        }
        //Place current location marker
        val latLng = LatLng(location!!.getLatitude(), location!!.getLongitude())
        val markerOptions = MarkerOptions()
        markerOptions.position(latLng)
        markerOptions.title("Current Position")
        markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_MAGENTA))
        mCurrLocationMarker = mMap.addMarker(markerOptions)
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15f))


    }


}
