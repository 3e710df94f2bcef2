/*
 * Exercises the order hall on the main screen's home fragment for drivers in different states. The
 * first test covers a working driver's header, five orders sorted by distance or time in either
 * direction from both sort bars, a sound played once per new order, and a headline that opens an
 * announcement page. The second covers the header for an unregistered and an under-review driver,
 * and a closed bottom advert that stays closed. The third covers a deposit gate in front of start
 * work, then start and stop work switching the buttons.
 */
package com.quasalix.driver.ui.main

import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import com.quasalix.core.ui.CommonActivity
import com.quasalix.core.ui.webView.WebViewActivity
import com.quasalix.core.ui.widget.ConfirmDialog
import com.quasalix.driver.AppConfig
import com.quasalix.driver.JobTest
import com.quasalix.driver.R
import com.quasalix.driver.ui.submit.SubmitActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import start.Device

class HomeFragmentTest : JobTest() {
    /**
     * Launches the main screen and pairs it with the fragment in the home container. The cast
     * fails if that container holds any other type.
     */
    private fun hall(): Pair<MainActivity, HomeFragment> {
        val main = Device.launch(MainActivity::class.java)
        return main to main.supportFragmentManager.findFragmentById(R.id.fragmentHome) as HomeFragment
    }

    /**
     * True only when exactly five orders are listed and their keys, in list order, equal the same
     * keys sorted down (desc) or up. Equal keys pass either way; for example, distances 9, 5, 5,
     * 2, 1 pass for desc=true.
     */
    private fun HomeFragment.sortedBy(desc: Boolean, key: (com.quasalix.driver.model.OrderPushEntity) -> Double) =
        adapter.datas.size == 5 && adapter.datas.map(key).let { it == (if (desc) it.sortedDescending() else it.sorted()) }

