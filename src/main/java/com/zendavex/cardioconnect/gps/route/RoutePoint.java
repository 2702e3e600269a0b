package com.zendavex.cardioconnect.gps.route;

/**
 * Holds the two strings parseRoutePoint builds, which always have the same point count.
 */
public class RoutePoint {
    private String LatLongArray;

    private String altitudArray;

    public String getLatLongArray() {
        return LatLongArray;
    }

    public void setLatLongArray(String latLongArray) {
        LatLongArray = latLongArray;
    }

    public String getAltitudArray() {
        return altitudArray;
    }

    public void setAltitudArray(String altitudArray) {
        this.altitudArray = altitudArray;
    }
}
