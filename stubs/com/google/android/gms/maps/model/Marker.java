// Stand-in for the Google Maps Marker: a position on the stand-in map, movable when draggable.
package com.google.android.gms.maps.model;

public class Marker {

    private LatLng position;
    /**
     * Fixed at creation; the library Marker can also change it with setDraggable.
     */
    private final boolean draggable;

    /** Made by the stand-in GoogleMap (another package, hence public). */
    public Marker(MarkerOptions options) {
        this.position = options.getPosition();
        this.draggable = options.isDraggable();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public boolean isDraggable() {
        return draggable;
    }
}
