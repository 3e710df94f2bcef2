package com.quasalix.driver.ui.order

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.widget.Toast

/**
 * Hands a stop to a map app for driving directions.
 */
object NavigateUtil {

    /**
     * Baidu Map is asked first, since the order's points are in its bd09ll coordinates; otherwise
     * any app that opens a geo: address. With neither installed, the driver is told so.
     */
    fun showNavigate(activity: Activity, longitude: Double, latitude: Double, name: String?) {
        val siteName = Uri.encode(name ?: "")
        val baiduMap = Intent(Intent.ACTION_VIEW, Uri.parse("baidumap://map/direction?destination=latlng:$latitude,$longitude|name:$siteName&coord_type=bd09ll&mode=driving"))
        val geo = Intent(Intent.ACTION_VIEW, Uri.parse("geo:$latitude,$longitude?q=$latitude,$longitude($siteName)"))
        val intent = listOf(baiduMap, geo).firstOrNull { it.resolveActivity(activity.packageManager) != null }
        if (intent != null) {
            activity.startActivity(intent)
        } else {
            Toast.makeText(activity, "未安装地图应用", Toast.LENGTH_SHORT).show()
        }
    }
}
