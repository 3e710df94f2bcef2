/*
 * Robolectric tests that walk TaskActivity through a driver's order. open launches the screen for
 * an order id and waits until the order is loaded and the action button is shown; press clicks
 * that button and waits for the next status with the button shown again, so statuses 20, 30 and 40
 * follow one press at a time. The view helpers find dialog rows by their shown text, and moveTo
 * feeds a location to the shadow LocationManager. Every Device.until result that a step depends on
 * is asserted, so a screen that never settles fails at the step that waited.
 */
package com.quasalix.driver.ui.order

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RadioButton
import android.widget.SeekBar
import android.widget.TextView
import com.quasalix.core.utils.HttpManager
import com.quasalix.driver.JobTest
import com.quasalix.driver.R
import com.torravex.ui.Express.CirculationCommitDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import start.Device

/** Views found by the text they show, as the driver finds them. */
fun View.withText(text: String): View? {
    // Depth-first search: the view itself is tested before its children, and children in index
    // order, so the first match in layout order wins; the text must match exactly.
    if (this is TextView && this.text.toString() == text) return this
    if (this is ViewGroup) for (i in 0 until childCount) getChildAt(i).withText(text)?.let { return it }
    return null
}

/**
 * The !! turns a missing window or missing text into an exception, so a test fails where the label
 * is absent instead of clicking nothing.
 */
fun Dialog.click(text: String) = window!!.decorView.withText(text)!!.performClick()

/**
 * Joining with spaces lets a test look for a phrase with contains across all texts of the dialog.
 */
fun Dialog.texts() = Device.texts(window!!.decorView).joinToString(" ")

/** The device moves to lat, lng (a new GPS fix now). */
fun moveTo(lat: Double, lng: Double) {
    val location = Location(LocationManager.GPS_PROVIDER)
    location.latitude = lat
    location.longitude = lng
    location.accuracy = 5f
    location.time = System.currentTimeMillis()
    val context = RuntimeEnvironment.getApplication()
    // simulateLocation records the location as the provider's last known one and passes it to
    // listeners registered with the shadow manager.
    shadowOf(context.getSystemService(Context.LOCATION_SERVICE) as LocationManager).simulateLocation(location)
}

