// Stand-in for Play services' LocationServices (not served here): hands out the device-backed fused
// location client.
package com.google.android.gms.location

import android.content.Context
import com.google.android.gms.common.api.Api

object LocationServices {

    @JvmField
    val API = Api("LocationServices.API")

    @JvmStatic
    fun getFusedLocationProviderClient(context: Context): FusedLocationProviderClient {
        return FusedLocationProviderClient(context)
    }
}
