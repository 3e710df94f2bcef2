package com.quasalix.driver.ui.order.track

import android.app.ActivityManager
import android.content.Context
import android.os.Process

/**
 * Small helpers for the track code: telling an empty fix from a real one, and naming the process
 * the code runs in.
 */
object CommonUtil {

    /**
     * A point with both coordinates at 0 is what the location and trace services give when they
     * have no fix.
     */
    fun isZeroPoint(latitude: Double, longitude: Double): Boolean {
        return Math.abs(latitude) < 1e-6 && Math.abs(longitude) < 1e-6
    }

    /**
     * The name of this process, such as "com.quasalix.driver" or "com.quasalix.driver:remote";
     * null when the system does not list it.
     */
    fun getCurProcessName(context: Context): String? {
        val pid = Process.myPid()
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        return activityManager.runningAppProcesses?.firstOrNull { it.pid == pid }?.processName
    }
}
