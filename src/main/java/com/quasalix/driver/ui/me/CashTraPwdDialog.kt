/*
 * Runs a password dialog that confirms a cash withdrawal for one bank card and amount. Building
 * the dialog disables entry behind a progress dialog, fetches fee info, fills the amount and fee
 * labels, then shows itself. Each edit to the hidden password field is mirrored as asterisks
 * across six boxes, and filling the last box starts the submission. The submission dismisses the
 * dialog, RSA-encrypts the password and sends the withdrawal. The result is posted on EventBus, or
 * an error is shown as a toast.
 */
package com.quasalix.driver.ui.me

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.quasalix.core.ui.ActionCallBack
import com.quasalix.core.ui.BaseActivity
import com.quasalix.core.ui.widget.ProgressDialog
import com.quasalix.core.utils.FormatUtil
import com.quasalix.core.utils.RSAUtils
import com.quasalix.core.utils.ResultCallBack
import com.quasalix.driver.HsbApplication
import com.quasalix.driver.R
import com.quasalix.driver.model.BankCardEntity
import com.quasalix.driver.model.CashInfoEntity
import com.quasalix.driver.model.CashResultEntity

import de.greenrobot.event.EventBus

/**
 * The withdrawal amount is held as a Float and widened to Double only for display formatting.
 */
class CashTraPwdDialog(private val mContext: Context, private val bankCardEntity:
BankCardEntity, private val amount: Float) : Dialog(mContext, R.style.FloatDialogStyle) {

    init {
        setContentView(R.layout.me_cash_trapwd_dialog)
        // The boxes are kept in on-screen order, so password character i is masked in tvs[i].
        val tvs = ArrayList<TextView>()
        val tvConfirm1 = findViewById<TextView>(R.id.tvConfirm1)
        tvs.add(tvConfirm1)
        val tvConfirm2 = findViewById<TextView>(R.id.tvConfirm2)
        tvs.add(tvConfirm2)
        val tvConfirm3 = findViewById<TextView>(R.id.tvConfirm3)
        tvs.add(tvConfirm3)
        val tvConfirm4 = findViewById<TextView>(R.id.tvConfirm4)
        tvs.add(tvConfirm4)
        val tvConfirm5 = findViewById<TextView>(R.id.tvConfirm5)
        tvs.add(tvConfirm5)
        val tvConfirm6 = findViewById<TextView>(R.id.tvConfirm6)
        tvs.add(tvConfirm6)
        initPwdEdit(findViewById<EditText>(R.id.etPwdConfirm), tvs)

        val ivCancle = findViewById<ImageView>(R.id.ivCancle)
        ivCancle.setOnClickListener { dismiss() }

        // Entry stays disabled until the fee call returns, so no submission can start before the
        // labels are known.
        ProgressDialog.show(context)
        findViewById<EditText>(R.id.etPwdConfirm).isEnabled = false
        // Both keyboard listeners cast mContext, so the dialog must be built from an Activity.
        setOnShowListener { SoftKeyboardUtil.KeyBoard(mContext as Activity, "open") }
        setOnDismissListener { SoftKeyboardUtil.KeyBoard(mContext as Activity,
            "close") }
        HsbApplication.instance.meManager.getCashInfo(bankCardEntity.id, amount, object
        : ActionCallBack<CashInfoEntity>() {

            // show() runs even when the entity is null, in which case the amount and fee labels
            // keep their layout text.
            override fun call(cashInfoEntity: CashInfoEntity?) {
                ProgressDialog.close()
                findViewById<EditText>(R.id.etPwdConfirm).isEnabled = true

                if (null != cashInfoEntity) {
                    val tv_handMonty = findViewById<TextView>(R.id.tvHandMoney)
                    tv_handMonty.text = "￥" + FormatUtil.moneyFormat(amount.toDouble())

                    val tv_fee = findViewById<TextView>(R.id.tvFee)
                    val fee = "额外扣除￥" + FormatUtil.moneyFormat(cashInfoEntity
                        .curEncashFee) + "手续费"

                    tv_fee.text = fee
                }
                show()
            }

        })
    }

    /**
     * The field must be non-null; the !! throws otherwise.
     */
    private fun initPwdEdit(et: EditText?, tvList: List<TextView>) {
        et!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int)
            {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable) {
                // Clearing every box before refilling makes deletions visible: going from 4 to 3
                // characters blanks boxes 4 to 6.
                for (tv in tvList) {
                    tv.text = ""
                }

                // Characters beyond the number of boxes get no box, and submission fires when
                // index 5 of six boxes is reached.
                for (i in 0..s.length - 1) {
                    if (tvList.size > i) {
                        val tv = tvList[i]
                        tv.text = "*"
                        if (i == tvList.size - 1) {
                            //提交先
                            ProgressDialog.show(context)
                            drawMoney()
                        }
                    }
                }
            }

        })
    }

    private fun drawMoney() {
        try {
            dismiss()
            //获取公钥
            val input = context.resources.openRawResource(R.raw.rsa_public_key)
            val publicKey = RSAUtils.loadPublicKey(input)
            //加密密码
            val encodeTradePassword = RSAUtils.encryptData(
                findViewById<EditText>(R.id.etPwdConfirm).text.toString(), publicKey)
            //提现
            HsbApplication.instance.meManager.cash(bankCardEntity.id, amount,
                encodeTradePassword!!, null, null, object : ResultCallBack<CashResultEntity>() {

                    override fun call(errorMsg: String?, cashResultEntity: CashResultEntity?) {
                        ProgressDialog.close()
                        // A null or empty error message counts as success, and the result entity
                        // is posted even if it is null.
                        if (TextUtils.isEmpty(errorMsg)) {
                            EventBus.getDefault().post(cashResultEntity)
                        } else {
                            Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show()
                        }
                    }
                })
        } catch (e: Exception) {
            e.printStackTrace()
            ProgressDialog.close()
            Toast.makeText(context, "交易密码提交失败", Toast.LENGTH_SHORT).show()
            BaseActivity.getCurrent().goBack()
        }

    }
}
