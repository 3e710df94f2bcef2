// Stand-in for the Baidu Location SDK (com.baidu.location.BDLocation): one fix, in the coordinate
// type the client asked for. A failed fix has locType TypeCriteriaException and the SDK's
// 4.9E-324 coordinates.
package com.baidu.location;

public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;
    public static final int TypeNetWorkLocation = 161;

    private final int locType;
    private final double latitude;
    private final double longitude;
    private final float radius;
    private final long time;

    BDLocation(int locType, double latitude, double longitude, float radius, long time) {
        this.locType = locType;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.time = time;
    }

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** Accuracy in metres. */
    public float getRadius() {
        return radius;
    }

    /** Time of the fix, milliseconds since the epoch. */
    public long getTimeMillis() {
        return time;
    }
}
