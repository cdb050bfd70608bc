// Stand-in for the Google Maps MarkerOptions: the position and draggable flag of a new marker.
package com.google.android.gms.maps.model;

public class MarkerOptions {

    private LatLng position;
    private boolean draggable;

    public MarkerOptions position(LatLng position) {
        // Null is accepted here; the library rejects a null position with
        // IllegalArgumentException.
        this.position = position;
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        this.draggable = draggable;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    public boolean isDraggable() {
        return draggable;
    }
}
