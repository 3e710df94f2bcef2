/*
 * Checks that a new-order message is shown unread in the message list and that tapping it opens
 * its order and stores it as read. The test assigns order 2 on the server and opens messages from
 * the main screen. It then walks up from the title to the list row to tap it, and finally asks
 * msgManager for the user messages to see the read flag.
 */
package com.quasalix.driver.ui.msg

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.quasalix.core.utils.ResultCallBack
import com.quasalix.driver.JobTest
import com.quasalix.driver.R
import com.quasalix.driver.model.MsgEntity
import com.quasalix.driver.ui.main.MainActivity
import com.quasalix.driver.ui.order.TaskActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import start.Device

class MsgUserListFragmentTest : JobTest() {
    @Test
    fun aTappedOrderMessageIsReadAndOpensItsOrder() {
        signIn()
        val main = Device.launch(MainActivity::class.java)
        Device.step(1000)
        server.assignOrder("13800138000", 2)
        main.findViewById<View>(R.id.btnPush).performClick()
        // title() searches the whole window of the screen in front for a tvTitle with this text.
        assertTrue(Device.until { Device.front is MsgActivity && title("新任务") != null })
        val unread = title("新任务")!!
        assertEquals(0xFF3094FF.toInt(), unread.currentTextColor)
        var row: View = unread
        // Climbs to the view whose parent is the RecyclerView, which is the row that takes the
        // tap.
        while (row.parent !is RecyclerView) row = row.parent as View
        row.performClick()
        assertTrue(Device.until { Device.front is TaskActivity })
        assertEquals(2, (Device.front as TaskActivity).orderId)
        var read = false
        // Reads the first page of ten user messages and checks that the message for order 2 is now
        // read.
        app.msgManager.getList(0, 10, MsgEntity.USER, object : ResultCallBack<List<MsgEntity>>() {
            override fun call(msg: String?, result: List<MsgEntity>?) { read = result!!.first { it.targetId == 2 }.isRead }
        })
        assertTrue(Device.until { read })
    }

    private fun title(text: String): TextView? {
        fun find(v: View): TextView? = when {
            v is TextView && v.id == R.id.tvTitle && v.text.toString() == text -> v
            v is ViewGroup -> (0 until v.childCount).asSequence().mapNotNull { find(v.getChildAt(it)) }.firstOrNull()
            else -> null
        }
        return find(Device.front!!.window.decorView)
    }
}
