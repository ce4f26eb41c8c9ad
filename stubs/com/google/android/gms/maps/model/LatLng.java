// Stand-in for Google Maps, whose renderer needs the Google Play services app: a point in degrees.
package com.google.android.gms.maps.model;

public class LatLng {
    public final double latitude, longitude;

    public LatLng(double latitude, double longitude) {
        // Unlike the real LatLng, there is no latitude clamp or longitude wrap.
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return latitude + ", " + longitude;
    }
}
