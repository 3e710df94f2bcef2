// Stand-in for the Baidu Trace SDK (com.baidu.trace.api.track.HistoryTrackResponse): the number of
// matching points and the points of the requested page, oldest first.
package com.baidu.trace.api.track;

import com.baidu.trace.model.BaseResponse;

import java.util.List;

public class HistoryTrackResponse extends BaseResponse {
    private final int total;
    private final List<TrackPoint> trackPoints;

    public HistoryTrackResponse(int status, String message, int total, List<TrackPoint> trackPoints) {
        super(status, message);
        this.total = total;
        this.trackPoints = trackPoints;
    }

    public int getTotal() {
        return total;
    }

    public List<TrackPoint> getTrackPoints() {
        return trackPoints;
    }
}
