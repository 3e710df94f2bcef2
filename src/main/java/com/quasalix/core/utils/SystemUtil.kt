/*
 * Reports whether a service whose class name equals the given name is in the activity manager's
 * list of running services.
 */
package com.quasalix.core.utils

import android.app.ActivityManager
import android.content.Context

object SystemUtil {
    fun isServiceRunning(context: Context, serviceName: String): Boolean {
        var ret = false
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // At most 100 services are returned, so a matching service beyond that is not found.
        val servicesList = activityManager
            .getRunningServices(100)
        val serviceCount = servicesList.size

        for (i in 0 until serviceCount) {
            if (servicesList[i].service
                    .className == serviceName
            ) {
                ret = true
                break
            }
        }

        return ret
    }
}
