/*
 * Takes order 5 through its statuses on the server while a track is recorded, then opens its
 * detail screen. It checks the pay-code panel, the drawn route, the expand toggle and the call
 * buttons. At the end the order is paid on the server, and the screen must hide the pay code.
 */
package com.quasalix.driver.ui.order

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.map.MapView
import com.baidu.mapapi.map.Polyline
import com.quasalix.core.utils.CallBack
import com.quasalix.driver.JobTest
import com.quasalix.driver.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import start.Device

class OrderDetailActivityTest : JobTest() {
    /**
     * Sets an order's status and waits for the reply. The "no reply" value marks that no callback
     * has come yet, so a null message, the success case, can be told apart from silence.
     */
    private fun update(orderId: Int, status: Int) {
        var error: String? = "no reply"
        app.orderManager.updateOrderStatus(orderId, status, object : CallBack {
            override fun call(msg: String?) { error = msg }
        })
        assertTrue(Device.until { error != "no reply" })
        assertNull(error)
    }

    @Test
    fun anUnpaidOnlineOrderShowsItsPayCodeUntilPaidWithTheRouteDriven() {
        signIn()
        app.trackManager.startTrack("1")
        for (status in listOf(20, 30, 40)) update(5, status) // an online-payment order, delivered below
        // Two moves, each followed by 6000 of steps, give the track its points before the order
        // reaches status 50.
        moveTo(23.125, 113.300)
        Device.step(6000)
        moveTo(23.130, 113.320)
        Device.step(6000)
        update(5, 50)

        val intent = Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity::class.java).putExtra(OrderDetailActivity.orderIdKey, 5)
        val detail = Device.launch(OrderDetailActivity::class.java, intent)
        fun text(id: Int) = detail.findViewById<TextView>(id).text.toString()
        assertTrue(Device.until { text(R.id.tvNum) == "订单号：WL201806050185" })
        assertEquals("订单未支付", text(R.id.tvPayStatus))
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.llOnlinePay).visibility)
        // The pay code must be an image with a bitmap behind it.
        assertNotNull((detail.findViewById<ImageView>(R.id.ivOnlinePayCode).drawable as BitmapDrawable).bitmap)
        val map = detail.findViewById<MapView>(R.id.bmapView).map
        // The map's overlays are read from BaiduMap's private field, so the test can see whether a
        // polyline has been added.
        val overlays = BaiduMap::class.java.getDeclaredField("overlays").apply { isAccessible = true }.get(map) as List<*>
        assertTrue(Device.until { overlays.any { it is Polyline } })

        detail.findViewById<View>(R.id.btnExpand).performClick()
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.llDetail).visibility)
        assertEquals("收起详情", text(R.id.tvExpand))
        detail.findViewById<View>(R.id.btnExpand).performClick()
        assertEquals(View.GONE, detail.findViewById<View>(R.id.llDetail).visibility)
        detail.findViewById<View>(R.id.btnCallGhb).performClick()
        assertEquals("tel:02000000000", shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.data.toString())
        // The second address row's call button opens a dialog listing that contact, and the item
        // holding the name and number is clicked.
        detail.findViewById<ViewGroup>(R.id.llAddressList).getChildAt(1).findViewById<View>(R.id.btnCall).performClick()
        ShadowDialog.getLatestDialog().click("陈女士 13700000005")
        assertEquals("tel:13700000005", shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.data.toString())

        // The open screen picks up the payment made on the server, hides the pay code and shows
        // the payment method.
        server.payOrder(5)
        assertTrue(Device.until { detail.findViewById<View>(R.id.llOnlinePay).visibility == View.GONE })
        assertEquals("使用微信支付", text(R.id.tvPayStatus))
    }
}
