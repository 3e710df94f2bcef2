/*
 * Verifies the logged-in user before the trade password can be set or changed. When the view is
 * created, it asks the server whether a trade password exists so it can pick the title and hint.
 * It also builds a VerifyCode that fills the code field and drives a countdown on the send button,
 * and it shows the last login mobile masked. Pressing OK checks the three fields locally, checks
 * the SMS code with the server, and then RSA-encrypts the name and ID card number for checkUser.
 * Only an empty reply from checkUser opens SetTraPwdFragment with the verified code and finishes
 * the activity.
 */
package com.quasalix.driver.ui.me

import android.Manifest
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import com.quasalix.core.android.PermissionsManager
import com.quasalix.core.ui.ActionCallBack
import com.quasalix.core.ui.BaseActivity
import com.quasalix.core.ui.BaseFragment
import com.quasalix.core.ui.CommonActivity
import com.quasalix.core.ui.widget.ProgressDialog
import com.quasalix.core.utils.CallBack
import com.quasalix.core.utils.RSAUtils
import com.quasalix.core.utils.ResultCallBack
import com.quasalix.driver.HsbApplication
import com.quasalix.driver.R
import com.quasalix.driver.ui.common.VerifyCode

class SetTraPwdCheckFragment : BaseFragment() {
    private var etName: EditText? = null
    private var etCode: EditText? = null
    private var tvDesc: TextView? = null
    private var etIDCard: EditText? = null
    private var btnOk: Button? = null
    private var mobile: String? = null
    private var verifyCode: VerifyCode? = null
    var codeType = 1
    /**
     * Gates the countdown display: schedule callbacks that arrive before the first tap on the send
     * button are ignored, so that button stays visible. Nothing ever sets it back to false.
     */
    private var sendTapped: Boolean? = false
    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater!!.inflate(R.layout.me_set_trapwd_check, null)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must run before any use of etCode, tvDesc or btnOk, because those fields stay null until
        // assigned here.
        assignViews()
        checkPwd()
        verifyCode = object : VerifyCode(context) {
            override fun onCodeObtain(code: String?) {
                etCode!!.setText(code)
            }

            override fun onSendSmsSchedule(seconds: Int) {
                if(sendTapped!!) {
                    // A value below 1 means the countdown has ended. For example, 0 brings the
                    // send button back, while 42 hides the button and shows "42s".
                    if (seconds < 1) {
                        (getView().findViewById(R.id.btnSendCode) as Button?)!!.visibility = View.VISIBLE
                        (getView().findViewById(R.id.tvSeconds) as TextView?)!!.visibility = View.GONE
                    } else {
                        (getView().findViewById(R.id.btnSendCode) as Button?)!!.visibility = View.GONE
                        (getView().findViewById(R.id.tvSeconds) as TextView?)!!.visibility = View.VISIBLE
                        (getView().findViewById(R.id.tvSeconds) as TextView?)!!.text = "${seconds}s"
                    }
                }
            }
        }
        verifyCode!!.clearSeconds()
        mobile = HsbApplication.getInstance().accountManager.lastLoginMobile
        // 手机号中间四位以 * 显示
        if (!TextUtils.isEmpty(mobile))
            // Requires at least 7 characters. For example, "13812345678" is shown as
            // "138****5678".
            tvDesc!!.setText("${mobile!!.substring(0, 3)}****${mobile!!.substring(7, mobile!!.length)}")
        (getView().findViewById(R.id.btnSendCode) as Button?)!!.setOnClickListener {
            // The result of the permission request is not awaited: both callbacks are empty, so
            // sendSms below runs whether or not the permissions are granted.
            PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(BaseActivity.getCurrent(),
                    arrayOf(Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS),
                    object : PermissionsManager.PermissionsResultAction() {
                        override fun onGranted() {
                        }

                        override fun onDenied(permission: String) {
                        }
                    })
            if (!TextUtils.isEmpty(mobile)) {
                verifyCode!!.sendSms(codeType, mobile!!)
            }
            // Set even when mobile is empty and no SMS was sent, which lets later countdown
            // callbacks update the buttons.
            sendTapped=true
        }
        btnOk!!.setOnClickListener {
            // Fields are checked in the order code, name, ID card, and only the first empty one is
            // reported.
            if (TextUtils.isEmpty(etCode!!.getText())) {
                Toast.makeText(context, "请输入验证码", Toast.LENGTH_SHORT).show()
            } else if (TextUtils.isEmpty(etName!!.text)) {
                Toast.makeText(context, "姓名不能为空", Toast.LENGTH_SHORT).show()
            } else if (TextUtils.isEmpty(etIDCard!!.text)) {
                Toast.makeText(context, "身份证号不能为空", Toast.LENGTH_SHORT).show()
            } else {
                // Every later path closes this dialog: a rejected code, the checkUser reply, or
                // the encryption exception.
                ProgressDialog.show(context)
                // Captured now, so the code handed to SetTraPwdFragment is exactly the one sent
                // for verification, even if the field is edited while the request runs.
                val verifyCodeStr = etCode!!.text.toString()
                HsbApplication.getInstance().meManager.verifyTradeCode(mobile!!, verifyCodeStr, object : ActionCallBack<Boolean>() {
                    override fun call(result: Boolean?) {
                        // Only an explicit false is rejected; a null result falls through to the
                        // success branch.
                        if (result == false) {
                            ProgressDialog.close()
                            Toast.makeText(BaseActivity.getCurrent(), "验证码不正确", Toast.LENGTH_SHORT).show()
                        } else {
                            try {
                                // The key is reloaded on every press. Any failure while loading
                                // it, encrypting, or on a null encryption result via the !! below
                                // ends in the catch.
                                val rawResourceStream = resources.openRawResource(R.raw.rsa_public_key)
                                val publicKey = RSAUtils.loadPublicKey(rawResourceStream)
                                val name = RSAUtils.encryptData(etName!!.text.toString(), publicKey)
                                val iDCard = RSAUtils.encryptData(etIDCard!!.text.toString(), publicKey)
                                HsbApplication.getInstance().meManager.checkUser(name!!, iDCard!!, object : CallBack {
                                    override fun call(msg: String?) {
                                        ProgressDialog.close()
                                        // Returns after closing the dialog if the view is gone, so
                                        // a detached fragment's context is not used.
                                        if (isViewDestoryed()) return
                                        // A non-empty message is treated as a refusal and shown to
                                        // the user; a null or empty message means the check
                                        // passed.
                                        if (!TextUtils.isEmpty(msg)) {
                                            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
                                        } else {
                                            val setTraPwdFragment = SetTraPwdFragment()
                                            val args = Bundle()
                                            args.putString("VERIFYCODESTR", verifyCodeStr)
                                            setTraPwdFragment.setArguments(args)
                                            CommonActivity.showFragment(setTraPwdFragment)
                                            verifyCode!!.clearSeconds()
                                            // Finishes the hosting activity after asking
                                            // CommonActivity to show the next fragment.
                                            activity.finish()
                                        }
                                    }
                                })
                            } catch (e: Exception) {
                                e.printStackTrace()
                                ProgressDialog.close()
                                Toast.makeText(context, "密码加密失败", Toast.LENGTH_SHORT).show()
                            }
                        }
                    }

                })
            }
        }
    }

    private fun assignViews() {
        etName = view!!.findViewById(R.id.etName) as EditText
        etCode = view!!.findViewById(R.id.etCode) as EditText
        tvDesc = view!!.findViewById(R.id.tvDesc) as TextView
        etIDCard = view!!.findViewById(R.id.etIDCard) as EditText
        btnOk = view!!.findViewById(R.id.btnOk) as Button
    }

    override fun onDestroy() {
        // Assumes onViewCreated has run, since verifyCode is only created there.
        verifyCode!!.clearSeconds()
        verifyCode!!.unregisterSmsReceiver()
        super.onDestroy()
    }


    // 根据是否已设置交易密码切换提示与标题
    private fun checkPwd() {
        HsbApplication.getInstance().meManager.checkTransactionPassword(object : ResultCallBack<Boolean>() {
            override fun call(msg: String?, result: Boolean?) {
                if (isViewDestoryed()) return
                // Either an error message or a false result counts as having no password yet: the
                // hint is hidden and the title reads set. Only an empty message together with true
                // shows the hint and the change title.
                if (!TextUtils.isEmpty(msg) || !result!!) {
                    (view.findViewById(R.id.tvHint) as TextView?)!!.visibility = View.GONE
                    setTitle("设置交易密码")
                } else {
                    (view.findViewById(R.id.tvHint) as TextView?)!!.visibility = View.VISIBLE
                    setTitle("更改交易密码")
                }
            }
        })
    }
}
