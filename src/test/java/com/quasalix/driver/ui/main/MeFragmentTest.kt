/*
 * Checks the drawer's profile panel. Signed in with an order taken, it shows the pending dot,
 * balance, phone, deposit and version text, and each row opens its screen. The driver entity also
 * keeps its car type through a parcel round trip. Under review, the rows are held back with a
 * toast, and after sign-out they lead to sign-in. The second test passes only if replies that
 * arrive after the screen is destroyed raise nothing over twenty steps.
 */
package com.quasalix.driver.ui.main

import android.content.Intent
import android.os.Parcel
import android.view.View
import android.widget.TextView
import com.quasalix.core.ui.CommonActivity
import com.quasalix.core.utils.CallBack
import com.quasalix.driver.JobTest
import com.quasalix.driver.R
import com.quasalix.driver.model.DriverEntity
import com.quasalix.driver.ui.account.LoginActivity
import com.quasalix.driver.ui.msg.MsgActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import start.Device

class MeFragmentTest : JobTest() {
    /**
     * Clicks a row and takes the next started activity off the queue. It returns null when the
     * click started nothing.
     */
    private fun opened(main: MainActivity, row: Int): Intent? {
        main.findViewById<View>(row).performClick()
        return shadowOf(app).nextStartedActivity
    }

    @Test
    fun drawerShowsTheProfileAndOpensEachRowBehindTheGates() {
        signIn()
        var taken = false
        // taken becomes true only when the update reports a null message.
        app.orderManager.updateOrderStatus(1, 20, object : CallBack { override fun call(msg: String?) { taken = msg == null } })
        assertTrue(Device.until { taken }) // an order in hand: pending
        val main = Device.launch(MainActivity::class.java)
        // The dot and the balance load separately, so both are polled together.
        assertTrue(Device.until { main.findViewById<View>(R.id.ivPoint).visibility == View.VISIBLE && text(main, R.id.tvBalance) == "¥268.50" })
        assertEquals(listOf("13800138000", "已交保证金 ¥500"), listOf(R.id.tvPhone, R.id.tvDeposit).map { text(main, it) })
        assertTrue(text(main, R.id.tvVersions).endsWith("司机端V1.13.1"))
        assertTrue(main.findViewById<View>(R.id.bannerView).visibility == View.VISIBLE)

        // Each row must open CommonActivity with a fragment key that starts with that fragment's
        // name.
        for ((row, screen) in listOf(R.id.btnInfo to "MeDriverFragment", R.id.btnComment to "MeCommentFragment", R.id.btnOrder to "OrderListFragment",
                R.id.btnCashDetail to "MeMoneyFragment", R.id.btnSetting to "MeSettingFragment")) {
            val intent = opened(main, row)!!
            assertEquals(CommonActivity::class.java.name, intent.component!!.className)
            assertTrue(intent.getStringExtra("fragmentKey")!!.startsWith(screen))
        }
        val driver = (main.supportFragmentManager.findFragmentById(R.id.fragmentHome) as HomeFragment).driverEntity!!
        // The parcel is rewound to position 0 after writing so the entity can be read back from
        // its start.
        val parcel = Parcel.obtain().apply { driver.writeToParcel(this, 0); setDataPosition(0) } // as the settings screen gets it
        assertEquals("中面包车", DriverEntity.createFromParcel(parcel).carType!!.name)
        assertEquals(MsgActivity::class.java.name, opened(main, R.id.btnPush)!!.component!!.className)
        val dial = opened(main, R.id.btnPhone)!!
        assertEquals(Intent.ACTION_DIAL to "tel:02000000000", dial.action to dial.dataString)

        signIn("13900139000") // under review: the audit gate holds the rows back
        Device.controllers.last().pause().resume()
        // The resume reloads the driver, and the deposit line changes to the review text.
        assertTrue(Device.until { text(main, R.id.tvDeposit) == "已提交审核请求" })
        assertNull(opened(main, R.id.btnOrder))
        assertEquals("您已提交了资料，请留意联系电话000-00000000", ShadowToast.getTextOfLatestToast())
        // After sign-out, the same row opens sign-in instead of its screen.
        app.accountManager.signOut()
        assertEquals(LoginActivity::class.java.name, opened(main, R.id.btnCashDetail)!!.component!!.className)
    }

    @Test
    fun repliesThatArriveAfterTheDrawerIsGoneAreDropped() {
        signIn()
        // The server's monitor is held across the launch and destroy, so every reply the screen
        // asked for arrives only after it is gone.
        synchronized(server) { // the pending-order and advert replies are held back until the screen is gone
            Device.launch(MainActivity::class.java)
            Device.controllers.last().pause().stop().destroy()
        }
        // Twenty steps give the held replies time to be delivered to the destroyed screen.
        repeat(20) { Device.step() }
    }

    /**
     * Reads a TextView from the me fragment's view. It throws if the fragment or its view is
     * missing.
     */
    private fun text(main: MainActivity, id: Int): String =
        (main.supportFragmentManager.findFragmentById(R.id.fragmentMe)!!.view!!.findViewById<TextView>(id)).text.toString()
}
