package com.quasalix.driver.ui.order

import android.view.View
import com.quasalix.core.ui.CommonActivity
import com.quasalix.core.ui.widget.DefaultListView
import com.quasalix.driver.JobTest
import com.quasalix.driver.R
import com.quasalix.driver.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import start.Device

class OrderListFragmentTest : JobTest() {
    @Test
    fun historyListsAllAndPendingOrdersAndOpensEachByItsStatus() {
        signIn()
        take(1)
        val main = Device.launch(MainActivity::class.java)
        assertTrue(Device.until { main.findViewById<View>(R.id.btnChu).isShown })
        main.findViewById<View>(R.id.btnOrder).performClick()
        assertTrue(Device.until { Device.front is CommonActivity })
        val host = Device.front!!
        val all = host.findViewById<DefaultListView>(R.id.listViewAll).getRvList()
        val pending = host.findViewById<DefaultListView>(R.id.listViewing).getRvList()
        assertTrue(Device.until { all.rows().count { it.contains("行程预计") } == 4 && pending.rows().count { it.contains("行程预计") } == 1 })
        val rows = all.rows()
        assertTrue(rows.toString(), rows[0].contains("任务中") && rows[1].contains("已取消") && rows[2].contains("订单已完成"))
        assertTrue(pending.rows()[0].contains("越秀区解放北路站前广场"))
        assertEquals(View.VISIBLE, host.findViewById<View>(R.id.ivPoint).visibility)

        val app = shadowOf(RuntimeEnvironment.getApplication())
        all.getChildAt(0).performClick()
        var started = app.nextStartedActivity
        assertEquals(TaskActivity::class.java.name, started.component!!.className)
        assertEquals(1, started.getIntExtra(TaskActivity.orderIdKey, 0))
        all.getChildAt(1).performClick() // cancelled: nothing opens
        assertNull(app.nextStartedActivity)
        all.getChildAt(2).performClick()
        started = app.nextStartedActivity
        assertEquals(OrderDetailActivity::class.java.name, started.component!!.className)
        assertEquals(7, started.getIntExtra(OrderDetailActivity.orderIdKey, 0))
    }
}
