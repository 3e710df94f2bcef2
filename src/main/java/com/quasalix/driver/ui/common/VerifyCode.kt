/*
 * Runs an SMS verification-code flow for a subclass: it requests a code, counts down 30 seconds
 * before another request is allowed, and picks six-character codes out of incoming SMS. Codes from
 * the server reply or from a received message go to onCodeObtain, and each countdown tick goes to
 * onSendSmsSchedule. The countdown deadline is kept in the application items map under a shared
 * key, so a new instance resumes a countdown started by an earlier one. Construction registers the
 * SMS receiver, and dispose unregisters it and stops the timer.
 */
package com.quasalix.driver.ui.common

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Handler
import android.os.Message
import android.telephony.SmsMessage
import android.text.TextUtils
import android.util.Log
import android.widget.Toast

import com.quasalix.core.ui.ActionCallBack
import com.quasalix.core.utils.VerifyUtil
import com.quasalix.driver.HsbApplication
import com.quasalix.driver.model.SmsCodeEntity

import java.util.Timer
import java.util.TimerTask
import java.util.regex.Pattern

import android.content.BroadcastReceiver

abstract class VerifyCode(private val context: Context) {

    /**
     * Guards registration so that registerReceiver and unregisterReceiver each run once per cycle,
     * since unregistering a receiver that is not registered throws.
     */
    private var isRegisterSmsReceive = false
    private var timer: Timer? = null

    protected abstract fun onCodeObtain(code: String?)
    protected abstract fun onSendSmsSchedule(seconds: Int)
    protected open fun smsCodeCallBack(mobile: String, smsCodeEntity: SmsCodeEntity) {

    }

    fun registerSmsReceiver() {
        if (!isRegisterSmsReceive) {
            val filter = IntentFilter()
            filter.addAction("android.provider.Telephony.SMS_RECEIVED")
            // A high priority asks the system to hand this ordered SMS broadcast to this receiver
            // early.
            filter.priority = 9999
            context.registerReceiver(smsReceiver, filter)
            isRegisterSmsReceive = true
        }
    }

    fun unregisterSmsReceiver() {
        if (isRegisterSmsReceive) {
            context.unregisterReceiver(smsReceiver)
            isRegisterSmsReceive = false
        }
    }

    /**
     * Unregisters the receiver first, then cancels the timer and purges it so that no more ticks
     * arrive.
     */
    fun dispose() {
        unregisterSmsReceiver()
        if (timer != null) {
            timer?.cancel()
            timer?.purge()
            timer = null
        }
    }

    private val SMS_INBOX = Uri.parse("content://sms/")
    var smsHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            System.out.println("smsHandler 执行了.....")
        }
    }

    /**
     * 接收短信广播
     * 并解析出验证码
     */
    inner class SmsReciver : BroadcastReceiver() {
        /**
         * Each PDU in the broadcast becomes one SmsMessage, and its body goes through
         * getDynamicPassword. As a result, onCodeObtain can receive an empty string when the text
         * has no six-character run.
         */
        override fun onReceive(context: Context, intent: Intent) {
            val bundle = intent.extras
            if (bundle != null) {
                val smsObj = bundle["pdus"] as Array<Any>
                for (obj in smsObj) {
                    val msg = SmsMessage.createFromPdu(obj as ByteArray)
                    Log.e("ssss", "number:" + msg.originatingAddress + "  time:" + msg.timestampMillis)
                    val body = msg.displayMessageBody
                    if (body != null) {
                        this@VerifyCode.onCodeObtain(this@VerifyCode.getDynamicPassword(body))
                    }
                }
            }

        }

    }

    private val smsReceiver = SmsReciver()

    private val timerTask = object : TimerTask() {

        // Runs on the timer thread once a second. The seconds value keeps falling below zero, and
        // the handler forwards only values of zero or more.
        override fun run() {
            seconds--
            secondsHandler.sendEmptyMessage(seconds)

        }

        // Created with the Looper of the thread that constructs this VerifyCode, so
        // onSendSmsSchedule runs there and not on the timer thread.
        private val secondsHandler = object : Handler() {
            override fun handleMessage(msg: Message) {
                if (msg.what >= 0) {
                    // Rewrites the deadline on each tick as the current time plus the remaining
                    // seconds; the init block reads this value back.
                    HsbApplication.getInstance().items.put(timerKey, System.currentTimeMillis() + seconds * 1000)
                    onSendSmsSchedule(msg.what)
                }
            }
        }
    }


    /**
     * 从字符串中截取连续6位数字 用于提取短信中的验证码
     * @param str 短信内容
     * @return 截取得到的6位验证码
     */
    fun getDynamicPassword(str: String): String? {

        // Scans runs of digits and dots and keeps the last run that is exactly six characters
        // long. For "code 123456, valid 10 min" the runs are 123456 and 10, giving 123456. With no
        // such run it returns an empty string, not null.
        var continuousNumberPattern = Pattern.compile("[0-9\\.]+")
        var m = continuousNumberPattern.matcher(str)
        var dynamicPassword = ""
        while (m.find()) {
            if (m.group().length == 6) {
                dynamicPassword = m.group()
            }

        }
        return dynamicPassword
    }

    companion object {

        /**
         * Both names resolve to CodeTimer, the key under which the deadline in epoch milliseconds
         * is stored.
         */
        private var TimerKey = "CodeTimer"

        private val timerKey: String
            get() = TimerKey
    }

    /**
     * Declared before the init block so that its zero initializer runs first. If it were placed
     * after the block, this initializer would overwrite the restored value.
     */
    private var seconds = 0

    // 恢复上次未结束的倒计时
    init {
        if (HsbApplication.getInstance().items.containsKey(timerKey)) {
            var time = HsbApplication.getInstance().items.get(timerKey) as Long
            if (System.currentTimeMillis() < time) {
                // A deadline 12,500 ms away gives 12 seconds and restarts the countdown. A
                // deadline 4,900 ms away gives 4, which is not above 5, so the countdown is
                // dropped.
                seconds = (time - System.currentTimeMillis()).toInt() / 1000
                if (seconds > 5) {
                    initTimer()
                } else {
                    seconds = 0
                }
            }

        }
        registerSmsReceiver()
    }


    fun clearSeconds() {
        seconds = 0
    }

    /**
     * 发送短信验证码
     * codeType:验证码类型
     * mobile:手机号码
     * */
    fun sendSms(codeType: Int, mobile: String) {
        // A new request is ignored while a countdown is still above zero.
        if (seconds <= 0) {
            if (!VerifyUtil.isMobileMatch(mobile)) {
                Toast.makeText(context, "手机号码格式错误", Toast.LENGTH_SHORT).show()
                return
            }
            HsbApplication.getInstance().commonManager.sendSmsCode(codeType, mobile, object : ActionCallBack<SmsCodeEntity>() {
                override fun call(result: SmsCodeEntity?) {
                    if (result != null) {
                        smsCodeCallBack(mobile, result)
                        if (!TextUtils.isEmpty(result.code)) {
                            this@VerifyCode.onCodeObtain(result.code)
                        }
                    }
                }
            })

            // The countdown starts as soon as the request is sent, without waiting for the
            // server's reply.
            this.seconds = 30
            this.initTimer()
        }
    }

    private fun initTimer() {
        // Only one daemon Timer is made, with an immediate first tick and then one tick per
        // second. If a timer is already running, it picks up the new value of 30 through the same
        // task.
        if (this.timer == null) {
            this.timer = Timer(true)
            this.timer?.schedule(this.timerTask, 0, 1000)
        }
    }
}
