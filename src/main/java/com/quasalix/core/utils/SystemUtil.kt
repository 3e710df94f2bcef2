package com.quasalix.core.utils

import android.app.ActivityManager
import android.content.Context

object SystemUtil {
    fun isServiceRunning(context: Context, serviceName: String): Boolean {
        var ret = false
        // "activity" is the value of Context.ACTIVITY_SERVICE.
        val activityManager = context.getSystemService("activity") as ActivityManager
        val servicesList = activityManager
            .getRunningServices(100)
        val l = servicesList.size

        for (i in 0 until l) {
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
