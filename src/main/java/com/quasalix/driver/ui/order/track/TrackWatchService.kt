package com.quasalix.driver.ui.order.track

import android.app.Service
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.text.TextUtils
import com.quasalix.driver.HsbApplication

/**
 * Watches the location track while the app lives: once a minute, if a driver's track was started
 * (its entity name is kept) but the trace is no longer running, it starts it again. stopTrack
 * clears the name, so a stopped track stays stopped.
 */
class TrackWatchService : Service() {
    private val handler = Handler(Looper.getMainLooper())

    private val watch = object : Runnable {
        override fun run() {
            val trackManager = HsbApplication.instance.trackManager
            val entityName = trackManager.lastTrackEntityName
            if (!TextUtils.isEmpty(entityName) && !trackManager.isTraceStarted) {
                trackManager.startTrack(entityName)
            }
            handler.postDelayed(this, 60 * 1000L)
        }
    }

    override fun onCreate() {
        super.onCreate()
        handler.post(watch)
    }

    // Restarted by the system after it is killed, so the watch goes on.
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        return START_STICKY
    }

    override fun onDestroy() {
        handler.removeCallbacks(watch)
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }
}
