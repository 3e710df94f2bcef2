/*
 * Screen for entering a transaction password twice and submitting it RSA-encrypted together with a
 * verification code taken from the fragment arguments. On every resume, checkPwd asks the manager
 * whether a password already exists, then picks the hint texts and title for either changing or
 * first setting one. initPwdEdit ties each of the two input fields to six indicator TextViews that
 * mirror how many characters were typed. The OK button checks the input, encrypts the first field
 * with a public key read from a raw resource, and calls transactionPwd behind a progress dialog;
 * on success it returns to the previous screen.
 */
package com.quasalix.driver.ui.me

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import com.quasalix.core.ui.BaseActivity
import com.quasalix.core.ui.BaseFragment
import com.quasalix.core.ui.widget.ProgressDialog
import com.quasalix.core.utils.CallBack
import com.quasalix.core.utils.RSAUtils
import com.quasalix.core.utils.ResultCallBack
import com.quasalix.driver.HsbApplication
import com.quasalix.driver.R

@SuppressLint("ValidFragment")
class SetTraPwdFragment : BaseFragment() {

    /**
     * Verification string read in onViewCreated from the "VERIFYCODESTR" argument and passed as
     * the first argument of transactionPwd; it stays null when the fragment has no arguments.
     */
    private var code: String? = null

    override fun onResume() {
        super.onResume()
        // Runs on each resume, not only at creation, so the hints and title are recomputed
        // whenever the screen returns to the foreground.
        checkPwd()
    }

    private fun checkPwd() {
        val meManager = HsbApplication.getInstance().meManager
        meManager.checkTransactionPassword(object : ResultCallBack<Boolean>() {
            override fun call(msg: String?, result: Boolean?) {
                // The answer arrives asynchronously; returning here keeps requireView from being
                // called after the view is gone.
                if (isViewDestoryed()) return
                // The change wording is used only when there is no message and the result is true;
                // an error message or a false result falls through to the first-time wording
                // below.
                if (msg.isNullOrEmpty()) {
                    if (result!!) {
                        requireView().findViewById<TextView>(R.id.tvPwdHint).text = "请输入新交易密码"
                        requireView().findViewById<TextView>(R.id.tvConfirmHint).text = "请再次输入新交易密码"
                        setTitle("更改交易密码")
                        return
                    }
                }
                requireView().findViewById<TextView>(R.id.tvPwdHint).text = "为保障资金安全，请设置您的6位数字交易密码"
                requireView().findViewById<TextView>(R.id.tvConfirmHint).text = "请再次输入交易密码"
                setTitle("设置交易密码")
            }

        })
    }

    override fun onStop() {
        super.onStop()
        // Both inputs lose focus when the fragment stops.
        requireView().findViewById<EditText>(R.id.etPwd).clearFocus()
        requireView().findViewById<EditText>(R.id.etPwdConfirm).clearFocus()
    }

