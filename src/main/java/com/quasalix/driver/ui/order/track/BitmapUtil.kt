package com.quasalix.driver.ui.order.track

import com.baidu.mapapi.map.BitmapDescriptor
import com.baidu.mapapi.map.BitmapDescriptorFactory
import com.quasalix.driver.R

/**
 * The marker images MapUtil puts at the two ends of a drawn track. They are made once, by init,
 * which must run before a track is drawn.
 */
object BitmapUtil {
    var bmStart: BitmapDescriptor? = null
    var bmEnd: BitmapDescriptor? = null

    fun init() {
        if (bmStart == null) {
            bmStart = BitmapDescriptorFactory.fromResource(R.mipmap.order_ic_start)
        }
        if (bmEnd == null) {
            bmEnd = BitmapDescriptorFactory.fromResource(R.mipmap.order_ic_end)
        }
    }
}
