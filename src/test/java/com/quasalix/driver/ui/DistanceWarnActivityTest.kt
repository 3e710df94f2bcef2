/*
 * Drives the distance warning screen by entering a target on the map centre's longitude, 0.001
 * degrees of latitude north of it. The test tries two distances and reads the button colour each
 * time. It also checks that an empty distance field keeps the last target, and that a destroyed
 * screen no longer follows new location fixes.
 */
package com.quasalix.driver.ui

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.location.Location
import android.location.LocationManager
import android.widget.Button
import android.widget.EditText
import com.baidu.mapapi.map.MapView
import com.quasalix.driver.JobTest
import com.quasalix.driver.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import start.Device

class DistanceWarnActivityTest : JobTest() {

    @Test
    fun warnsWhileTheDeviceIsNearerThanTheDistance() {
        val warn = Device.launch(DistanceWarnActivity::class.java)
        Device.step(1500)
        val map = warn.findViewById<MapView>(R.id.bmapView).map
        val here = map.mapStatus.target
        val button = warn.findViewById<Button>(R.id.btnOk)
        // Fills the three fields, submits them, steps 1500 ms so the screen can recompute, and
        // returns the button's solid colour. The cast fails if the background is not a
        // ColorDrawable.
        fun target(latitude: Double, distance: Int): Int {
            warn.findViewById<EditText>(R.id.etLatitude).setText(latitude.toString())
            warn.findViewById<EditText>(R.id.etLongitude).setText(here.longitude.toString())
            warn.findViewById<EditText>(R.id.etDistance).setText(distance.toString())
            button.performClick()
            Device.step(1500)
            return (button.background as ColorDrawable).color
        }
        // 0.001 degrees of latitude is about 111 m. A 200 m distance therefore puts the device
        // inside it (red), and 100 m leaves it outside (gray).
        assertEquals(Color.RED, target(here.latitude + 0.001, 200))
        assertEquals(Color.GRAY, target(here.latitude + 0.001, 100))
        assertTrue(map.isMyLocationEnabled) // the device's own marker shows
        warn.findViewById<EditText>(R.id.etDistance).setText("")
        button.performClick() // an empty field: the last target stays
        assertEquals(100, warn.distance)

        // After the screen is destroyed, a fix at a different spot must leave the map centre where
        // it was, to within 1e-9 degrees.
        Device.controllers.last().pause().stop().destroy() // left: the location stops
        val moved = Location(LocationManager.GPS_PROVIDER).apply { latitude = 23.2; longitude = 113.3; time = System.currentTimeMillis() }
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).simulateLocation(moved)
        Device.step(3000)
        assertEquals(here.latitude, map.mapStatus.target.latitude, 1e-9)
    }
}
