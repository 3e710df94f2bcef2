/*
 * Checks how the app reacts to what the server sends. When the session has ended, the driver is
 * signed out to the sign-in screen with the number kept, and this must hold on two rounds in a
 * row. A pushed server message is spoken. An assigned order opens its task screen and is
 * announced, and its cancellation is announced as well.
 */
package com.quasalix.driver.ui.common

import android.speech.tts.TextToSpeech
import android.widget.EditText
import com.quasalix.driver.JobTest
import com.quasalix.driver.R
import com.quasalix.driver.ui.account.LoginActivity
import com.quasalix.driver.ui.main.MainActivity
import com.quasalix.driver.ui.order.TaskActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowTextToSpeech
import start.Device

class OnHttpListenerTest : JobTest() {
    @Test
    fun anExpiredSessionSignsOutAndOpensSignInEachTime() {
        repeat(2) {
            signIn()
            Device.launch(MainActivity::class.java)
            Device.step(1000)
            // Resetting returns the server to its seed state, in which the session just made no
            // longer holds. The main screen's next request therefore meets an expired session.
            server.reset()
            assertTrue(Device.until { Device.front is LoginActivity })
            assertFalse(app.isLogin)
            assertEquals("13800138000", Device.front!!.findViewById<EditText>(R.id.etMobile).text.toString())
        }
    }

    @Test
    fun serverMessagesAreSpokenAndANewOrderOpensItsTask() {
        signIn()
        Device.launch(MainActivity::class.java)
        Device.step(1000)
        server.notifyDriver("13800138000", "请注意安全驾驶")
        Device.step(6000)
        assertTrue(Device.until { spoken() == "请注意安全驾驶" })
        server.assignOrder("13800138000", 1)
        Device.step(6000)
        assertTrue(Device.until { Device.front is TaskActivity })
        // The task screen must be for order 1, the order just assigned.
        assertEquals(1, (Device.front as TaskActivity).orderId)
        assertTrue(Device.until { spoken() == "您接到一个新的任务" })
        server.cancelOrder(1)
        Device.step(6000)
        assertTrue(Device.until { spoken() == "您当前的任务已被叫车方取消" })
    }

    /** What the phone said last; Robolectric's engine comes up only when told, as a phone's does by itself. */
    private fun spoken(): String? {
        // With no engine created yet, nothing has been said, so the result is null.
        val tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance() ?: return null)
        // Until some text is recorded, every poll reports the engine ready. Once text is recorded
        // the call is skipped.
        if (tts.lastSpokenText == null) tts.onInitListener.onInit(TextToSpeech.SUCCESS)
        return tts.lastSpokenText
    }
}
