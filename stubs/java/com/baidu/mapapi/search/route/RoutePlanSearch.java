// Stand-in for the Baidu Map SDK (com.baidu.mapapi.search.route.RoutePlanSearch): answers a driving
// search, on the main thread after the call returns, with one route: the straight line between the
// two nodes.
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RoutePlanSearch {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetRoutePlanResultListener listener;

    private RoutePlanSearch() {
    }

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        this.listener = listener;
    }

    public boolean drivingSearch(DrivingRoutePlanOption option) {
        final DrivingRouteResult result = new DrivingRouteResult();
        LatLng from = option.from == null ? null : option.from.getLocation();
        LatLng to = option.to == null ? null : option.to.getLocation();
        if (from == null || to == null) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        } else {
            List<DrivingRouteLine.DrivingStep> steps = new ArrayList<>();
            // This step holds only the two end points, while routes from Baidu's route planning
            // service carry steps whose way points follow the roads.
            steps.add(new DrivingRouteLine.DrivingStep(Arrays.asList(from, to)));
            result.getRouteLines().add(new DrivingRouteLine(new RouteNode(from), new RouteNode(to), steps));
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetDrivingRouteResult(result);
                }
            }
        });
        return true;
    }
}
