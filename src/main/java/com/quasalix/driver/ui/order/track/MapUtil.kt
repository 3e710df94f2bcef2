package com.quasalix.driver.ui.order.track

import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.map.MapStatusUpdateFactory
import com.baidu.mapapi.map.MapView
import com.baidu.mapapi.map.MarkerOptions
import com.baidu.mapapi.map.PolylineOptions
import com.baidu.mapapi.model.LatLng
import com.baidu.trace.model.SortType
import com.baidu.trace.model.TraceLocation

/**
 * Works on one map view, given by init: centres it and draws recorded tracks on it. The companion
 * turns trace-service points into map points; the trace service answers in bd09ll, the map's own
 * coordinates, so the numbers carry over as they are.
 */
class MapUtil {
    private var baiduMap: BaiduMap? = null

    fun init(view: MapView) {
        baiduMap = view.map
    }

    fun setCenter(latLng: LatLng) {
        val map = baiduMap ?: return
        map.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(latLng, map.mapStatus.zoom))
    }

    /**
     * Draws the points as one line, with the start image at the first point in time and the end
     * image at the last. sortType says how the list is ordered: asc is oldest first.
     */
    fun drawHistoryTrack(points: List<LatLng>, sortType: SortType) {
        val map = baiduMap ?: return
        if (points.isEmpty()) {
            return
        }
        val ordered = if (sortType == SortType.asc) points else points.reversed()
        // A line needs two points; a track of one point gets only its markers.
        if (ordered.size > 1) {
            map.addOverlay(PolylineOptions().points(ordered).width(10).color(0xFF3094FF.toInt()))
        }
        map.addOverlay(MarkerOptions().position(ordered.first()).icon(BitmapUtil.bmStart))
        map.addOverlay(MarkerOptions().position(ordered.last()).icon(BitmapUtil.bmEnd))
    }

    companion object {
        fun convertTrace2Map(traceLatLng: com.baidu.trace.model.LatLng): LatLng {
            return LatLng(traceLatLng.latitude, traceLatLng.longitude)
        }

        fun convertTraceLocation2Map(location: TraceLocation): LatLng {
            return LatLng(location.latitude, location.longitude)
        }
    }
}
