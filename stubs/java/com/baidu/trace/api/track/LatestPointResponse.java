// Stand-in for the Baidu Trace SDK (com.baidu.trace.api.track.LatestPointResponse): an entity's latest point.
package com.baidu.trace.api.track;

import com.baidu.trace.model.BaseResponse;

public class LatestPointResponse extends BaseResponse {
    private final TrackPoint latestPoint;

    public LatestPointResponse(int status, String message, TrackPoint latestPoint) {
        super(status, message);
        this.latestPoint = latestPoint;
    }

    public TrackPoint getLatestPoint() {
        return latestPoint;
    }
}
