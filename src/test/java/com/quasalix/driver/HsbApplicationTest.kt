/*
 * Checks that signing out ends the whole session. The test signs in, starts a track and sends a
 * screen-off broadcast so the track receiver takes its wake lock, then signs out. Afterwards the
 * app must report no login, no TrackReceiver may stay registered, the latest wake lock must be
 * released, and the server must answer the old token with 401.
 */
package com.quasalix.driver

import android.content.Intent
import com.quasalix.driver.ui.order.track.TrackReceiver
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPowerManager
import start.Device
import java.net.HttpURLConnection
import java.net.URL

class HsbApplicationTest : JobTest() {
    @Test
    fun signOutEndsTheSessionOnTheServer() {
        signIn()
        val token = app.accountManager.authorization
        // Waiting for 200 first means the later 401 can only come from the sign-out, not from a
        // token that never worked.
        assertTrue(Device.until { status(token) == 200 })
        app.trackManager.startTrack("1")
        assertTrue(Device.until { app.trackManager.isTraceStarted })
        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_OFF)) // the track receiver takes its wake lock
        Device.step()
        app.signOut()
        assertFalse(app.isLogin)
        assertTrue(shadowOf(app).registeredReceivers.none { it.broadcastReceiver is TrackReceiver })
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld)
        assertTrue(Device.until { status(token) == 401 })
    }

    /**
     * Calls the driver index on the local port with only the Authorization header set and returns
     * just the status code.
     */
    private fun status(token: String): Int {
        val connection = URL("http://localhost:${Device.PORT}/index/driver").openConnection() as HttpURLConnection
        connection.setRequestProperty("Authorization", token)
        return connection.responseCode.also { connection.disconnect() }
    }
}
