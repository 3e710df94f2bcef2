// Stand-in for the Baidu Trace SDK (com.baidu.trace.api.entity.OnEntityListener): entity query answers.
package com.baidu.trace.api.entity;

import com.baidu.trace.model.TraceLocation;

public abstract class OnEntityListener {
    public void onReceiveLocation(TraceLocation location) {
    }
}
