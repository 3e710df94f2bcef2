package com.quasalix.core.ui

import android.view.View
import com.quasalix.core.ui.widget.DefaultListView
import com.quasalix.core.ui.widget.LoadingLayout.LoadingResult
import com.quasalix.driver.JobTest
import com.quasalix.driver.R
import com.quasalix.driver.ui.order.OrderListFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast
import start.Device

class ListCallBackTest : JobTest() {
    @Test
    fun aFailedReplyShowsTheErrorPanelAndATapRetriesToTheEmptyPanel() {
        Device.launch(CommonActivity::class.java)
        CommonActivity.showFragment(OrderListFragment())
        assertTrue(Device.until { Device.controllers.count { it.get() is CommonActivity } == 2 })
        val list = Device.controllers.last { it.get() is CommonActivity }.get().findViewById<DefaultListView>(R.id.listViewAll)
        val layout = list.loadingLayout
        // Not signed in: the server refuses, the list shows the error panel and the message.
        assertTrue(Device.until { layout.result == LoadingResult.Error })
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast())
        assertEquals(View.VISIBLE, layout.findViewById<View>(R.id.vgFailure).visibility)
        assertEquals(View.GONE, layout.refreshLayout!!.visibility)
        // A new driver has no orders: a tap on the error panel loads again and shows the empty panel.
        signIn("13700137000")
        layout.findViewById<View>(R.id.flLoadContainer).performClick()
        assertTrue(Device.until { layout.result == LoadingResult.None })
        assertEquals(View.VISIBLE, layout.findViewById<View>(R.id.vgNone).visibility)
        assertEquals(View.GONE, layout.findViewById<View>(R.id.vgFailure).visibility)
    }
}
