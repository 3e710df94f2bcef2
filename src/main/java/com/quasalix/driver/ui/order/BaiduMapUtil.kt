package com.quasalix.driver.ui.order

import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.map.MapStatusUpdateFactory
import com.baidu.mapapi.model.LatLng

/**
 * Distances between map points and framing the map around two of them.
 */
object BaiduMapUtil {
    private const val EARTH_RADIUS = 6378137.0

    /**
     * Straight-line distance in metres over the earth's surface (haversine).
     */
    fun getDistance(start: LatLng, end: LatLng): Double {
        val lat1 = Math.toRadians(start.latitude)
        val lat2 = Math.toRadians(end.latitude)
        val dLat = lat2 - lat1
        val dLng = Math.toRadians(end.longitude - start.longitude)
        val a = Math.pow(Math.sin(dLat / 2), 2.0) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2.0)
        return 2 * EARTH_RADIUS * Math.asin(Math.sqrt(a))
    }

    /**
     * Centres the map between the two points at the zoom level that shows both: each level up
     * halves the span shown, and level 13 spans about 5 km.
     */
    fun setLevel(baiduMap: BaiduMap, first: LatLng, second: LatLng) {
        val center = LatLng((first.latitude + second.latitude) / 2, (first.longitude + second.longitude) / 2)
        val level = Math.log(40000000.0 / Math.max(getDistance(first, second), 1.0)) / Math.log(2.0)
        baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(center, level.toFloat()))
    }
}
