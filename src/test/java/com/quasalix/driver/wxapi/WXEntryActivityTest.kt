/*
 * A Robolectric check of the WeChat entry screen, built through a full lifecycle: a get-message
 * request, even a null one, starts WelcomeActivity, and a show-message request shows the extInfo
 * of the WXAppExtendObject it carries as a toast.
 */
package com.quasalix.driver.wxapi

import cn.sharesdk.wechat.utils.WXAppExtendObject
import cn.sharesdk.wechat.utils.WXMediaMessage
import com.quasalix.driver.JobTest
import com.quasalix.driver.ui.WelcomeActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class WXEntryActivityTest : JobTest() {

    @Test
    fun weChatRequestsOpenTheAppOrShowTheMessage() {
        val entry = Robolectric.buildActivity(WXEntryActivity::class.java).setup().get()
        entry.onGetMessageFromWXReq(null)
        assertEquals(WelcomeActivity::class.java.name, shadowOf(entry).nextStartedActivity.component!!.className)
        val message = WXMediaMessage()
        message.mediaObject = WXAppExtendObject().apply { extInfo = "order:1001" }
        entry.onShowMessageFromWXReq(message)
        assertEquals("order:1001", ShadowToast.getTextOfLatestToast())
    }
}
