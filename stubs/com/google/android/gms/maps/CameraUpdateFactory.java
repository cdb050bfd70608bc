// Stand-in for the Google Maps CameraUpdateFactory: makes camera updates that centre on a point.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    /**
     * Needs no maps initialisation first, unlike the library, which throws if it has not been
     * initialised.
     */
    public static CameraUpdate newLatLng(LatLng latLng) {
        return new CameraUpdate(latLng);
    }
}