class TaskActivityTest : JobTest() {
    private fun open(orderId: Int): TaskActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), TaskActivity::class.java).putExtra(TaskActivity.orderIdKey, orderId)
        val task = Device.launch(TaskActivity::class.java, intent)
        // Waiting for the button as well as the entity means callers can click it at once.
        assertTrue(Device.until { task.orderEntity != null && task.ok.visibility == View.VISIBLE })
        return task
    }

    private val TaskActivity.ok: View get() = findViewById(R.id.btnOk)
    private fun TaskActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Presses the action button and waits for the order to reach status, its next button shown. */
    private fun TaskActivity.press(status: Int) {
        ok.performClick()
        // The status alone is not enough, because the next press needs the button visible again.
        assertTrue(Device.until { orderEntity!!.status == status && ok.visibility == View.VISIBLE })
    }

    @Test
    fun driverTakesLoadsAndDeliversATaskThatEndsOnItsDetail() {
        signIn()
        val task = open(4) // a cloth (type 2) order for the driver's car type
        // Before the order is taken, the first expectation row shows the distance to the start
        // point.
        assertEquals("距离起点", task.text(R.id.tvExpectName1))
        val rows = task.findViewById<ViewGroup>(R.id.llAddressListView)
        assertEquals(2, rows.childCount)
        task.findViewById<View>(R.id.btnToggle).performClick()
        // The toggle hides the address container, yet rows keeps its children, so the call and
        // navigation buttons below are still reached through it.
        assertEquals(View.GONE, task.findViewById<View>(R.id.llAddressList).visibility)
        rows.getChildAt(0).findViewById<View>(R.id.btnCall).performClick()
        ShadowDialog.getLatestDialog().click("王先生 13600000004")
        // Choosing the contact's row starts a dial intent whose data is a tel: URI of the shown
        // number.
        assertEquals("tel:13600000004", shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.data.toString())
        rows.getChildAt(1).findViewById<View>(R.id.btnNav).performClick()
        // No map app is installed under Robolectric, so navigation ends in a toast instead of a
        // started activity.
        assertEquals("未安装地图应用", ShadowToast.getTextOfLatestToast())

        task.press(20)
        task.press(30)
        // Once loading starts at status 30, the first row switches to the loading time.
        assertEquals("装货时间", task.text(R.id.tvExpectName1))
        Device.step(2000)
        // After 2000 ms of looper time the timer must read 00:00 and some seconds; the regex
        // accepts any seconds value, and the shown text is the failure message.
        assertTrue(task.text(R.id.tvExpectValue1), task.text(R.id.tvExpectValue1).matches(Regex("00:00:\\d\\d")))

        task.ok.performClick()
        val dialog = ShadowDialog.getLatestDialog() as CirculationCommitDialog
        dialog.findViewById<RadioButton>(R.id.rbLoadTrue).isChecked = true
        dialog.findViewById<EditText>(R.id.etLoadCount).setText("99999999999") // too long for a number
        val bar = dialog.findViewById<SeekBar>(R.id.sbCashPay)
        bar.progress = bar.max
        // Setting progress from code does not call the stop-tracking callback, so it is called by
        // hand; releasing the bar at its end submits the dialog.
        shadowOf(bar).onSeekBarChangeListener.onStopTrackingTouch(bar)
        // The 11-digit count is refused with a toast; the second attempt below uses 100.
        assertEquals("实际运输数量不正确", ShadowToast.getTextOfLatestToast())
        dialog.findViewById<EditText>(R.id.etLoadCount).setText("100")
        bar.progress = bar.max
        shadowOf(bar).onSeekBarChangeListener.onStopTrackingTouch(bar)
        assertTrue(Device.until { task.orderEntity!!.status == 40 && task.ok.visibility == View.VISIBLE })
        assertEquals(100, task.orderEntity!!.clothsAmount)
        // The entered count lands in clothsAmount, while loadingAmount reads 20.0, so the two are
        // separate fields.
        assertEquals(20.0, task.orderEntity!!.loadingAmount, 0.0)

        task.ok.performClick()
        // The last press closes this screen and opens OrderDetailActivity; the wait covers both
        // the new front screen and its filled-in order number.
        assertTrue(Device.until { (Device.front as? OrderDetailActivity)?.findViewById<TextView>(R.id.tvNum)?.text?.toString() == "订单号：WL201806040148" })
        assertTrue(task.isFinishing)
        val detail = Device.front as OrderDetailActivity
        assertEquals("使用叫车方预付", detail.findViewById<TextView>(R.id.tvPayStatus).text.toString())
    }

    @Test
    fun takingWarnsOfAnotherCarTypeAndOfBookings() {
        signIn()
        val other = open(2) // for a small van; the driver drives a middle one
        other.ok.performClick()
        var dialog = ShadowDialog.getLatestDialog() as CarTypeDiffDialog
        assertTrue(dialog.texts(), dialog.texts().contains("该订单需要车型小面包车与您车型不符"))
        dialog.click("取消")
        Device.step(1000)
        // A second of looper time passes after cancelling and the status is still 10, so
        // cancelling took nothing.
        assertEquals(10, other.orderEntity!!.status)
        other.ok.performClick()
        (ShadowDialog.getLatestDialog() as CarTypeDiffDialog).click("继续接单")
        // Continuing takes the order despite the car-type mismatch.
        assertTrue(Device.until { other.orderEntity!!.status == 20 })

        val booking = open(3) // a booking, for a truck
        booking.ok.performClick()
        (ShadowDialog.getLatestDialog() as CarTypeDiffDialog).click("继续接单")
        // For a booking the car-type dialog is followed by a second one, warning that no other
        // order can be taken in the 30 minutes before the booked time; only its confirm button
        // takes the order.
        assertTrue(Device.until { ShadowDialog.getLatestDialog().texts().contains("请注意在预约前30分钟内无法接其他订单") })
        ShadowDialog.getLatestDialog().click("确认接单")
        assertTrue(Device.until { booking.orderEntity!!.status == 20 })

        val now = open(1) // not a booking, while a booking is taken
        now.ok.performClick()
        // With a booking in hand, taking an immediate order raises a warning that another order is
        // already held.
        assertTrue(Device.until { ShadowDialog.getLatestDialog().texts().contains("您已经有另一个订单") })
        ShadowDialog.getLatestDialog().click("取消")
        Device.step(1000)
        // Cancelling that warning leaves order 1 untaken.
        assertEquals(10, now.orderEntity!!.status)
    }

    @Test
    fun aReloadWhoseReplyFailsLeavesTheLocationTickQuiet() {
        signIn()
        val task = open(1) // status 10, not a booking
        // Port 1 on localhost refuses connections, so the next request fails.
        HttpManager.client.setProxy("localhost", 1) // the network drops while the screen reloads
        // loadData reloads the order, and its failure shows the network-failure toast.
        task.loadData()
        assertTrue(Device.until { ShadowToast.getTextOfLatestToast() == "网络连接失败" })
        HttpManager.mAsyncHttpClient = null // and comes back
        Device.step(5000) // the location tick comes before a new order
        // The action button stays hidden through 5 s that include the location tick, so that tick
        // does not show it again after the failed reload.
        assertEquals(View.GONE, task.ok.visibility)
    }

    @Test
    fun theTaskFollowsTheDriverAndShowsACancelNoticedByPolling() {
        signIn()
        val task = open(1)
        val distance = task.text(R.id.tvExpectValue1)
        // Before moving, the distance to the start is given in metres.
        assertTrue(distance, distance.endsWith("米"))
        moveTo(23.150, 113.320)
        // 11 s of looper time lets the screen take in the new location and show a different
        // distance.
        Device.step(11000)
        assertNotEquals(distance, task.text(R.id.tvExpectValue1))

        server.cancelOrder(1)
        // The cancel is only noticed by polling, so the wait is for the cancel panel to appear.
        assertTrue(Device.until { task.findViewById<View>(R.id.llCancel).visibility == View.VISIBLE })
        Device.step(4000)
        assertEquals(View.GONE, task.ok.visibility)
        // Four seconds later the action button and the expectation rows are both hidden for the
        // cancelled order.
        assertEquals(View.GONE, task.findViewById<View>(R.id.llExpect).visibility)
    }
}
