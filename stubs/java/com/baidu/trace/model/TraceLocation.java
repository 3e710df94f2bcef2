// Stand-in for the Baidu Trace SDK (com.baidu.trace.model.TraceLocation): a real-time location answer.
package com.baidu.trace.model;

public class TraceLocation extends BaseResponse {
    private final double latitude;
    private final double longitude;

    public TraceLocation(int status, String message, double latitude, double longitude) {
        super(status, message);
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
