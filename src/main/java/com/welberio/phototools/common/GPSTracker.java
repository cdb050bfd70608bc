/*
 * Reads the device's last known location once, when created with a context, and keeps its latitude
 * and longitude for later getters. The network provider is tried first, and GPS only when that
 * gave no fix. For each provider it registers itself for updates, reads the last known location,
 * and unregisters before construction ends, so its listener callbacks never supply a value. It
 * also records whether either provider was enabled, and it can show a dialog leading to the
 * location settings. As a Service it refuses binding.
 */
package com.welberio.phototools.common;

import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.util.Log;

public class GPSTracker extends Service implements LocationListener {

    /**
     * Only the context-taking constructor sets this, and the settings dialog's button starts its
     * activity from it.
     */
    private Context context = null;

    private LocationManager locationManager;
    private Location lastLocation;
    private double latitude;
    private double longitude;
    /**
     * True when either provider was enabled at creation, even if neither produced a location.
     */
    private boolean locationEnabled = false;


    /**
     * Leaves context null and reads no location, so the getters return 0.0.
     */
    public GPSTracker() {

    }

    public GPSTracker(Context context) {
        this.context = context;

        fetchLastLocation();
    }

    private Location fetchLastLocation() {

        try {
            locationManager = (LocationManager) context.getSystemService(LOCATION_SERVICE);

            // getting GPS status
            boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

            // getting network status
            boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            // With both providers off, nothing is requested and locationEnabled stays false.
            if (!isGPSEnabled && !isNetworkEnabled) {
                // no network provider is enabled
            } else {
                this.locationEnabled = true;
                // First get location from Network Provider
                if (isNetworkEnabled) {
                    try {
                        // 60000 is the minimum time between updates in milliseconds and 10 the
                        // minimum distance in metres. A SecurityException, thrown without location
                        // permission, is printed, and the last-known read below still runs.
                        locationManager.requestLocationUpdates(
                                LocationManager.NETWORK_PROVIDER,
                                60000,
                                10, this);
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    }

                    if (locationManager != null) {
                        try {
                            lastLocation = locationManager
                                    .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        } catch (SecurityException e) {
                            e.printStackTrace();
                        }
                        if (lastLocation != null) {
                            latitude = lastLocation.getLatitude();
                            longitude = lastLocation.getLongitude();
                        }
                    }
                }

                // if GPS Enabled get lat/long using GPS Services
                if (isGPSEnabled) {
                    // GPS is consulted only when the network provider gave nothing, so a network
                    // fix is never replaced by a GPS one.
                    if (lastLocation == null) {
                        try {
                            locationManager.requestLocationUpdates(
                                    LocationManager.GPS_PROVIDER,
                                    60000,
                                    10, this);
                            Log.d("GPS Enabled", "GPS Enabled");
                        } catch (SecurityException e) {
                            e.printStackTrace();
                        }
                        if (locationManager != null) {
                            try {
                                lastLocation = locationManager
                                        .getLastKnownLocation(LocationManager.GPS_PROVIDER);
                            } catch (SecurityException e) {
                                e.printStackTrace();
                            }

                            if (lastLocation != null) {
                                latitude = lastLocation.getLatitude();
                                longitude = lastLocation.getLongitude();
                            }
                        }
                    }
                }
            }
            // The location is read once, above, so the updates requested for it end here and the
            // location service keeps no reference to this tracker.
            locationManager.removeUpdates(this);

        } catch (Exception e) {
            // Any other failure is printed, and the method returns whatever lastLocation holds,
            // which may be null.
            e.printStackTrace();
        }

        return lastLocation;
    }

    /**
     * Function to get latitude
     */
    public double getLatitude() {
        // lastLocation is only set during construction, so this returns that fix, or 0.0 when
        // there was none.
        if (lastLocation != null) {
            latitude = lastLocation.getLatitude();
        }

        // return latitude
        return latitude;
    }

    /**
     * Shows a dialog offering to open the location settings.
     */
    public void showGpsSettingsDialog(final Context context) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);

        alertDialog.setTitle("GPS settings");

        alertDialog.setMessage("GPS is not enabled. Do you want to go to settings menu?");

        alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The settings screen is started from the tracker's own context, not the context
                // passed in, which only builds the dialog. FLAG_ACTIVITY_NEW_TASK allows starting
                // it from a non-activity context.
                GPSTracker.this.context.startActivity(intent);
            }
        });

        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Cancel just closes the dialog and changes nothing else.
                dialog.cancel();
            }
        });

        alertDialog.show();
    }

    /**
     * Function to get longitude
     */
    public double getLongitude() {
        if (lastLocation != null) {
            longitude = lastLocation.getLongitude();
        }

        // return longitude
        return longitude;
    }

    public boolean isLocationEnabled() {
        return locationEnabled;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind to this service.
        return null;
    }

    /**
     * Updates are unregistered before construction finishes, and these callbacks do nothing either
     * way, so the stored coordinates never change after construction.
     */
    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

}
