/*
 * Carries parsed route points as two strings, "lat lng," pairs and comma-separated altitudes,
 * which OnRouteMassDataListener copies into a RouteEntity.
 */
package com.zendavex.cardioconnect.gps.route;

public class RoutePoint {
    private String latLongArray;

    private String altitudArray;

    public String getLatLongArray() {
        return latLongArray;
    }

    public void setLatLongArray(String latLongArray) {
        this.latLongArray = latLongArray;
    }

    public String getAltitudArray() {
        return altitudArray;
    }

    public void setAltitudArray(String altitudArray) {
        this.altitudArray = altitudArray;
    }
}
