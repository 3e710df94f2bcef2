package com.quasalix.driver.ui

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.widget.Button
import android.widget.EditText
import com.baidu.mapapi.map.MapView
import com.quasalix.driver.JobTest
import com.quasalix.driver.R
import org.junit.Assert.assertEquals
import org.junit.Test
import start.Device

class DistanceWarnActivityTest : JobTest() {

    @Test
    fun warnsWhileTheDeviceIsNearerThanTheDistance() {
        val warn = Device.launch(DistanceWarnActivity::class.java)
        Device.step(1500)
        val here = warn.findViewById<MapView>(R.id.bmapView).map.mapStatus.target
        val button = warn.findViewById<Button>(R.id.btnOk)
        fun target(latitude: Double, distance: Int): Int {
            warn.findViewById<EditText>(R.id.etLatitude).setText(latitude.toString())
            warn.findViewById<EditText>(R.id.etLongitude).setText(here.longitude.toString())
            warn.findViewById<EditText>(R.id.etDistance).setText(distance.toString())
            button.performClick()
            Device.step(1500)
            return (button.background as ColorDrawable).color
        }
        assertEquals(Color.RED, target(here.latitude + 0.001, 200))
        assertEquals(Color.GRAY, target(here.latitude + 0.001, 100))
    }
}
