/*
 * Sends a signed-in app its push broadcasts in order: registration, message, notification received
 * and notification opened. Each one carries the same notification id, message and JSON extra. Only
 * the opened notification may bring a screen forward. That screen must be the messages screen, and
 * its intent must carry the extra and the id unchanged.
 */
package com.quasalix.driver.ThirdParty

import android.content.Intent
import cn.jpush.android.api.JPushInterface
import com.quasalix.driver.JobTest
import com.quasalix.driver.ui.msg.MsgActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import start.Device

class PushReceiverTest : JobTest() {
    @Test
    fun anOpenedNotificationOpensTheMessagesWithItsExtras() {
        signIn()
        val context = RuntimeEnvironment.getApplication()
        fun push(action: String) = Intent(action).setPackage(context.packageName).putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 7)
                .putExtra(JPushInterface.EXTRA_MESSAGE, "新任务").putExtra(JPushInterface.EXTRA_EXTRA, "{\"targetId\":2}")
        context.sendBroadcast(push(JPushInterface.ACTION_REGISTRATION_ID).putExtra(JPushInterface.EXTRA_REGISTRATION_ID, "0a1b2c"))
        context.sendBroadcast(push(JPushInterface.ACTION_MESSAGE_RECEIVED))
        context.sendBroadcast(push(JPushInterface.ACTION_NOTIFICATION_RECEIVED))
        Device.step()
        // Received pushes alone open nothing, so after a step no activity is in front.
        assertEquals(null, Device.front)
        context.sendBroadcast(push(JPushInterface.ACTION_NOTIFICATION_OPENED))
        assertTrue(Device.until { Device.front is MsgActivity })
        assertEquals("{\"targetId\":2}", Device.front!!.intent.getStringExtra(JPushInterface.EXTRA_EXTRA))
        assertEquals(7, Device.front!!.intent.getIntExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 0))
    }
}
