// Stand-in for the Baidu Map SDK (com.baidu.mapapi.search.route.DrivingRouteLine): one driving
// route, its start and end and its steps.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.RouteNode;

import java.util.List;

public class DrivingRouteLine {
    private final RouteNode starting;
    private final RouteNode terminal;
    private final List<DrivingStep> steps;

    DrivingRouteLine(RouteNode starting, RouteNode terminal, List<DrivingStep> steps) {
        this.starting = starting;
        this.terminal = terminal;
        this.steps = steps;
    }

    public RouteNode getStarting() {
        return starting;
    }

    public RouteNode getTerminal() {
        return terminal;
    }

    public List<DrivingStep> getAllStep() {
        return steps;
    }

    public static class DrivingStep {
        private final List<com.baidu.mapapi.model.LatLng> wayPoints;

        DrivingStep(List<com.baidu.mapapi.model.LatLng> wayPoints) {
            this.wayPoints = wayPoints;
        }

        public List<com.baidu.mapapi.model.LatLng> getWayPoints() {
            return wayPoints;
        }
    }
}
