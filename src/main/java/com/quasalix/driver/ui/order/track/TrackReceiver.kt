package com.quasalix.driver.ui.order.track

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.PowerManager

/**
 * Keeps the CPU running while the screen is off, so that track points go on being gathered and
 * sent: the wake lock is taken when the screen goes off and let go once it is back on.
 */
class TrackReceiver(private val wakeLock: PowerManager.WakeLock) : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            Intent.ACTION_SCREEN_OFF -> if (!wakeLock.isHeld) wakeLock.acquire()
            Intent.ACTION_SCREEN_ON, Intent.ACTION_USER_PRESENT -> if (wakeLock.isHeld) wakeLock.release()
        }
    }
}
