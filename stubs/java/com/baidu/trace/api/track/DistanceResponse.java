// Stand-in for the Baidu Trace SDK (com.baidu.trace.api.track.DistanceResponse): answer type of a
// distance query (which the app does not make).
package com.baidu.trace.api.track;

import com.baidu.trace.model.BaseResponse;

public class DistanceResponse extends BaseResponse {
    public DistanceResponse(int status, String message) {
        super(status, message);
    }
}
