/*
 * Fills the account with orders, opens the order screen from the main activity and checks both
 * lists. It covers the first page size, the next page that loads on scrolling, and which screen a
 * row opens for its order's status. The all list and the pending list are read through
 * DefaultListView's RecyclerView.
 */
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
    fun historyPagesAllAndPendingOrdersAndOpensEachByItsStatus() {
        signIn()
        take(1)
        repeat(8) { take(server.placeOrder()) } // 12 orders in all with the seed's 3 done ones, 9 in hand
        val main = Device.launch(MainActivity::class.java)
        assertTrue(Device.until { main.findViewById<View>(R.id.btnChu).isShown })
        main.findViewById<View>(R.id.btnOrder).performClick()
        assertTrue(Device.until { Device.front is CommonActivity })
        val host = Device.front!!
        val all = host.findViewById<DefaultListView>(R.id.listViewAll).getRvList()
        val pending = host.findViewById<DefaultListView>(R.id.listViewing).getRvList()
        // The all list shows a first page of ten plus a footer, making 11 rows. The pending list's
        // nine orders plus the footer make 10.
        assertTrue(Device.until { all.adapter!!.itemCount == 11 && pending.adapter!!.itemCount == 10 }) // a page of 10 + the footer
        assertEquals(View.VISIBLE, host.findViewById<View>(R.id.ivPoint).visibility)
        assertTrue(pending.rows()[0].contains("越秀区解放北路站前广场"))

        val app = shadowOf(RuntimeEnvironment.getApplication())
        // The top row of the all list is order 1, which opens in TaskActivity.
        all.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        var started = app.nextStartedActivity
        assertEquals(TaskActivity::class.java.name, started.component!!.className)
        assertEquals(1, started.getIntExtra(TaskActivity.orderIdKey, 0))

        // Scrolling to the footer at position 10 loads the next page, bringing the list to 12
        // orders plus the footer, 13 rows.
        all.scrollToPosition(10)
        assertTrue(Device.until { all.adapter!!.itemCount == 13 }) // the next page: the two finished orders
        // The helper scrolls and steps first, because a row's holder exists only after the row has
        // been laid out.
        val row = { position: Int -> all.scrollToPosition(position); Device.step(); all.findViewHolderForAdapterPosition(position)!!.itemView }
        assertTrue(Device.texts(row(9)).toString(), Device.texts(row(9)).contains("已取消"))
        // A cancelled order opens nothing, so no intent is queued.
        row(9).performClick() // cancelled: nothing opens
        assertNull(app.nextStartedActivity)
        assertTrue(Device.texts(row(10)).contains("订单已完成"))
        // A finished order opens its detail screen, here for order 7.
        row(10).performClick()
        started = app.nextStartedActivity
        assertEquals(OrderDetailActivity::class.java.name, started.component!!.className)
        assertEquals(7, started.getIntExtra(OrderDetailActivity.orderIdKey, 0))
    }
}
