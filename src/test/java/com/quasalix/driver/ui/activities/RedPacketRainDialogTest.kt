/*
 * Plays the red packet rain dialog by hand. For up to 100 frames it draws the rain view onto an
 * offscreen bitmap, steps 100 ms, and taps a 20-pixel grid over the view, stopping as soon as the
 * result panel shows. A win must show 10.0 as the amount along with the coupon toast. A click on
 * the panel must then call the success listener and close the dialog.
 */
package com.quasalix.driver.ui.activities

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.quasalix.driver.JobTest
import com.quasalix.driver.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowToast
import start.Device

class RedPacketRainDialogTest : JobTest() {

    @Test
    fun aTappedPacketWinsAndThePanelReportsSuccess() {
        val dialog = RedPacketRainDialog(Robolectric.setupActivity(Activity::class.java))
        var won = false
        dialog.setOnLotterySuccessListener { won = true }
        dialog.show()
        Device.step()
        val rain = dialog.findViewById<RedPacketRainView>(R.id.rvRedPacketRain)
        val panel = dialog.findViewById<View>(R.id.rlRedPacket)
        // draw needs a canvas as large as the view, and a bitmap-backed one serves because nothing
        // is put on screen.
        val canvas = Canvas(Bitmap.createBitmap(rain.width, rain.height, Bitmap.Config.ARGB_8888))
        // The packets fall as frames pass; the player taps all over the view between frames.
        for (frame in 0 until 100) {
            if (panel.visibility == View.VISIBLE) break
            rain.draw(canvas)
            Device.step(100)
            for (x in 0 until rain.width step 20) for (y in 0 until rain.height step 20) {
                // This check also stops the grid mid-frame, so no taps land after the win.
                if (panel.visibility == View.VISIBLE) break
                val t = SystemClock.uptimeMillis()
                // Each tap is a lone ACTION_DOWN with a fresh time and no matching UP, so the view
                // must react to the press itself.
                rain.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x.toFloat(), y.toFloat(), 0))
            }
        }
        assertEquals(View.VISIBLE, panel.visibility)
        assertEquals("10.0", dialog.findViewById<TextView>(R.id.tvMoney).text.toString())
        assertEquals("系统会在30分钟内自动给您派送优惠券!", ShadowToast.getTextOfLatestToast())
        panel.performClick()
        assertTrue(won)
        assertFalse(dialog.isShowing)
    }
}
