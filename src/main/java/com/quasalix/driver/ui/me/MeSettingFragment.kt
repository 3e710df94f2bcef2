/*
 * Settings screen: onViewCreated reads a DriverEntity from the arguments, shows the btnPwd row
 * only for status 30, shows the size of the cache directory and then calls initBtn. initBtn sets
 * the click listeners, sets the push checkbox from the entity and starts a bank card list request
 * whose reply sets hadBankCard. That flag later decides whether btnSetPwd opens the password check
 * screen or offers to bind a card first. Clearing the cache runs on an AsyncTask and refreshes the
 * size label when it finishes, and push toggles are sent to settingManager as soon as they happen.
 */
package com.quasalix.driver.ui.me

import android.annotation.SuppressLint
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.quasalix.core.ui.BaseActivity
import com.quasalix.core.ui.BaseFragment
import com.quasalix.core.ui.CommonActivity
import com.quasalix.core.ui.widget.ConfirmDialog
import com.quasalix.core.ui.widget.ProgressDialog
import com.quasalix.core.utils.CallBack
import com.quasalix.core.utils.FileUtil
import com.quasalix.core.utils.ResultCallBack
import com.quasalix.driver.AppConfig
import com.quasalix.driver.HsbApplication
import com.quasalix.driver.R
import com.quasalix.driver.ThirdParty.ShareSdkUtil
import com.quasalix.driver.model.BankCardEntity
import com.quasalix.driver.model.DriverEntity
import com.quasalix.driver.ui.account.LoginActivity
import com.nostra13.universalimageloader.core.ImageLoader

import java.io.File

@SuppressLint("ValidFragment")
class MeSettingFragment : BaseFragment(), View.OnClickListener {

