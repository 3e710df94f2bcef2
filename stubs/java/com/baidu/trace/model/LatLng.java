// Stand-in for the Baidu Trace SDK (com.baidu.trace.model.LatLng): a point in bd09ll.
package com.baidu.trace.model;

public class LatLng {
    public double latitude;
    public double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
