/*
 * Covers the splash screen in two runs. Signed in, its advert becomes clickable and opens a web
 * page for announcement 1 that carries the session token, and the main screen follows. Signed out,
 * it stays in front while the base data is held back, and it moves on to sign-in only after that.
 */
package com.quasalix.driver.ui

import android.view.View
import com.quasalix.core.ui.webView.WebViewActivity
import com.quasalix.driver.JobTest
import com.quasalix.driver.R
import com.quasalix.driver.ui.account.LoginActivity
import com.quasalix.driver.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import start.Device

class WelcomeActivityTest : JobTest() {
    @Test
    fun splashShowsItsAdvertThenOpensTheMainScreen() {
        signIn()
        val splash = Device.launch(WelcomeActivity::class.java)
        val ad = splash.findViewById<View>(R.id.ivSplash)
        // The click listener shows up only after launch, so the test polls for it every 20 ms.
        assertTrue(Device.until(stepMs = 20) { ad.hasOnClickListeners() })
        ad.performClick()
        val web = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, web.component!!.className)
        assertTrue(web.getStringExtra("url")!!.endsWith("announcement/1"))
        assertEquals(app.accountManager.authorization, web.getStringExtra("token"))
        assertTrue(Device.until { Device.front is MainActivity })
    }

    @Test
    fun splashWaitsForTheBaseData() {
        // The server's monitor is held for the whole block, so the checks inside run while the
        // base data is still withheld. Once the block exits, the splash can finish.
        val splash = synchronized(server) {
            // The server holds the base data back while the splash delay passes.
            val splash = Device.launch(WelcomeActivity::class.java)
            Device.step(3000)
            assertSame(splash, Device.front)
            splash
        }
        assertTrue(Device.until { Device.front is LoginActivity })
        assertTrue(splash.isFinishing)
    }
}
