/*
 * Logs a driver in with a mobile number and an SMS code, then opens the main screen and reports
 * the push registration ID. The same checks on the number guard both code sending and login. Login
 * starts from the OK button or on its own once the code field holds six characters, whether the
 * user typed the code or VerifyCode filled it from an incoming SMS. VerifyCode is created in
 * initlogin during onCreate. onResume and onStop register and unregister its SMS receiver, and
 * they dereference it with !!, so they depend on that creation. The location fetched in onCreate
 * is sent with the login when it has arrived, otherwise zeros are sent.
 */
package com.quasalix.driver.ui.account

import android.Manifest
import android.os.Bundle
import android.support.design.widget.TextInputLayout
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import cn.jpush.android.api.JPushInterface
import com.baidu.mapapi.model.LatLng
import com.quasalix.core.android.PermissionsManager
import com.quasalix.core.ui.BaseActivity
import com.quasalix.core.ui.widget.ProgressDialog
import com.quasalix.core.utils.CallBack
import com.quasalix.core.utils.ResultCallBack
import com.quasalix.core.utils.VerifyUtil
import com.quasalix.driver.HsbApplication
import com.quasalix.driver.R
import com.quasalix.driver.ui.common.VerifyCode
import com.quasalix.driver.ui.main.MainActivity

class LoginActivity : BaseActivity() {
    /**
     * Stays null until the track manager's callback delivers a location, and a null result there
     * keeps it null.
     */
    private var currentLocation: LatLng? = null
    private var startTimer = false
    private var verifyCode: VerifyCode? = null
    /**
     * Passed unchanged to VerifyCode.sendSms as the code type.
     */
    private val codeType = 7
    // 输入满 6 位验证码后自动登录
    private val watcher = object : TextWatcher {
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            // Checks the exact length, so a pasted or auto-filled 6-character code logs in at
            // once, and each new edit that leaves the length at 6 calls login again.
            if (s.length == 6) {
                login()
            }
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

        }

