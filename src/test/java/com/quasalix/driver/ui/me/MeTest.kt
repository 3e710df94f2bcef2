/*
 * Drives each "me" screen the way a user would, using MeJobTest's helpers: sign in, open the
 * fragment over the screen in front, then check its texts, toasts and dialogs, the fragment that
 * follows a tap and the intents a tap starts. signIn() and signIn("13900139000") pick two accounts
 * that the server answers differently. The first has the deposit and fee paid and the second has
 * not, so several tests run the same screen once for each. Most checks wait in Device.until,
 * because a screen fills in from the server's reply after it opens.
 */
package com.quasalix.driver.ui.me

import android.content.Intent
import android.content.pm.PackageInfo
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import com.quasalix.core.ui.CommonActivity
import com.quasalix.core.utils.ResultCallBack
import com.quasalix.driver.R
import com.quasalix.driver.model.DriverEntity
import com.quasalix.driver.ui.account.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import start.Device
import java.text.SimpleDateFormat
import java.util.Date

/** Driver details, deposit, information fee, ratings, settings, about and share (issue 12). */
class MeTest : MeJobTest() {

    @Test
    fun driverDetailsMaskTheMiddlesAndOpenInfoFeeAndDeposit() {
        signIn()
        open(MeDriverFragment())
        // Only the status text is awaited. Once it has arrived, the other fields are read without
        // waiting.
        assertTrue(Device.until { text(R.id.tvStatus) == "已审核" })
        assertEquals("张师傅", text(R.id.tvName))
        // The ID number and the plate are shown with their middles masked, keeping the first and
        // last characters checked here.
        assertEquals("4401*************4", text(R.id.tvIdCard))
        assertEquals("粤A1***5", text(R.id.tvVehicleId))
        assertEquals("已交保证金¥500", text(R.id.tvDeposit))
        tap(v(R.id.btnInfo))
        assertTrue(front.getCurrentFragment() is MeInfoFeeFragment)
        // back() finishes the info-fee screen and resumes the details screen, so btnDeposit is
        // found there again.
        back()
        tap(v(R.id.btnDeposit))
        assertTrue(front.getCurrentFragment() is MeDepositFragment)
    }

    @Test
    fun depositWithoutWeChatLeadsToTheCallAndACancelledPaymentIsTold() {
        signIn() // paid: the level for his car type
        open(MeDepositFragment())
        // The paid account shows the status instead of the pay button.
        assertTrue(Device.until { shown(R.id.tvStatus) })
        assertEquals("根据您的车型，您的保证金至少需保持在￥500.00", text(R.id.tvDesc))
        signIn("13900139000")
        open(MeDepositFragment())
        assertTrue(Device.until { shown(R.id.btnOk) })
        assertEquals("根据您的车型，您的保证金至少需保持在￥500.00", text(R.id.tvDesc))
        // With no WeChat package installed, the pay button offers a dialog whose cash option leads
        // to a phone call.
        tap(v(R.id.btnOk))
        assertTrue(Device.until { find(dialog.window!!.decorView, "现金缴纳") != null })
        tap("现金缴纳")
        // started() only peeks at the started intent, so the next line takes that same intent off
        // the queue to read its number.
        assertEquals(Intent.ACTION_DIAL, started("呼叫")!!.action)
        assertEquals("tel:02055501234", shadowOf(app).nextStartedActivity.dataString)

        // Once the WeChat package name is installed, the same button goes to payment instead,
        // which here ends in the cancelled-payment toast.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mm" })
        tap(v(R.id.btnOk))
        assertTrue(Device.until { toast() == "支付已取消" })
    }

    @Test
    fun infoFeeShowsItsStatusAndLogAndPaysTheSameWay() {
        signIn()
        val f = open(MeInfoFeeFragment())
        // One log entry plus a non-empty description show that the reply has been applied.
        assertTrue(Device.until { f.infoAdapter.datas.size == 1 && text(R.id.tv_info_desc).isNotEmpty() })
        assertEquals("根据您的车型，您的平台信息费为每30天99.00元", text(R.id.tv_info_desc))
        // The due date is expected 20 days from now (20 × 86400000 ms), in the screen's
        // year-month-day form.
        assertEquals(SimpleDateFormat("yyyy年MM月dd日").format(Date(System.currentTimeMillis() + 20 * 86400000L)), text(R.id.tv_info_date))
        // The paid account gets no pay button, while the unpaid one below does.
        assertFalse(v<View>(R.id.button_next_btn).isShown)

        signIn("13900139000")
        open(MeInfoFeeFragment())
        assertTrue(Device.until { shown(R.id.button_next_btn) })
        tap(v(R.id.button_next_btn))
        assertTrue(Device.until { find(dialog.window!!.decorView, "现金缴纳") != null })
        tap("现金缴纳")
        // The dial intent is then read with nextStartedActivity, which also takes it off the
        // queue.
        started("呼叫")
        assertEquals("tel:01055550100", shadowOf(app).nextStartedActivity.dataString)
    }

