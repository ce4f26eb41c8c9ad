// Stand-in for Google Maps, whose renderer needs the Google Play services app: the map is a plain
// text view that lists each marker's title and position, and where the camera points.
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class GoogleMap {
    private final TextView view;
    private final StringBuilder markers = new StringBuilder();
    private LatLng camera;

    GoogleMap(TextView view) {
        this.view = view;
    }

    /**
     * Returns nothing, unlike the real addMarker, which returns the new Marker.
     */
    public void addMarker(MarkerOptions options) {
        markers.append("Marker: ").append(options.getTitle()).append(" at ")
                .append(options.getPosition()).append('\n');
        show();
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.target;
        show();
    }

    private void show() {
        view.setText(markers + (camera == null ? "" : "Camera at " + camera));
    }
}
