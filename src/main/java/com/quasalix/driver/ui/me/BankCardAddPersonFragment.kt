/*
 * Shows the form for adding a personal bank card, prefilled with the holder's name and ID card
 * from the server. The selected bank arrives as a PersonBankCardEntity posted on EventBus and
 * becomes the entity that is submitted. On commit the fields are checked and written into that
 * entity, and an RSA-encrypted copy is sent through meManager. After a successful submit, the
 * screen checks whether a transaction password exists and opens the setup screen if the answer is
 * false. EventBus registration is tied to the view's lifetime.
 */
package com.quasalix.driver.ui.me

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import com.google.gson.Gson
import com.quasalix.core.ui.BaseActivity
import com.quasalix.core.ui.BaseFragment
import com.quasalix.core.ui.CommonActivity
import com.quasalix.core.ui.widget.ProgressDialog
import com.quasalix.core.utils.CallBack
import com.quasalix.core.utils.RSAUtils
import com.quasalix.core.utils.ResultCallBack
import com.quasalix.core.utils.VerifyUtil
import com.quasalix.driver.HsbApplication
import com.quasalix.driver.R
import com.quasalix.driver.model.PersonBankCardEntity
import com.quasalix.driver.model.TransInfoEntity
import com.quasalix.driver.ui.common.AccountCardTextWatcher
import com.quasalix.driver.ui.common.IdCardTextWatcher

import de.greenrobot.event.EventBus
import kotlinx.android.synthetic.main.me_bankcard_add_person.view.*

@SuppressLint("ValidFragment")
class BankCardAddPersonFragment(): BaseFragment() {

    // Card type written into the entity on commit; it is 2 unless the Int constructor sets it.
    private var type = 2
    // Becomes true once the server returns a non-empty ID card; the commit handler then skips the
    // ID card format check for the locked, prefilled field.
    private var exists = false
    // Shared with ListBankFragment when the bank row is tapped, and replaced by whatever entity
    // onEventMainThread receives, so the chosen bank's fields carry into the submission.
    private var personBankCardEntity: PersonBankCardEntity = PersonBankCardEntity()

