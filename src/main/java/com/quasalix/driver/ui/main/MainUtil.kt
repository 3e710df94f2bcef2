/*
 * Gates actions behind the driver's account state and formats booking dates.
 * checkWorkStatusSuccess adds deposit and info-fee checks on top of checkAuditSuccess. An action
 * runs only when status is 30, depositStatus is 20 and infoFeeStatus is 10. All UI work goes
 * through BaseActivity.current.
 */
package com.quasalix.driver.ui.main

import android.widget.Toast
import com.quasalix.core.ui.BaseActivity
import com.quasalix.core.ui.CommonActivity
import com.quasalix.driver.HsbApplication
import com.quasalix.driver.model.DriverEntity
import com.quasalix.driver.ui.account.LoginActivity
import com.quasalix.driver.ui.me.MeDepositFragment
import com.quasalix.driver.ui.me.MeDriverFragment
import com.quasalix.driver.ui.submit.SubmitActivity
import java.text.SimpleDateFormat

object MainUtil {
    /**
     * Logged-out users are sent to login. A null entity, or any status other than the four
     * handled, does nothing at all; only 30 runs the runnable.
     */
    fun checkAuditSuccess(driverEntity: DriverEntity?, runnable: Runnable) {
        if (!HsbApplication.instance.isLogin()) {
            BaseActivity.current.startActivity(LoginActivity::class.java)
            return
        }

        if (driverEntity != null)
            when (driverEntity.status) {
                -10//资料被退回
                -> Toast.makeText(BaseActivity.current, "非常抱歉您的资料不符合示例平台要求", Toast.LENGTH_SHORT).show()
                10//需要补充资料
                -> BaseActivity.current.startActivity(SubmitActivity::class.java)
                20//提交资料没审核
                -> Toast.makeText(BaseActivity.current, "您已提交了资料，请留意联系电话000-00000000", Toast.LENGTH_SHORT).show()
                30 -> runnable.run()
                else -> {
                }
            }
    }

    fun checkWorkStatusSuccess(driverEntity: DriverEntity?, runnable: Runnable) {
        checkAuditSuccess(driverEntity, Runnable {
            // Reached only after the audit check passes. The deposit is checked before the info
            // fee, and each failure shows a hint and opens the matching fragment instead of the
            // action.
            if (driverEntity!!.depositStatus != 20) {
                Toast.makeText(BaseActivity.current, "请缴纳保证金", Toast.LENGTH_SHORT).show()
                CommonActivity.showFragment(MeDepositFragment())
            } else if (driverEntity.infoFeeStatus != 10) {
                Toast.makeText(BaseActivity.current, "请缴纳信息费", Toast.LENGTH_SHORT).show()
                CommonActivity.showFragment(MeDriverFragment())
            } else {
                runnable.run()
            }
        })
    }

    /**
     * Compares month-day strings with now and with now plus 86,400,000 ms to choose the labels for
     * today and tomorrow. Any other day gives a string such as "03月05日". The label carries no time;
     * callers append it.
     */
    fun getRecordOrederDateStr(bookingTime: Long): String {
        var dateStr = ""
        if (SimpleDateFormat("MM月dd日").format(bookingTime) == SimpleDateFormat("MM月dd日").format(System.currentTimeMillis())) {
            dateStr = "今天"
        } else if (SimpleDateFormat("MM月dd日").format(bookingTime) == SimpleDateFormat("MM月dd日").format(System.currentTimeMillis() + 3600 * 24 * 1000)) {
            dateStr = "明天"
        } else {
            dateStr = SimpleDateFormat("MM月dd日").format(bookingTime)
        }
        return dateStr
    }
}
