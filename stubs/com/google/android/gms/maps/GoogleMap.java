// Stand-in for the Google Maps GoogleMap: keeps markers, camera target and drag listener; draws
// no map. A touch routed from SupportMapFragment moves the draggable marker.
package com.google.android.gms.maps;

import android.view.MotionEvent;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public static final int MAP_TYPE_HYBRID = 4;

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<Marker>();
    private OnMarkerDragListener dragListener;
    private LatLng cameraTarget;
    private boolean myLocationEnabled;
    private int mapType = 1;

    GoogleMap() {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
        // Only stores the flag, whereas the library throws SecurityException here without location
        // permission.
        myLocationEnabled = enabled;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public void moveCamera(CameraUpdate update) {
        cameraTarget = update.target;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        dragListener = listener;
    }

    /**
     * Moves the most recently added draggable marker to a touched point, given as fractions of
     * the view's width (fx: longitude -180..180) and height (fy: latitude 90..-90), and tells the
     * drag listener: start on DOWN, drag on MOVE, end on UP. Returns false when no marker moved.
     */
    boolean dragTo(float fx, float fy, int action) {
        if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE
                && action != MotionEvent.ACTION_UP) {
            return false;
        }
        Marker marker = null;
        for (int i = markers.size() - 1; i >= 0 && marker == null; i--) {
            if (markers.get(i).isDraggable()) {
                marker = markers.get(i);
            }
        }
        if (marker == null) {
            return false;
        }
        double x = Math.max(0, Math.min(1, fx));
        double y = Math.max(0, Math.min(1, fy));
        // Linear in both axes, unlike the Mercator projection of a real map: fx 0.5 and fy 0.25
        // give latitude 45 and longitude 0.
        marker.setPosition(new LatLng(90 - 180 * y, -180 + 360 * x));
        if (dragListener != null) {
            if (action == MotionEvent.ACTION_DOWN) {
                dragListener.onMarkerDragStart(marker);
            } else if (action == MotionEvent.ACTION_MOVE) {
                dragListener.onMarkerDrag(marker);
            } else {
                dragListener.onMarkerDragEnd(marker);
            }
        }
        return true;
    }
}