    constructor(type: Int): this(){
        this.type = type
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater!!.inflate(R.layout.me_bankcard_add_person, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must stay paired with the unregister in onDestroyView, or events would reach a fragment
        // whose view is gone.
        EventBus.getDefault().register(this)
        setTitle("添加银行卡")
        getTransInfo()
        view!!.tvIDCard.addTextChangedListener(IdCardTextWatcher(view.tvIDCard))
        view.etAccount.addTextChangedListener(AccountCardTextWatcher(view.etAccount))
        view.llBankName.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                CommonActivity.showFragment(ListBankFragment(personBankCardEntity))
            }
        })
        view.tvCommit.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val strName = view.tvName.text.toString().trim()
                var strIDCard = view.tvIDCard.text.toString().trim()
                // Spaces are removed from both numbers before validation, so the checks and the
                // server see only the remaining characters.
                val strAccount = view.etAccount.text.toString().trim().replace(" ", "")
                strIDCard = strIDCard.replace(" ", "")
                val strBankName = view.tvBankName.text.toString().trim()
                // All four fields must be non-empty after trimming; an unselected bank, for
                // example, leaves tvBankName empty and ends here with the required-fields toast.
                if (!TextUtils.isEmpty(strIDCard) &&
                        !TextUtils.isEmpty(strName) &&
                        !TextUtils.isEmpty(strAccount) &&
                        !TextUtils.isEmpty(strBankName)){
                    if (!VerifyUtil.isAccountMatch(strAccount)) {
                        Toast.makeText(activity, "银行卡号输入有误，请重新输入", Toast.LENGTH_SHORT).show()
                        return
                    }
                    if (!exists && !VerifyUtil.isIDCardMatch(strIDCard)) {
                        Toast.makeText(activity, "身份证号码格式错误，请重新输入", Toast.LENGTH_SHORT).show()
                        return
                    }
                    personBankCardEntity.type = type
                    personBankCardEntity.name = strName
                    personBankCardEntity.idCard = strIDCard
                    personBankCardEntity.account = strAccount
                    // Encrypt a copy so the entity kept on screen stays in plain text
                    val copy = Gson().fromJson(Gson().toJson(personBankCardEntity), PersonBankCardEntity::class.java)
                    setRSA(copy)
                    submitPersonBankCardInformation(copy)
                }else {
                    Toast.makeText(activity, "必填信息不能为空", Toast.LENGTH_SHORT).show()
                    return
                }
            }
        })
    }

    // Loads the public key from a raw resource and encrypts name, ID card, account and mobile in
    // that order, in place on the given entity. Any exception is caught and printed, so the entity
    // is still submitted afterwards.
    private fun setRSA(personBankCardEntity: PersonBankCardEntity) {
        try {
            val certificate = resources.openRawResource(R.raw.rsa_public_key)
            val rsaPublicKey = RSAUtils.loadPublicKey(certificate)
            personBankCardEntity.name = RSAUtils.encryptData(personBankCardEntity.name!!, rsaPublicKey)
            personBankCardEntity.idCard = RSAUtils.encryptData(personBankCardEntity.idCard!!, rsaPublicKey)
            personBankCardEntity.account = RSAUtils.encryptData(personBankCardEntity.account!!, rsaPublicKey)
            personBankCardEntity.mobile = RSAUtils.encryptData(personBankCardEntity.mobile!!, rsaPublicKey)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun submitPersonBankCardInformation(personBankCardEntity: PersonBankCardEntity) {
        // On failure the dialog is closed right away; on success it stays open through the
        // transaction-password check and is closed in that callback.
        ProgressDialog.show(activity)
        HsbApplication.getInstance().meManager.submitPersonBankCardInformation(personBankCardEntity, object : CallBack{
            override fun call(msg: String?) {
                if (!TextUtils.isEmpty(msg)) {
                    ProgressDialog.close()
                    Toast.makeText(BaseActivity.current, msg, Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(BaseActivity.current, "银行卡添加成功", Toast.LENGTH_SHORT).show()
                    HsbApplication.getInstance().meManager.checkTransactionPassword(object : ResultCallBack<Boolean>(){
                        override fun call(msg: String?, result: Boolean?) {
                            ProgressDialog.close()
                            if (!TextUtils.isEmpty(msg)){
                                Toast.makeText(BaseActivity.current, msg, Toast.LENGTH_SHORT).show()
                                // The screen goes back whether or not the check returns an error
                                // message.
                                BaseActivity.current.goBack()
                            }else {
                                BaseActivity.current.goBack()
                                // Only an explicit false opens the password setup screen; a null
                                // result just goes back.
                                if (result == false){
                                    CommonActivity.showFragment(SetTraPwdCheckFragment())
                                }
                            }
                        }
                    })

                }
            }
        })
    }

    private fun getTransInfo() {
        ProgressDialog.show(activity)
        HsbApplication.getInstance().meManager.getTransInfo(object : ResultCallBack<TransInfoEntity>(){
            override fun call(msg: String?, result: TransInfoEntity?) {
                ProgressDialog.close()
                // The reply can arrive after the view is destroyed, so view must not be touched
                // then.
                if (isViewDestoryed()) return
                if (TextUtils.isEmpty(msg)) {
                    view!!.tvName.setText(result!!.transName)
                    // A non-empty name or ID card from the server locks that field so the user
                    // cannot change it.
                    if (!TextUtils.isEmpty(result.transName) && result.transName != ""){
                        view!!.tvName.isEnabled = false
                    }
                    if (!TextUtils.isEmpty(result.transIdCard) && result.transIdCard != ""){
                        view!!.tvIDCard.isEnabled = false
                        exists = true
                    }
                    view!!.tvIDCard.setText(result.transIdCard)
                }else {
                    Toast.makeText(activity, "当前网络不佳请稍后再试", Toast.LENGTH_SHORT).show()

                }
            }
        })
    }

    // EventBus calls this on the main thread for each posted PersonBankCardEntity while the
    // fragment is registered; null posts are ignored. The received entity replaces the current
    // one, and its branchName fills the bank field.
    fun onEventMainThread(personBankCardEntity: PersonBankCardEntity?){
        if (personBankCardEntity != null) {
            this.personBankCardEntity = personBankCardEntity
            view!!.tvBankName.text = personBankCardEntity.branchName
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }


}
