/*
 * A Robolectric test of the current-task list: orders are taken through the app's order manager,
 * work is started on the main screen, and the task button's count leads to the list, whose rows,
 * row click and reload after a failed load are checked. take waits for the manager's callback and
 * asserts that it reported no error; rows reads the texts of the rows the list has attached. The
 * server held by JobTest keeps the taken orders until server.reset.
 */
package com.quasalix.driver.ui.order

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.quasalix.core.ui.CommonActivity
import com.quasalix.core.ui.widget.DefaultListView
import com.quasalix.core.ui.widget.LoadingLayout
import com.quasalix.core.utils.CallBack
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

/** The driver takes orderId through the app's order manager. */
fun JobTest.take(orderId: Int) {
    // The sentinel tells "no callback yet" apart from a callback with a null message, which means
    // success.
    var error: String? = "no reply"
    app.orderManager.updateOrderStatus(orderId, 20, object : CallBack {
        override fun call(msg: String?) { error = msg }
    })
    assertTrue(Device.until { error != "no reply" })
    // A non-null message fails here and shows the error text.
    assertNull(error)
}

/** The rows that a list shows, as text. */
fun RecyclerView.rows() = (0 until childCount).map { Device.texts(getChildAt(it)).joinToString(" ") }

class TaskListFragmentTest : JobTest() {
    @Test
    fun currentTasksListTheOrdersInHandAndLoadAgainAfterAFailure() {
        signIn()
        take(1)
        take(4)
        val main = Device.launch(MainActivity::class.java)
        assertTrue(Device.until { main.findViewById<View>(R.id.btnChu).isShown })
        main.findViewById<View>(R.id.btnChu).performClick() // start work
        val btnTask = main.findViewById<TextView>(R.id.btnTask)
        // Two taken orders show as a count of 2 on the task button.
        assertTrue(Device.until { btnTask.isShown && btnTask.text.toString() == "2单" })

        btnTask.performClick()
        assertTrue(Device.until { Device.front is CommonActivity })
        val list = Device.front!!.findViewById<DefaultListView>(R.id.listView)
        val rv = list.getRvList()
        assertTrue(Device.until { rv.adapter!!.itemCount == 2 && rv.childCount > 0 })
        assertEquals(rv.width, rv.getChildAt(0).width) // a row spans its list
        val first = rv.rows()[0]
        assertTrue(first, first.contains("越秀区解放北路站前广场") && first.contains("行程预计"))
        rv.scrollToPosition(1)
        // One step lets the scroll lay out the second row before its holder is looked up.
        Device.step()
        val row = rv.findViewHolderForAdapterPosition(1)!!.itemView
        val last = Device.texts(row).joinToString(" ")
        assertTrue(last, last.contains("120条") && last.contains("当前任务2单"))
        row.findViewById<View>(R.id.cvContent).performClick()
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(TaskActivity::class.java.name, started.component!!.className)
        // The second row is order 4, the order taken last.
        assertEquals(4, started.getIntExtra(TaskActivity.orderIdKey, 0))

        server.reset() // the sign-in runs out, so the next load (a pull to refresh) fails
        list.getLoadingLayout().onLoad()
        assertTrue(Device.until { list.getLoadingLayout().result == LoadingLayout.LoadingResult.Error })
        signIn()
        // After the reset only order 4 is taken again, so the retried load below shows exactly one
        // row.
        take(4)
        list.getLoadingLayout().findViewById<View>(com.quasalix.core.R.id.flLoadContainer).performClick() // retry
        assertTrue(Device.until { list.getLoadingLayout().result == LoadingLayout.LoadingResult.Success })
        assertEquals(1, list.getRvList().adapter!!.itemCount)
    }
}
