// Stand-in for Play services' LocationCallback (not served here). Java, because the app overrides
// onLocationResult with a nullable parameter.
package com.google.android.gms.location;

/**
 * Has no onLocationAvailability, which the Play services class also offers.
 */
public abstract class LocationCallback {

    public void onLocationResult(LocationResult result) {
    }
}
