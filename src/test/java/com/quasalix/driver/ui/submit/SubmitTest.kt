/*
 * Robolectric tests of driver registration: the agreement page, the ID step filled from camera
 * shots, the vehicle step with pickers and a referrer phone, and the review screen that follows.
 * shoot plays the camera's part by writing a PNG, built by png, to the path in the app's request
 * and returning RESULT_OK; the JSON in that PNG's text chunk is what the app's text recognition
 * reads. tap finds a button by its resource name and pick clicks a row in the latest dialog; both
 * run the looper after clicking, so each action's effects are in place before the next check.
 */
package com.quasalix.driver.ui.submit

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.view.View
import android.webkit.WebView
import com.quasalix.driver.ui.order.withText
import android.widget.EditText
import android.widget.TextView
import com.baidu.ocr.ui.camera.CameraActivity
import com.quasalix.core.ui.CommonActivity
import com.quasalix.core.ui.widget.ProgressDialog
import com.quasalix.driver.JobTest
import com.quasalix.driver.R
import com.quasalix.driver.model.DriverSubmitinfoEntity
import com.quasalix.driver.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import start.Device
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.URL
import java.nio.ByteBuffer
import java.util.zip.CRC32
import javax.imageio.ImageIO

class SubmitTest : JobTest() {

    @Test
    fun newDriverRegistersWithIdCardAndVehicleAndWaitsForReview() {
        signIn("13700137000")
        Device.launch(SubmitActivity::class.java)
        Device.step()
        val agreement = shadowOf(Device.front!!.findViewById<WebView>(R.id.webView)).lastLoadedUrl
        // The agreement URL is fetched directly, and only its page title is checked.
        assertTrue(URL(agreement).readText().contains("<title>司机使用条款和服务协议</title>"))
        tap(Device.front!!, "btnOk")
        Device.step()
        val idStep = Device.front!!
        shoot(idStep, R.id.ivIDCardFront, """{"words_result":{"姓名":{"words":"李四"},"性别":{"words":"男"},"民族":{"words":"汉"},""" +
                """"出生":{"words":"19900101"},"住址":{"words":"广州市天河区"},"公民身份号码":{"words":"440101199001011234"}}}""")
        shoot(idStep, R.id.ivIDCardBack, """{"words_result":{"签发日期":{"words":"20150101"}}}""") // the expiry date not read
        // The second shot of the back has both dates, which become idValidDate as
        // 20150101-20350101.
        shoot(idStep, R.id.ivIDCardBack, """{"words_result":{"签发日期":{"words":"20150101"},"失效日期":{"words":"20350101"}}}""")
        // Null words give a plain PNG with no text chunk, for photos whose content is not read.
        shoot(idStep, R.id.ivDriver, null)
        assertEquals(listOf("李四", "440101199001011234", "广州市天河区"),
                listOf(R.id.tvName, R.id.tvIDCradNum, R.id.tvAddress).map { idStep.findViewById<TextView>(it).text.toString() })
        tap(idStep, "btnOk")
        assertTrue(Device.until { Device.front !== idStep })
        // Once the step has moved on, no progress dialog may still be showing.
        assertFalse(ShadowDialog.getShownDialogs().any { it is ProgressDialog && it.isShowing })

        val vehicleStep = Device.front!!
        // sent is the vehicle step's entity object; the checks at the end read the values that
        // later actions put into it.
        val sent = entity(vehicleStep)
        tap(vehicleStep, "btnVehicleType")
        pick("电动三轮车")
        // An electric tricycle hides the driver-licence section, and a small truck shows it again.
        assertEquals(View.GONE, vehicleStep.findViewById<View>(R.id.llDriverCard).visibility)
        tap(vehicleStep, "btnVehicleType")
        pick("小货车")
        assertEquals(View.VISIBLE, vehicleStep.findViewById<View>(R.id.llDriverCard).visibility)
        tap(vehicleStep, "btnVehicleColor")
        pick("白色")
        vehicleStep.findViewById<EditText>(R.id.etVehicleId).setText("粤A54321")
        shoot(vehicleStep, R.id.btnVl, """{"words_result":{"有效期限":{"words":"长期"},"有效起始日期":{"words":"20150601"}}}""")
        // A licence read as long-term gives no licenseValidDate.
        assertEquals(null, sent.licenseValidDate)
        // A 10-year term from 20150601 makes the valid date 20250601, as checked below.
        shoot(vehicleStep, R.id.btnVl, """{"words_result":{"证号":{"words":"440101199001011234"},"有效期限":{"words":"10年"},"有效起始日期":{"words":"20150601"}}}""")
        shoot(vehicleStep, R.id.btnDl, null)
        shoot(vehicleStep, R.id.btnDr, """{"words_result":{"车辆识别代号":{"words":"LSVAM4187C2184847"},"号牌号码":{"words":"粤A54321"}}}""")
        shoot(vehicleStep, R.id.btnVr, null)
        tap(vehicleStep, "btnCheck")
        vehicleStep.findViewById<EditText>(R.id.etPhoneNum).setText("13800138000")
        tap(vehicleStep, "btnOk")
        assertTrue(Device.until { Device.front is AuditActivity })

        assertEquals(listOf("李四", "20150101-20350101", "20250601", "LSVAM4187C2184847", "13800138000", "粤A54321", "白色"),
                listOf(sent.name, sent.idValidDate, sent.licenseValidDate, sent.drivingLicense, sent.inviterPhone, sent.plateNo, sent.color))
        // rewardEnabled must be set, and each of the seven photo URLs contains /uploads/, so every
        // shot was uploaded before the submit.
        assertTrue(sent.rewardEnabled && listOf(sent.halfLengthPhotoUrl, sent.idProtraitPhotoUrl, sent.idBackPhotoUrl, sent.licenseLeftPhotoUrl,
                sent.licenseRightPhotoUrl, sent.drivingLeftPhotoUrl, sent.drivingRightPhotoUrl).all { it!!.contains("/uploads/") })
        val audit = Device.front!!
        // This applicant is counted as the second driver to submit.
        assertTrue(Device.texts(audit.window.decorView).contains("您是第2位提交资料的司机"))
        // The banner gets its click listener only after its data arrives, hence the wait.
        assertTrue(Device.until { audit.findViewById<View>(R.id.ivBanner).hasOnClickListeners() })

        audit.onBackPressed()
        Device.step()
        // Going back from the review screen leaves exactly one MainActivity among the live
        // controllers.
        assertEquals(1, Device.controllers.count { it.get() is MainActivity })
    }

