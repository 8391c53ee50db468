package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps' {@code LatLng}: a position in degrees (see
 * {@link com.google.android.gms.maps.MapView}).
 */
public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