    /**
     * Argument key under which a caller stores the DriverEntity as a Parcelable.
     */
    private val DRIVERENTITY = "DRIVERENTITY"
    /**
     * Starts false and becomes true only when the account list reply has no message and at least
     * one card; a tap on btnSetPwd before that reply arrives takes the binding branch.
     */
    private var hadBankCard = false // 是否有绑定银行卡
    /**
     * Stays null when the fragment has no arguments or the key is absent.
     */
    private var driverEntity: DriverEntity? = null;

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.me_setting, null)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTitle("设置");
        // 给fragemnt传值
        if (arguments != null){
            driverEntity = arguments.getParcelable(DRIVERENTITY);
        }
        // Only status 30 shows the row; any other status, or no entity, hides it.
        if (driverEntity != null){
            if (driverEntity?.status == 30){
                getView().findViewById<LinearLayout>(R.id.btnPwd).visibility = View.VISIBLE
            }else{
                getView().findViewById<LinearLayout>(R.id.btnPwd).visibility = View.GONE
            }
        }else {
            getView().findViewById<LinearLayout>(R.id.btnPwd).visibility = View.GONE
        }
        setImageCacheSize()
        initBtn()
    }

    private fun initBtn(){
        getView().findViewById<Button>(R.id.btnOk).setOnClickListener(this)
        getView().findViewById<LinearLayout>(R.id.btnClearCache).setOnClickListener(this)
        getView().findViewById<LinearLayout>(R.id.btnAbout).setOnClickListener(this)
        getView().findViewById<LinearLayout>(R.id.btnShare).setOnClickListener(this)
        getView().findViewById<LinearLayout>(R.id.btnSuggestion).setOnClickListener(this)
        getView().findViewById<LinearLayout>(R.id.btnSetPwd).setOnClickListener(this)
        // The checked state is set before the listener is attached, so this initial value does not
        // send an update request; it is checked only when appNotificationStatus is 10.
        getView().findViewById<CheckBox>(R.id.cbPush).isChecked = (driverEntity != null && driverEntity?.appNotificationStatus == 10)
        getView().findViewById<CheckBox>(R.id.cbPush).setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                // A request goes out on every toggle, and the toast below is shown at once without
                // waiting for the reply; the reply message is shown only when it is non-empty, on
                // the current activity.
                HsbApplication.getInstance().settingManager.updateAppNotificationStatus(isChecked, object : CallBack {
                    override fun call(msg: String?) {
                        if (!TextUtils.isEmpty(msg)){
                            Toast.makeText(BaseActivity.getCurrent(), msg, Toast.LENGTH_SHORT).show()
                        }
                    }
                })

                if (isChecked){
                    Toast.makeText(context, "启用推送", Toast.LENGTH_SHORT).show()
                }else{
                    Toast.makeText(context, "关闭推送", Toast.LENGTH_SHORT).show()
                }
            }
        })

        // The dialog is closed in the callback whatever the outcome.
        ProgressDialog.show(context)
        HsbApplication.getInstance().meManager.getAccountsList(object : ResultCallBack<List<BankCardEntity>>() {
            override fun call(msg: String?, result: List<BankCardEntity>?) {
                ProgressDialog.close()
                // A non-empty msg counts as failure even when a list came back, and hadBankCard is
                // never reset to false here.
                if (TextUtils.isEmpty(msg) && result != null && result.size > 0){ // 已绑定
                    hadBankCard = true
                }
            }
        })
    }

    private fun cleanCache(){
        // onPreExecute and onPostExecute run on the main thread around the background delete, so
        // the dialog opens before the delete and the size label and toast come only after it has
        // finished.
        val task = object: AsyncTask<String, String, String>(){
            override fun onPreExecute() {
                ProgressDialog.show(context)
            }

            override fun onPostExecute(result: String) {
                super.onPostExecute(result)
                setImageCacheSize()
                Toast.makeText(context, "清除成功", Toast.LENGTH_SHORT).show()
                ProgressDialog.close()
            }

            override fun doInBackground(vararg params: String): String {
                // Clears the ImageLoader memory and disk caches, then deletes the AppConfig cache
                // directory through FileUtil.
                ImageLoader.getInstance().clearMemoryCache() // 内存缓存
                ImageLoader.getInstance().clearDiscCache() // 外存缓存
                val dir = AppConfig.getInstance().cachePath;
                val file = File(dir!!)
                FileUtil.DeleteFile(file)
                return ""
            }

        }
        task.execute()
    }

    private fun setImageCacheSize(){
        // A null cachePath, or a failure while measuring or finding the label, is caught here and
        // leaves the previous text in tvCache.
        try {
            val dir = AppConfig.getInstance().cachePath;
            val file = File(dir!!)
            val size = FileUtil.getFileSize(file)
            val cache = getView().findViewById<TextView>(R.id.tvCache)
            // FileUtil turns the byte total into a display string.
            cache.text = FileUtil.FormetFileSize(size)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onClick(v: View?) {
        when (v?.id){
            R.id.btnOk-> {
                // Signs out first, then opens LoginActivity from the current activity and finishes
                // that activity.
                HsbApplication.getInstance().signOut()
                val i = Intent(BaseActivity.getCurrent(), LoginActivity::class.java)
                BaseActivity.getCurrent().startActivity(i)
                BaseActivity.getCurrent().finish()
            }
            R.id.btnClearCache -> {
                ConfirmDialog(context).setMsg("确定清除缓存吗？").setOnConfirmListener(object : ConfirmDialog.OnConfirmListener {
                    override fun onConfirm(result: Int) {
                        // Only a result of 1 counts as confirmation; any other value leaves the
                        // cache alone.
                        if (result == 1) {
                            cleanCache()
                        }
                    }
                }).show()

            }
            R.id.btnAbout -> {
                CommonActivity.showFragment(SettingAboutFrament())
            }

            R.id.btnSetPwd -> {
                // Depends on the list request started in initBtn having returned with at least one
                // card.
                if (hadBankCard){ // 修改提现密码
                    CommonActivity.showFragment(SetTraPwdCheckFragment())
                }else{
                    ConfirmDialog(context).setOkText("去绑定").setMsg("尚未绑定银行卡，现在绑定?").setOnConfirmListener(object : ConfirmDialog.OnConfirmListener {
                        override fun onConfirm(result: Int) {
                            if (result == 1) {
                                // Starts card binding only when the dialog reports 1.
                                CommonActivity.showFragment(BankCardAddPersonFragment())
                            }
                        }
                    }).show()
                }
            }
            R.id.btnShare ->{
                ShareSdkUtil.shareApp()
            }
            R.id.btnSuggestion ->{
                // No screen is opened; this only shows a toast.
                Toast.makeText(context, "该功能正在赶来的路上", Toast.LENGTH_SHORT).show()
            }
        }
    }


}
