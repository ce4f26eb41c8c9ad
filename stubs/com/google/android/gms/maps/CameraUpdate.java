// Stand-in for Google Maps, whose renderer needs the Google Play services app: where to point the
// camera.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public class CameraUpdate {
    final LatLng target;

    CameraUpdate(LatLng target) {
        this.target = target;
    }
}
