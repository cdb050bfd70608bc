// Stand-in for the Google Maps OnMapReadyCallback: told when the stand-in map is ready.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