    @Test
    fun ratingsShowStarCountsPercentagesTagsAndAdvert() {
        signIn()
        open(MeCommentFragment())
        // There are six ratings in all. 4 five-star ratings are 4/6, shown rounded as 67%, and 1
        // four-star rating is 1/6, shown as 17%. A star count with no ratings shows 0(0%).
        assertTrue(Device.until { text(R.id.tvGradeCounts) == "6" })
        assertEquals("4(67%)", text(R.id.tvFiveStart))
        assertEquals("1(17%)", text(R.id.tvFourStart))
        assertEquals("0(0%)", text(R.id.tvOneStart))
        // The tag list and the banner's click listener each wait for their own data.
        assertTrue(Device.until { v<RecyclerView>(R.id.rv).adapter?.itemCount == 3 && v<View>(R.id.ivBanner).hasOnClickListeners() })
    }

    @Test
    fun settingsPushCacheShareSetPasswordFeedbackAndSignOut() {
        signIn()
        var driver: DriverEntity? = null
        // The settings screen reads the driver record from its arguments under "DRIVERENTITY", so
        // the record is fetched and awaited first.
        app.driverInfoManager.getDriverInfo(object : ResultCallBack<DriverEntity>() {
            override fun call(msg: String?, result: DriverEntity?) { driver = result }
        })
        assertTrue(Device.until { driver != null })
        open(MeSettingFragment().apply { arguments = Bundle().apply { putParcelable("DRIVERENTITY", driver) } })
        assertTrue(v<View>(R.id.btnPwd).isShown)
        assertTrue(text(R.id.tvCache).isNotEmpty())
        tap(v(R.id.cbPush))
        // The close-push toast appears exactly when the tap left the box unchecked, so this holds
        // whichever state push started in.
        assertEquals(!v<CheckBox>(R.id.cbPush).isChecked, toast() == "关闭推送")
        tap(v(R.id.btnClearCache))
        tap("确定")
        assertTrue(Device.until { toast() == "清除成功" })
        // Share opens a chooser. Its intent is then taken off the queue so that later checks see
        // only their own.
        assertEquals(Intent.ACTION_CHOOSER, started("分享给好友")!!.action)
        shadowOf(app).nextStartedActivity
        tap(v(R.id.btnSuggestion))
        // This is checked without waiting, because the suggestion button answers at once with a
        // toast.
        assertEquals("该功能正在赶来的路上", toast())
        tap(v(R.id.btnSetPwd))
        assertTrue(front.getCurrentFragment() is SetTraPwdCheckFragment)
        back()
        // Signing out puts the login screen in front and clears the signed-in state.
        tap(v(R.id.btnOk))
        assertEquals(LoginActivity::class.java, Device.front!!.javaClass)
        assertFalse(app.isLogin())
    }

    @Test
    fun aboutShowsVersionChecksUpdateAgreementHotlineAndStore() {
        signIn()
        open(SettingAboutFrament())
        assertTrue(text(R.id.tvVersion).endsWith("司机端V1.13.1"))
        // The update entry gets its click listener only later, so the test waits for it before
        // tapping.
        assertTrue(Device.until { v<View>(R.id.flUpdate).hasOnClickListeners() })
        tap(v(R.id.flUpdate))
        assertTrue(Device.until { toast() == "已是最新版" })
        tap(v(R.id.flAgreement))
        // The agreement item opens a dialog holding a web view, and that dialog's OK button is
        // tapped before the hotline.
        tap("使用条款及服务协议")
        assertTrue(dialog.isShowing && dialog.findViewById<View>(R.id.webView) != null)
        tap(dialog.findViewById<View>(R.id.btnOK))
        assertEquals("tel:02000000000", started("联系客服")!!.dataString)
        // This clears the hotline intent, so the store link is the next one peeked.
        shadowOf(app).nextStartedActivity
        assertEquals("market://details?id=com.quasalix.driver", started("给我们评分")!!.dataString)
    }

    @Test
    fun aReplyThatComesAfterTheScreenClosedIsDropped() {
        signIn("13900139000")
        val detail = MeMoneyDetailFragment().apply { arguments = Bundle().apply { putInt("ORDERID", 1); putInt("DIRECTION", 1) } }
        // Each screen that loads on opening is tried in turn. MeMoneyDetailFragment needs an order
        // ID and a direction in its arguments.
        for (f in listOf(MeDriverFragment(), MeCommentFragment(), SettingAboutFrament(), SetTraPwdFragment(), BankCardAddPersonFragment(2), detail)) {
            // While this thread holds the server's lock, the screen is finished and stepped, so
            // its request can only be answered after the screen has gone.
            synchronized(server) { // the screen's request waits at the server while the user leaves
                open(f)
                Device.front!!.finish()
                Device.step()
            }
            // The sleep lets the held reply come back, and the step runs whatever it posted to the
            // closed screen. The test has no asserts and fails only if that throws.
            Thread.sleep(300)
            Device.step()
        }
        // A password submission gets the same treatment: the reply to the tap arrives after its
        // screen has closed.
        open(SetTraPwdFragment().apply { arguments = Bundle().apply { putString("VERIFYCODESTR", "123456") } })
        v<EditText>(R.id.etPwd).setText("135790")
        v<EditText>(R.id.etPwdConfirm).setText("135790")
        synchronized(server) {
            tap(v(R.id.btnOk))
            Device.front!!.finish()
            Device.step()
        }
        Thread.sleep(300)
        Device.step()
    }

    @Test
    fun maskingCoversTheFourthToSecondLastByPosition() {
        // An 18-character number keeps its first 14 characters and its last one. Indices 14 to 16,
        // from fourth-last to second-last, become stars.
        assertEquals("44010119900101***1", MeDriverFragment().replaceText("440101199001011111"))
    }
}