        override fun afterTextChanged(s: Editable) {

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.account_login)
        initlogin()
        //登入
        (findViewById(R.id.btnOk) as Button).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                login()
            }
        })

        HsbApplication.getInstance().trackManager.getCurrentLocation(object : ResultCallBack<LatLng>() {
            override fun call(msg: String?, result: LatLng?) {
                currentLocation = result
            }
        })
    }

    private fun login() {
        // Checks run in a fixed order (mobile empty, mobile format, code empty); the first failure
        // shows its message in the code field's error slot and stops.
        if (TextUtils.isEmpty((findViewById(R.id.etMobile) as AutoCompleteTextView).getText())) {
            showErro("请输入手机号码!")
            return
        }
        if (!VerifyUtil.isMobileMatch((findViewById(R.id.etMobile) as AutoCompleteTextView).text.toString())) {
            showErro("手机号码格式错误!")
            return
        }

        if (TextUtils.isEmpty((findViewById(R.id.etCode) as EditText).getText())) {
            showErro("请输入验证码!")
            return
        }

        // The dialog stays open until the login callback closes it, on success and on failure
        // alike.
        ProgressDialog.show(current)
        // Without a location fix, both coordinates are sent as 0.0.
        var longitude: Double = 0.0
        var latitude: Double = 0.0
        if (currentLocation != null) {
            longitude = currentLocation!!.longitude
            latitude = currentLocation!!.latitude
        }

        HsbApplication.getInstance().accountManager.login((findViewById(R.id.etMobile) as AutoCompleteTextView).text.toString(), (findViewById(R.id.etCode) as EditText).text.toString(), longitude, latitude, object : CallBack {
            override fun call(msg: String?) {
                ProgressDialog.close()
                // A non-null msg is the failure text and is shown as a toast; the user stays here
                // to retry.
                if (msg != null) {
                    Toast.makeText(current, msg, Toast.LENGTH_SHORT).show()
                } else {
                    // After success the push registration ID is sent to the server with no
                    // callback, so its result is ignored, and this screen then finishes.
                    startActivity(MainActivity::class.java)
                    //极光推送设备号
                    val rid = JPushInterface.getRegistrationID(HsbApplication.getInstance())
                    val commonManager = HsbApplication.getInstance().commonManager
                    commonManager.updateDeviceId(rid, null)
                    finish()
                }

            }
        })
    }

    private fun initlogin() {
        // Prefills the mobile field with the number used for the last login, when there is one.
        val lastLoginMobile = HsbApplication.getInstance().accountManager.lastLoginMobile
        if (!TextUtils.isEmpty(lastLoginMobile)) {
            (findViewById(R.id.etMobile) as AutoCompleteTextView).setText(lastLoginMobile)
        }

        verifyCode = object : VerifyCode(this@LoginActivity) {
            override fun onSendSmsSchedule(seconds: Int) {
                // Shows the countdown in place of the get-code button, for example 45 shows "45s",
                // and brings the button back when it reaches 0.
                if (seconds < 1) {
                    (findViewById(R.id.btnGetCode) as TextView).setVisibility(View.VISIBLE)
                    (findViewById(R.id.tvSeconds) as TextView).setVisibility(View.GONE)
                } else {
                    (findViewById(R.id.btnGetCode) as TextView).setVisibility(View.GONE)
                    (findViewById(R.id.tvSeconds) as TextView).setVisibility(View.VISIBLE)
                    (findViewById(R.id.tvSeconds) as TextView).setText(seconds.toString() + "s")
                }
            }

            override fun onCodeObtain(code: String?) {
                // Filling the field triggers the watcher, so a 6-character code from an SMS starts
                // login with no tap.
                if (code != null) {
                    (findViewById(R.id.etCode) as EditText).setText(code)
                }
            }
        }

        (findViewById(R.id.etMobile) as AutoCompleteTextView).setText(HsbApplication.getInstance().accountManager.lastLoginMobile)
        (findViewById(R.id.btnGetCode) as TextView).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (TextUtils.isEmpty((findViewById(R.id.etMobile) as AutoCompleteTextView).getText().toString())) {
                    showErro("请输入手机号码!")
                    return
                }
                if (!VerifyUtil.isMobileMatch((findViewById(R.id.etMobile) as AutoCompleteTextView).getText().toString())) {
                    showErro("手机号格式不正确，请检查")
                } else {
                    // Clears any earlier error before sending.
                    showErro(null)
                    // The SMS is sent first and the SMS permissions are asked for afterwards; both
                    // permission callbacks are empty, so either outcome leaves the flow unchanged.
                    verifyCode!!.sendSms(codeType, (findViewById(R.id.etMobile) as AutoCompleteTextView).getText().toString())
                    PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(current, arrayOf(Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS), object : PermissionsManager.PermissionsResultAction() {
                        override fun onGranted() {

                        }

                        override fun onDenied(permission: String) {
                        }
                    })
                }
            }
        })

        (findViewById(R.id.etCode) as EditText).addTextChangedListener(watcher)
    }

    /**
     * Turns the error off first and sets a new one only for a non-empty message, so null or an
     * empty string just clears the error.
     */
    private fun showErro(msg: String?) {
        (findViewById(R.id.tlCode) as TextInputLayout).setErrorEnabled(false)
        if (!TextUtils.isEmpty(msg)) {
            (findViewById(R.id.tlCode) as TextInputLayout).setError(msg)
        }
    }

    /**
     * Back closes every activity and ends the process instead of going back to an earlier screen.
     */
    override fun onBackPressed() {
        finishAllActivity();
        System.exit(0);
        System.gc()
        super.onBackPressed()
    }

    override fun onResume() {
        super.onResume()
        // The receiver is registered on each resume so that an incoming code can fill the code
        // field while the screen is visible.
        verifyCode!!.registerSmsReceiver()
    }

    override fun onStop() {
        super.onStop()
        // Unregistered on stop, so no code is taken from SMS while the screen is not visible.
        verifyCode!!.unregisterSmsReceiver()
    }
}
