/*
 * Walks the sign-in screen through its checks. Two malformed numbers, one short and one starting
 * with 12, must each set the code field's error. A wrong six-digit code must draw the expired-code
 * toast. Asking for a code must start the countdown, after which sign-in completes into the main
 * screen with a six-digit code filled in.
 */
package com.quasalix.driver.ui.account

import android.support.design.widget.TextInputLayout
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.quasalix.driver.JobTest
import com.quasalix.driver.R
import com.quasalix.driver.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast
import start.Device

class LoginActivityTest : JobTest() {
    @Test
    fun signInWithTheCodeFromTheSms() {
        val login = Device.launch(LoginActivity::class.java)
        val mobile = login.findViewById<EditText>(R.id.etMobile)
        val code = login.findViewById<EditText>(R.id.etCode)
        val getCode = login.findViewById<View>(R.id.btnGetCode)
        for (wrong in listOf("1380013", "12800138000")) {
            // The error is cleared before each try, so the assertion sees the error this click set
            // and not the one left over from the previous number.
            login.findViewById<TextInputLayout>(R.id.tlCode).error = null
            mobile.setText(wrong)
            getCode.performClick()
            assertEquals(wrong, "手机号格式不正确，请检查", login.findViewById<TextInputLayout>(R.id.tlCode).error)
        }

        mobile.setText("13800138000")
        code.setText("000000")
        // No button is pressed here: typing a full code next to a valid number is enough to send
        // it.
        assertTrue(Device.until { ShadowToast.getTextOfLatestToast() == "验证码错误或已过期" })

        code.setText("")
        getCode.performClick()
        val seconds = login.findViewById<TextView>(R.id.tvSeconds)
        assertTrue(Device.until { seconds.visibility == View.VISIBLE })
        // The regex accepts 0s through 39s, so any countdown value up to 39 seconds passes.
        assertTrue(seconds.text.matches(Regex("[1-3]?[0-9]s")))
        assertEquals(View.GONE, getCode.visibility)
        assertTrue(Device.until { Device.front is MainActivity })
        assertEquals(6, code.text.length)
        assertTrue(app.isLogin)
    }
}
