/*
 * Shows a full-screen hybrid map with one draggable marker and keeps the shared static
 * AppState.lastLatLng equal to that marker's position. onCreate inflates the layout and asks the
 * map fragment for the map asynchronously. onMapReady then configures the map controls and checks
 * location permission. It takes the starting point from GPSTracker when location is enabled, or a
 * fixed fallback otherwise, and places the marker there. The stored position is written once when
 * the marker is added and again each time a drag ends.
 */
package com.welberio.phototools.sunrisesunsetcalc;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.welberio.phototools.common.AppState;
import com.welberio.phototools.common.GPSTracker;
import com.welberio.phototools.free.R;

public class MapsActivity extends AppCompatActivity
        implements OnMapReadyCallback {

    /**
     * Holds this activity; it is set in onCreate and later handed to GPSTracker in onMapReady.
     */
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title feature and fullscreen flags are set before super.onCreate and setContentView,
        // because requestWindowFeature must run before any content is added or the framework
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.sunrs_maps_activity);
        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // The map is not ready at this point; onMapReady is called later, so all map setup has to
        // live there.
        mapFragment.getMapAsync(this);
    }

    /**
     * Manipulates the map once available.
     * This callback is triggered when the map is ready to be used.
     * Places a marker at the current GPS position (or a default position) and
     * keeps the stored location in sync when the marker is dragged.
     */
    @Override
    public void onMapReady(final GoogleMap googleMap) {
        // Becomes true only when fine or coarse location is already granted, and it alone decides
        // whether the my-location layer is switched on below.
        boolean locationEnabled = false;
        final UiSettings googleMapSettings = googleMap.getUiSettings();
        googleMapSettings.setZoomControlsEnabled(true);
        googleMapSettings.setCompassEnabled(true);
        googleMapSettings.setMyLocationButtonEnabled(true);
        googleMapSettings.setZoomGesturesEnabled(true);
        // The request is sent only when neither permission is held. On that path locationEnabled
        // stays false, so this call to onMapReady never enables the my-location layer.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Log.d("ACCESS_LOCATION", "REQUEST");
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 0);
            Log.d("ACCESS_LOCATION", String.valueOf(0));
        } else {
            Log.d("ACCESS_LOCATION", "NO REQUEST");
            locationEnabled = true;
            Log.d("ACCESS_LOCATION", String.valueOf(1));
        }
        if (locationEnabled) {
            googleMap.setMyLocationEnabled(true);
        }
        googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        // Fixed fallback position, used only when the tracker reports location as disabled;
        // otherwise the tracker's coordinates replace it.
        LatLng dflt = new LatLng(30, -41);
        GPSTracker tracker = new GPSTracker(context);
        // When location is off, the user is shown the GPS settings dialog and the marker starts at
        // the fallback point.
        if (tracker.isLocationEnabled()) {
            double lat = tracker.getLatitude();
            double lon = tracker.getLongitude();
            dflt = new LatLng(lat, lon);
        } else {
            tracker.showGpsSettingsDialog(this);
        }
        // AppState.lastLatLng is set as soon as the marker exists, so it holds a value even if the
        // user never drags the marker.
        AppState.lastLatLng = googleMap.addMarker(new MarkerOptions()
                .position(dflt)
                .draggable(true)
        ).getPosition();
        // The camera is centred on the same point as the marker, so the marker is in view when the
        // map first appears.
        googleMap.moveCamera(CameraUpdateFactory.newLatLng(dflt));
        googleMap.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
            @Override
            public void onMarkerDragStart(Marker marker) {

            }

            @Override
            public void onMarkerDrag(Marker marker) {

            }

            @Override
            public void onMarkerDragEnd(Marker marker) {
                // Only this callback updates the stored position; the other two do nothing.
                AppState.lastLatLng = marker.getPosition();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Each action bar call has its own try block, so a null from one getter is caught and
        // printed without skipping the other; menu creation then continues normally.
        try {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return super.onCreateOptionsMenu(menu);
    }
}
