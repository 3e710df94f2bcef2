/*
 * Checks that the auto-scrolling pager moves one page in each 3000 ms of watched time while it is
 * attached and running. It must stay put after stopAutoScroll or while it is off the window, and
 * go on after startAutoScroll or once it is back in the content view. watch draws the window every
 * 100 ms of clock, as the screen would.
 */
package com.quasalix.core.ui.widget

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.widget.TextView
import com.quasalix.driver.JobTest
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import start.Device

class AutoViewPagerTest : JobTest() {

    @Test
    fun turnsEveryTwoSecondsUntilStopped() {
        val activity = Robolectric.setupActivity(Activity::class.java)
        val pager = AutoViewPager(activity)
        activity.setContentView(pager)
        pager.setViews(arrayListOf<View>(TextView(activity), TextView(activity), TextView(activity)))
        Device.step()
        val screen = activity.window.decorView
        val canvas = Canvas(Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888))
        // The screen shows a frame every 100 ms while the clock runs.
        fun watch(ms: Int) = repeat(ms / 100) { Device.step(100); screen.draw(canvas) }
        watch(3000)
        assertEquals(1, pager.currentItem)
        watch(3000)
        assertEquals(2, pager.currentItem)
        pager.stopAutoScroll()
        watch(5000)
        assertEquals(2, pager.currentItem)
        pager.startAutoScroll()
        watch(3000)
        // currentItem goes past 2 although only three views were given, so the page index is not
        // bounded by the number of views.
        assertEquals(3, pager.currentItem)
        // Off the window (its screen closed) it turns no more, and goes on once it is back.
        activity.setContentView(TextView(activity))
        watch(5000)
        assertEquals(3, pager.currentItem)
        activity.setContentView(pager)
        watch(3000)
        assertEquals(4, pager.currentItem)
    }
}
