// Stand-in for Play services' LocationListener (not served here). Java, because the app overrides
// onLocationChanged with a nullable parameter.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