    @Test
    fun agreementRoutesByReviewStatus() {
        signIn("13900139000")
        Device.launch(SubmitActivity::class.java)
        // Submitted but not yet reviewed, this driver is sent to the review screen; once approved,
        // to the main screen.
        assertTrue(Device.until { Device.front is AuditActivity })
        server.auditDriver("13900139000", true)
        Device.launch(SubmitActivity::class.java)
        assertTrue(Device.until { Device.front is MainActivity })
    }

    @Test
    fun referrerPhoneIsCheckedByTheServer() {
        signIn("13700137000")
        val entity = DriverSubmitinfoEntity()
        entity.name = "李四"; entity.idNo = "440101199001011234"
        val vehicleStep = SubmitVehicleFragment()
        // The fragment takes its entity from arguments under this key, so the vehicle step can be
        // shown without the earlier steps.
        vehicleStep.arguments = Bundle().apply { putParcelable("DRIVERSUBMITINFOENTITY", entity) }
        Device.launch(SubmitActivity::class.java)
        CommonActivity.showFragment(vehicleStep)
        Device.step()
        val host = Device.front!!
        tap(host, "btnVehicleType")
        pick("电动三轮车")
        tap(host, "btnVehicleColor")
        pick("蓝色")
        // The referrer row shows only after the type and colour are picked.
        assertTrue(Device.until { host.findViewById<View>(R.id.llReferrer).isShown })
        val phone = host.findViewById<EditText>(R.id.etPhoneNum)
        // Each attempt counts toasts first and then waits for a new toast or the MessageDialog;
        // the wait's result is not asserted, so if neither comes, the previous toast text is
        // returned.
        fun referrer(number: String): String? {
            val toasts = ShadowToast.shownToastCount()
            phone.setText(number)
            tap(host, "btnOk")
            Device.until { ShadowToast.shownToastCount() > toasts || ShadowDialog.getLatestDialog() is MessageDialog }
            return ShadowToast.getTextOfLatestToast()
        }
        assertEquals("请输入11位的手机号", referrer("1380013"))
        assertEquals("不能填写自己的手机号", referrer("13700137000"))
        // 13900139000 is not an approved driver here, so it is refused as a referrer.
        assertEquals("推荐人不存在或未通过审核", referrer("13900139000"))
        server.setInvited("13800138000", 10)
        // With 10 invited, this referrer's quota is full.
        assertEquals("该推荐人的推荐名额已满", referrer("13800138000"))
        // None of the refusals leaves the vehicle step.
        assertTrue(Device.front === host)

        server.endReferrerCampaign()
        referrer("13800138000")
        val dialog = ShadowDialog.getLatestDialog() as MessageDialog
        // After the campaign ends, the server's reply brings a dialog saying the referrer will not
        // be recorded.
        assertTrue(Device.texts(dialog.window!!.decorView).contains("推荐有奖活动已结束，将不记录推荐人"))
        dialog.findViewById<View>(R.id.btnCancel).performClick()
        // Its cancel button still submits, reaching the review screen with no referrer.
        assertTrue(Device.until { Device.front is AuditActivity })
        assertEquals(null, entity.inviterPhone)
        CommonActivity.showFragment(SubmitVehicleFragment().apply { arguments = vehicleStep.arguments })
        Device.step()
        // Shown again with the same arguments, the step keeps the referrer row hidden for the full
        // 3 s.
        assertFalse(Device.until(3000) { Device.front!!.findViewById<View>(R.id.llReferrer)?.isShown == true }) // the campaign is over
    }

