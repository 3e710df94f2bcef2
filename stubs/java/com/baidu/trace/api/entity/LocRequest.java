// Stand-in for the Baidu Trace SDK (com.baidu.trace.api.entity.LocRequest): a real-time location query.
package com.baidu.trace.api.entity;

public class LocRequest {
    private final long serviceId;

    public LocRequest(long serviceId) {
        this.serviceId = serviceId;
    }

    public long getServiceId() {
        return serviceId;
    }
}
