// Stand-in for the Baidu Trace SDK (com.baidu.trace.LBSTraceClient) and its service: while a trace
// is started and gathering, it takes a bd09ll fix from the (stand-in) Baidu LocationClient every
// gather interval and keeps it per service and entity; latest-point, real-time and history queries
// are answered from those points and the current fix. Callbacks come on the main thread.
package com.baidu.trace;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.trace.api.entity.LocRequest;
import com.baidu.trace.api.entity.OnEntityListener;
import com.baidu.trace.api.track.HistoryTrackRequest;
import com.baidu.trace.api.track.HistoryTrackResponse;
import com.baidu.trace.api.track.LatestPointRequest;
import com.baidu.trace.api.track.LatestPointResponse;
import com.baidu.trace.api.track.OnTrackListener;
import com.baidu.trace.api.track.TrackPoint;
import com.baidu.trace.model.LatLng;
import com.baidu.trace.model.OnTraceListener;
import com.baidu.trace.model.ProcessOption;
import com.baidu.trace.model.TraceLocation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LBSTraceClient {
    /** The service's store: gathered points per "serviceId/entityName", oldest first. */
    private static final Map<String, List<TrackPoint>> points = new HashMap<>();

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int gatherInterval = 5;
    private OnTraceListener listener;
    private Trace trace;
    private LocationClient gatherClient;

    public LBSTraceClient(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * packInterval is ignored here; in the Trace SDK it sets how often gathered points are packed
     * and uploaded.
     */
    public void setInterval(int gatherInterval, int packInterval) {
        this.gatherInterval = gatherInterval;
    }

    public void setOnTraceListener(OnTraceListener listener) {
        this.listener = listener;
    }

    public void startTrace(Trace trace, OnTraceListener listener) {
        if (listener != null) {
            this.listener = listener;
        }
        final OnTraceListener target = this.listener;
        final boolean started = this.trace != null;
        if (!started) {
            this.trace = trace;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (target != null) {
                    target.onBindServiceCallback(0, "success");
                    target.onStartTraceCallback(started ? 10006 : 0, started ? "trace already started" : "success");
                }
            }
        });
    }

    public void startGather(OnTraceListener listener) {
        if (listener != null) {
            this.listener = listener;
        }
        final OnTraceListener target = this.listener;
        final int errorNo;
        final String message;
        if (trace == null) {
            errorNo = 12002;
            message = "trace not started";
        } else if (gatherClient != null) {
            errorNo = 12003;
            message = "already gathering";
        } else {
            errorNo = 0;
            message = "success";
            final String key = key(trace.getServiceId(), trace.getEntityName());
            LocationClientOption option = new LocationClientOption();
            option.coorType = "bd09ll";
            option.setOpenGps(true);
            option.scanSpan = Math.max(1, gatherInterval) * 1000;
            gatherClient = new LocationClient(context);
            gatherClient.setLocOption(option);
            gatherClient.registerLocationListener(new BDAbstractLocationListener() {
                @Override
                public void onReceiveLocation(BDLocation location) {
                    if (location.getLocType() != BDLocation.TypeCriteriaException) {
                        if (!points.containsKey(key)) {
                            points.put(key, new ArrayList<TrackPoint>());
                        }
                        points.get(key).add(new TrackPoint(new LatLng(location.getLatitude(), location.getLongitude()),
                                location.getTimeMillis() / 1000, location.getRadius()));
                    }
                }
            });
            gatherClient.start();
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (target != null) {
                    target.onStartGatherCallback(errorNo, message);
                }
            }
        });
    }

    public void stopTrace(Trace trace, OnTraceListener listener) {
        if (listener != null) {
            this.listener = listener;
        }
        final OnTraceListener target = this.listener;
        final boolean started = this.trace != null;
        stopGathering();
        this.trace = null;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (target != null) {
                    target.onStopTraceCallback(started ? 0 : 11004, started ? "success" : "trace not started");
                }
            }
        });
    }

    public void clear() {
        stopGathering();
        trace = null;
        listener = null;
    }

    private void stopGathering() {
        if (gatherClient != null) {
            gatherClient.stop();
            gatherClient = null;
        }
    }

    public void queryLatestPoint(LatestPointRequest request, final OnTrackListener listener) {
        List<TrackPoint> found = select(key(request.getServiceId(), request.getEntityName()), request.getProcessOption(),
                Long.MIN_VALUE, Long.MAX_VALUE);
        final LatestPointResponse response = found.isEmpty()
                ? new LatestPointResponse(3003, "entity has no track point", null)
                : new LatestPointResponse(0, "success", found.get(found.size() - 1));
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onLatestPointCallback(response);
            }
        });
    }

    public void queryRealTimeLoc(LocRequest request, final OnEntityListener listener) {
        LocationClientOption option = new LocationClientOption();
        option.coorType = "bd09ll";
        option.setOpenGps(true);
        LocationClient client = new LocationClient(context);
        client.setLocOption(option);
        client.registerLocationListener(new BDAbstractLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                listener.onReceiveLocation(location.getLocType() == BDLocation.TypeCriteriaException
                        ? new TraceLocation(location.getLocType(), "location failed", 0, 0)
                        : new TraceLocation(0, "success", location.getLatitude(), location.getLongitude()));
            }
        });
        client.start();
    }

    public void queryHistoryTrack(HistoryTrackRequest request, final OnTrackListener listener) {
        // Of the process option only the radius threshold is applied, while the Trace service can
        // also denoise, bind to roads and thin out points when asked.
        List<TrackPoint> found = select(key(request.getServiceId(), request.getEntityName()),
                request.isProcessed() ? request.getProcessOption() : null, request.getStartTime(), request.getEndTime());
        int size = request.getPageSize() > 0 ? request.getPageSize() : 100;
        int from = Math.min(found.size(), (Math.max(1, request.getPageIndex()) - 1) * size);
        final HistoryTrackResponse response = new HistoryTrackResponse(0, "success", found.size(),
                new ArrayList<>(found.subList(from, Math.min(found.size(), from + size))));
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onHistoryTrackCallback(response);
            }
        });
    }

    /** The entity's points gathered between the two times (seconds), within the radius threshold if set. */
    private static List<TrackPoint> select(String key, ProcessOption option, long startTime, long endTime) {
        List<TrackPoint> found = new ArrayList<>();
        if (points.containsKey(key)) {
            for (TrackPoint p : points.get(key)) {
                if (p.getLocTime() >= startTime && p.getLocTime() <= endTime
                        && (option == null || option.getRadiusThreshold() <= 0 || p.getRadius() <= option.getRadiusThreshold())) {
                    found.add(p);
                }
            }
        }
        return found;
    }

    private static String key(long serviceId, String entityName) {
        return serviceId + "/" + entityName;
    }
}