    override fun onCreateView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater!!.inflate(R.layout.me_set_trapwd, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (this.arguments != null) {
            this.code = this.arguments!!.getString("VERIFYCODESTR").toString()
        }
        // Order matters: afterTextChanged marks tvs[i] for the i-th typed character, so tvPwd1
        // through tvPwd6 must be added left to right.
        val tvs: ArrayList<TextView> = ArrayList()
        tvs.add(requireView().findViewById(R.id.tvPwd1))
        tvs.add(requireView().findViewById(R.id.tvPwd2))
        tvs.add(requireView().findViewById(R.id.tvPwd3))
        tvs.add(requireView().findViewById(R.id.tvPwd4))
        tvs.add(requireView().findViewById(R.id.tvPwd5))
        tvs.add(requireView().findViewById(R.id.tvPwd6))

        initPwdEdit(requireView().findViewById(R.id.etPwd), tvs)

        val tvConfirms: ArrayList<TextView> = ArrayList()
        tvConfirms.add(requireView().findViewById(R.id.tvConfirm1))
        tvConfirms.add(requireView().findViewById(R.id.tvConfirm2))
        tvConfirms.add(requireView().findViewById(R.id.tvConfirm3))
        tvConfirms.add(requireView().findViewById(R.id.tvConfirm4))
        tvConfirms.add(requireView().findViewById(R.id.tvConfirm5))
        tvConfirms.add(requireView().findViewById(R.id.tvConfirm6))
        initPwdEdit(requireView().findViewById(R.id.etPwdConfirm), tvConfirms)

        val button = requireView().findViewById<Button>(R.id.btnOk)
        button.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Checks run in order (empty, then shorter than six, then mismatch), and the first
                // failure shows its toast and stops. For example, "12345" typed in both fields
                // passes the empty check but fails the length check.
                if (TextUtils.isEmpty(requireView().findViewById<EditText>(R.id.etPwd).text) || TextUtils.isEmpty(
                        requireView().findViewById<EditText>(R.id.etPwdConfirm).text
                    )
                ) {
                    Toast.makeText(requireContext(), "密码不能为空", Toast.LENGTH_SHORT).show()
                    return
                }
                if (requireView().findViewById<EditText>(R.id.etPwd).text.length < 6 || requireView().findViewById<EditText>(
                        R.id.etPwdConfirm
                    ).text.length < 6
                ) {
                    Toast.makeText(requireContext(), "密码不能低于六位", Toast.LENGTH_SHORT).show()
                    return
                }

                if (requireView().findViewById<EditText>(R.id.etPwd).text.toString() != requireView().findViewById<EditText>(
                        R.id.etPwdConfirm
                    ).text.toString()
                ) {
                    Toast.makeText(requireContext(), "两次输入密码不一致", Toast.LENGTH_SHORT).show()
                    return
                }

                // Loading the key, encrypting and starting the request share one try, so an
                // exception in any of them closes the dialog, shows the failure toast and leaves
                // the screen.
                try {
                    val inputStream =
                        resources.openRawResource(R.raw.rsa_public_key)
                    val pubKey =
                        RSAUtils.loadPublicKey(inputStream)
                    // Only the first field is encrypted and sent; the confirmation field is used
                    // solely for the match check above.
                    val newPwdEncrypt = RSAUtils.encryptData(
                        requireView().findViewById<EditText>(R.id.etPwd).text.toString(),
                        pubKey
                    )

                    // The dialog is shown only once encryption has succeeded, so a key or
                    // encryption failure never leaves it open.
                    ProgressDialog.show(requireContext())
                    val meManager = HsbApplication.getInstance().meManager
                    meManager.transactionPwd(code!!, newPwdEncrypt!!, null, object : CallBack {
                        override fun call(msg: String?) {
                            // The dialog is closed before the destroyed-view check, so it is
                            // dismissed even when the view is already gone.
                            ProgressDialog.close()
                            if (isViewDestoryed()) return
                            // A non-empty message is treated as the server error and shown as-is
                            // while the user stays on the screen; an empty message means success.
                            if (!msg.isNullOrEmpty()) {
                                Toast.makeText(requireContext(), msg, Toast.LENGTH_SHORT).show()

                            } else {
                                Toast.makeText(requireContext(), "密码设置成功", Toast.LENGTH_SHORT).show()
                                BaseActivity.getCurrent().goBack()
                            }
                        }

                    })
                } catch (e: Exception) {
                    e.printStackTrace()
                    ProgressDialog.close()
                    Toast.makeText(requireContext(), "密码设置失败", Toast.LENGTH_SHORT).show()
                    BaseActivity.getCurrent().goBack()
                }
            }

        })
    }

    private fun initPwdEdit(et: EditText?, tvs: List<TextView>) {
        et!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            // Masks one indicator per typed character
            override fun afterTextChanged(editable: Editable) {
                // Every indicator is blanked first, then the first min(length, 6) are set to "*".
                // With "123" typed, indicators 1–3 show "*" and 4–6 are blank, so deleting a
                // character clears the trailing mark. With seven characters, the size check stops
                // at six.
                for (item in tvs) {
                    item.text = ""
                }
                for (i in 0 until editable.length) {
                    if (tvs.size > i) {
                        tvs[i].text = "*"
                    }
                }
            }
        })
    }
}
