/*
 * A Robolectric test of PosterDialog: after sign-in, the main screen shows the server's poster,
 * and clicking a poster opens WebViewActivity with the page in its url extra. Image posters react
 * to a click on the image and text posters (type 2) to their OK button. A page under the app's API
 * host, built from the target id, carries the account's authorization as token, while a targetUrl
 * on another host gets none.
 */
package com.torravex.ui.common

import android.view.View
import android.widget.TextView
import com.quasalix.core.ui.webView.WebViewActivity
import com.quasalix.driver.AppConfig
import com.quasalix.driver.JobTest
import com.quasalix.driver.R
import com.quasalix.driver.model.PosterEntity
import com.quasalix.driver.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import start.Device

class PosterDialogTest : JobTest() {
    @Test
    fun posterShowsOnResumeAndOpensItsPageWithTheTokenOnlyOnTheAppsOwnHost() {
        signIn()
        val main = Device.launch(MainActivity::class.java)
        assertTrue(Device.until { ShadowDialog.getShownDialogs().any { it is PosterDialog && it.isShowing } })
        val poster = ShadowDialog.getShownDialogs().first { it is PosterDialog }
        assertEquals("推荐司机得奖励", poster.findViewById<TextView>(R.id.tvTitle).text.toString())
        assertTrue(poster.findViewById<View>(R.id.flImage).isShown)
        poster.findViewById<View>(R.id.imageView).performClick()
        val page = shadowOf(app).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, page.component!!.className)
        // The page is APIHOST followed by announcement/ and the id 1.
        assertEquals(AppConfig.instance.APIHOST + "announcement/1", page.getStringExtra("url"))
        assertEquals(app.accountManager.authorization, page.getStringExtra("token"))
        // Opening the page dismisses the poster.
        assertFalse(poster.isShowing)

        val text = PosterDialog(main, PosterEntity().apply { type = 2; title = "春节停运通知"; description = "除夕至初三暂停接单"; targetId = "2" })
        text.show()
        // A type 2 poster puts its title and description in text views instead of an image.
        assertEquals(listOf("春节停运通知", "除夕至初三暂停接单"), listOf(R.id.tvTextTitle, R.id.tvTextBody).map { text.findViewById<TextView>(it).text.toString() })
        text.findViewById<View>(R.id.btnOk).performClick()
        val notice = shadowOf(app).nextStartedActivity
        // targetId 2 gives announcement/2 under APIHOST.
        assertEquals(AppConfig.instance.APIHOST + "announcement/2", notice.getStringExtra("url"))
        assertEquals(app.accountManager.authorization, notice.getStringExtra("token"))

        val foreign = PosterDialog(main, PosterEntity().apply { type = 1; targetUrl = "https://example.com/promo" })
        foreign.show()
        foreign.findViewById<View>(R.id.imageView).performClick()
        val outside = shadowOf(app).nextStartedActivity
        // A targetUrl is passed on unchanged.
        assertEquals("https://example.com/promo", outside.getStringExtra("url"))
        assertNull(outside.getStringExtra("token")) // no token for another host
    }
}
