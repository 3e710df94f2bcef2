package com.quasalix.driver.ui.order

import android.text.TextUtils
import com.baidu.mapapi.map.MapView
import com.baidu.mapapi.model.LatLng
import com.quasalix.core.utils.ResultCallBack
import com.quasalix.driver.HsbApplication
import com.quasalix.driver.R

class MapPostRunnable(val activity:TaskActivity) : Runnable{
	override fun run() {
		if (!activity.isDestroyed) {
			// Skips a new location request while one is in flight; the answer clears the flag.
			if (!activity.isLocationing) {
				activity.isLocationing = true
				HsbApplication.instance.trackManager.getCurrentLocation(object : ResultCallBack<LatLng>() {
					override fun call(msg: String?, result: LatLng?) {
						activity.isLocationing = false
						if (TextUtils.isEmpty(msg) && result != null) {
							activity.currentLocation = result
							activity.displayLocation()
							// Distance refreshers run only after a valid location arrives.
							if (activity.refreshAddressDistanceRun != null) {
								for (item in activity.refreshAddressDistanceRun) {
									item.run()
								}
							}
						}
					}
				})
			}
			// Runs every tick, whether or not a location request was started.
			activity.checkCancel()
			// Repeat every 5 seconds while the activity is alive
			activity.findViewById<MapView>(R.id.bmapView).postDelayed(this, 5000)
		}
	}
}