    @Test
    fun leavingAStepBeforeItsAnswersCrashesNothing() {
        signIn("13700137000")
        Device.launch(SubmitActivity::class.java)
        Device.step()
        tap(Device.front!!, "btnOk")
        Device.step()
        val idStep = Device.front!!
        // A zero wait leaves the photo's processing pending when the step is finished.
        shoot(idStep, R.id.ivIDCardFront, null, 0)
        idStep.finish()
        Device.follow()
        Device.step(1200) // the photo's preview is due after the step is gone

        synchronized(server) { // the server answers the referrer query only after the step is gone
            CommonActivity.showFragment(SubmitVehicleFragment())
            Device.step()
            Device.front!!.finish()
            Device.follow()
        }
        // Three seconds of looper time with nothing to wait for let late replies reach the
        // finished steps; a crash in them fails the test.
        Device.until(3000) { false }
    }

    /**
     * The host's first SubmitVehicleFragment: first() throws if there is none, and the !! fails if
     * its entity is null.
     */
    private fun entity(host: Activity): DriverSubmitinfoEntity =
            (host as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<SubmitVehicleFragment>().first().driverSubmitinfoEntity!!

    private fun tap(host: Activity, id: String) {
        // The id is looked up by name at runtime; a name that is not found gives 0.
        host.findViewById<View>(host.resources.getIdentifier(id, "id", host.packageName)).performClick()
        Device.step()
    }

    /** Taps the row showing [text] in the bottom picker that is up. */
    private fun pick(text: String) {
        val dialog = ShadowDialog.getLatestDialog()
        Device.until { dialog.window!!.decorView.withText(text) != null }
        var row: View = dialog.window!!.decorView.withText(text)!!
        // The text view may sit inside the clickable row, so the search climbs to the first
        // ancestor with a click listener.
        while (!row.hasOnClickListeners()) row = row.parent as View
        row.performClick()
        Device.step(600)
    }

    /** Plays the camera: the photo lands at the path the app gave it, a PNG carrying the words that OCR reads. */
    private fun shoot(host: Activity, button: Int, words: String?, wait: Long = 1200) {
        host.findViewById<View>(button).performClick()
        // The app starts the camera for a result, and that intent holds the output path and the
        // content type.
        val request = shadowOf(host).nextStartedActivityForResult.intent
        // The same start is also taken off the application's queue, so later nextStartedActivity
        // checks see only newer starts.
        shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        File(request.getStringExtra(CameraActivity.KEY_OUTPUT_FILE_PATH)!!).writeBytes(png(words))
        // The result carries back the content type that the request held.
        shadowOf(host).receiveResult(request, Activity.RESULT_OK,
                Intent().putExtra(CameraActivity.KEY_CONTENT_TYPE, request.getStringExtra(CameraActivity.KEY_CONTENT_TYPE)))
        Device.step(wait)
    }

    private fun png(words: String?): ByteArray {
        val out = ByteArrayOutputStream()
        // The plain photo is a 64×40 RGB image, all black.
        ImageIO.write(BufferedImage(64, 40, BufferedImage.TYPE_INT_RGB), "png", out)
        val plain = out.toByteArray()
        if (words == null) return plain
        // A tEXt chunk's data is a keyword, a zero byte, then the text; here the keyword is
        // Comment and the text is the JSON, in Kotlin's default UTF-8.
        val data = "Comment".toByteArray() + byteArrayOf(0) + words.toByteArray()
        // The CRC covers the chunk type and data but not the length.
        val crc = CRC32().apply { update("tEXt".toByteArray()); update(data) }
        // Layout: a 4-byte length, a 4-byte type, the data and a 4-byte CRC, hence 12 bytes
        // besides the data; toInt keeps the CRC's low 32 bits.
        val chunk = ByteBuffer.allocate(12 + data.size).putInt(data.size).put("tEXt".toByteArray()).put(data).putInt(crc.value.toInt()).array()
        // Offset 33 is the end of the IHDR chunk (8 signature bytes plus 4 length, 4 type, 13 data
        // and 4 CRC bytes), so the text chunk comes right after the header.
        return plain.copyOfRange(0, 33) + chunk + plain.copyOfRange(33, plain.size)
    }
}