    @Test
    fun orderHallShowsTheWorkingDriverSortsEitherWayFromBothBarsAndRingsOncePerNewOrder() {
        signIn()
        val (main, home) = hall()
        assertTrue(Device.until { home.adapter.datas.size == 5 && main.findViewById<View>(R.id.llMeInfo).isShown })
        assertEquals("张师傅", main.findViewById<TextView>(R.id.tvName).text.toString())
        assertEquals("4.5", main.findViewById<TextView>(R.id.tvRating).text.toString())
        assertTrue(home.sortedBy(true) { it.distance.toDouble() }) // by distance, far first

        // The first click on the time button sorts newest first. A second click on the same button
        // flips the order to ascending.
        main.findViewById<RadioButton>(R.id.rbTime).performClick()
        assertTrue(Device.until { home.sortedBy(true) { it.logisticsOrderTime.toDouble() } })
        main.findViewById<RadioButton>(R.id.rbTime).performClick() // again: ascending
        assertTrue(Device.until { home.sortedBy(false) { it.logisticsOrderTime.toDouble() } })
        // The sticky bar's distance button must check the inline rbDistance too, so the two bars
        // stay in step.
        main.findViewById<RadioButton>(R.id.rbDistanceOut).performClick() // the sticky bar
        assertTrue(Device.until { home.sortedBy(true) { it.distance.toDouble() } })
        assertTrue(main.findViewById<RadioButton>(R.id.rbDistance).isChecked)

        val sound = shadowOf(home.soundPool)
        // The orders listed at load play no notice sound.
        assertTrue(sound.getResourcePlaybacks(R.raw.notice).isEmpty())
        val id = server.placeOrder()
        assertTrue(Device.until { home.adapter.datas.any { it.id == id } })
        // Exactly one playback after a load that brought the order and a later load that still
        // lists it means the sound is played only when an order first appears.
        Device.step(6000) // one more reload: the order is no longer new
        assertEquals(1, sound.getResourcePlaybacks(R.raw.notice).size)

        val headline = main.findViewById<TextView>(R.id.tvHeadline)
        assertTrue(Device.until { headline.isShown })
        headline.performClick()
        val page = shadowOf(app).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, page.component!!.className)
        // The headline may show announcement 1 or 2, so the regex accepts either id after the API
        // host.
        assertTrue(page.getStringExtra("url")!!.matches(Regex("${AppConfig.instance.APIHOST}announcement/[12]")))
        assertEquals(app.accountManager.authorization, page.getStringExtra("token"))
    }

    @Test
    fun headerFollowsTheDriverStatusAndTheClosedBottomAdvertStaysClosed() {
        signIn("13700137000") // a new driver: must register
        val (main, home) = hall()
        val advert = main.findViewById<View>(R.id.flBottomAdv)
        // The register prompt and the loaded driver entity are both awaited, since the resume
        // below reloads the advert from that driver.
        assertTrue(Device.until { main.findViewById<View>(R.id.llRegist).isShown && home.driverEntity != null })
        Device.controllers.last().pause().resume() // the advert follows the driver of the previous load
        assertTrue(Device.until { advert.isShown })
        main.findViewById<View>(R.id.ivBottomClose).performClick()
        // Closing hides the advert at once; the check after the next sign-in shows that it stays
        // hidden.
        assertFalse(advert.isShown)
        main.findViewById<View>(R.id.btnRegist).performClick()
        // The register button must open the submit screen.
        assertEquals(SubmitActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)

        signIn("13900139000") // under review
        Device.controllers.last().pause().resume()
        assertTrue(Device.until { main.findViewById<View>(R.id.llAudit).isShown && home.driverEntity?.status == 20 })
        assertEquals("您资料已提交，请等待客服人员联系", main.findViewById<TextView>(R.id.tvAudit).text.toString())
        assertTrue(main.findViewById<View>(R.id.tvAuditPhone).isShown)
        assertFalse(advert.isShown)
    }

    @Test
    fun startAndStopWorkPassTheGatesSwitchTheButtonsAndStartTracking() {
        // An audited driver without a deposit is stopped at the deposit confirmation, whose OK
        // leads to a CommonActivity instead of the work buttons.
        server.auditDriver("13900139000", true) // audited, deposit not paid
        signIn("13900139000")
        var (main, _) = hall()
        assertTrue(Device.until { main.findViewById<View>(R.id.btnChu).isShown })
        main.findViewById<View>(R.id.btnChu).performClick()
        // The last ConfirmDialog is taken so that an older dialog from an earlier step is not
        // picked. The texts are printed if the check fails.
        val gate = ShadowDialog.getShownDialogs().last { it is ConfirmDialog }
        assertTrue(Device.texts(gate.window!!.decorView).toString(), Device.texts(gate.window!!.decorView).contains("需缴纳¥500保证金"))
        gate.findViewById<View>(com.quasalix.core.R.id.btnOk).performClick()
        val deposit = shadowOf(app).nextStartedActivity
        assertEquals(CommonActivity::class.java.name, deposit.component!!.className)

        signIn()
        val (working, home) = hall()
        // main is switched to the new screen so the checks below read the default driver's
        // buttons.
        main = working
        assertTrue(Device.until { main.findViewById<View>(R.id.btnChu).isShown })
        // For this driver, tracking is already running before start work is pressed.
        assertTrue(app.trackManager.isTraceStarted)
        main.findViewById<View>(R.id.btnChu).performClick()
        // Start work swaps in both stop buttons. After the stop is confirmed, both start buttons
        // come back and the driver entity no longer reports a dispatched vehicle.
        assertTrue(Device.until { main.findViewById<View>(R.id.btnShou).isShown && main.findViewById<View>(R.id.btnShouChe).isShown })
        assertFalse(main.findViewById<View>(R.id.btnChu).isShown)
        main.findViewById<View>(R.id.btnShou).performClick()
        val confirm = ShadowDialog.getShownDialogs().last { it is ConfirmDialog }
        assertTrue(Device.texts(confirm.window!!.decorView).contains("确定是否需要收车休息？"))
        confirm.findViewById<View>(com.quasalix.core.R.id.btnOk).performClick()
        assertTrue(Device.until { main.findViewById<View>(R.id.btnChu).isShown && main.findViewById<View>(R.id.btnChuChe).isShown })
        assertFalse(main.findViewById<View>(R.id.btnShou).isShown)
        assertFalse(home.driverEntity!!.isDispatchVehicle)
    }
}
