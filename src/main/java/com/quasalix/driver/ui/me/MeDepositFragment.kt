/*
 * Shows a driver's deposit screen as a list: the first row is a summary header, and every later
 * row is one deposit log entry. The adapter fetches the deposit requirement and then the log, and
 * stores the requirement so the header can be bound from it. The header's button asks for payment
 * data and hands it to WeChat Pay; when WeChat is not installed, it offers a dial-out dialog
 * instead. The pay callback sets paySuccess, and onResume later reads it to decide whether to
 * reload the list.
 */
package com.quasalix.driver.ui.me

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import com.quasalix.core.ui.BaseActivity
import com.quasalix.core.ui.BaseFragment
import com.quasalix.core.ui.widget.ConfirmDialog
import com.quasalix.core.ui.widget.DefaultListView
import com.quasalix.core.ui.widget.LoadingLayout
import com.quasalix.core.ui.widget.ProgressDialog
import com.quasalix.core.ui.widget.RecyclerAdapter
import com.quasalix.core.utils.DateUtil
import com.quasalix.core.utils.FormatUtil
import com.quasalix.core.utils.ResultCallBack
import com.quasalix.driver.HsbApplication
import com.quasalix.driver.R
import com.quasalix.driver.ThirdParty.WechatPay
import com.quasalix.driver.model.DepositEntiey
import com.quasalix.driver.model.DepositPayEntity
import com.quasalix.driver.model.NeedDePositEntity
import com.quasalix.driver.wxapi.WXPayEntryActivity

class MeDepositFragment : BaseFragment() {

    private var listView: DefaultListView? = null
    /**
     * Written only by the WeChat callback and read by the delayed check in onResume. A success
     * stays true until a later callback with a non-zero code resets it.
     */
    private var paySuccess: Boolean = false
    /**
     * Set only after payment data has been handed to WeChat. This means onResume shows its
     * progress wait only when returning from a payment attempt, and the delayed task clears it
     * again.
     */
    private var wechatToPay: Boolean = false

    /**
     * Built lazily on first use in the header click handler, bound to the activity that
     * BaseActivity.current holds at that moment. errCode 0 counts as paid and -2 as cancelled. Any
     * other code is treated as an error, and the two non-zero branches differ only in the toast
     * text.
     */
    private val wechatPay by lazy { object :WechatPay(BaseActivity.current){
        override fun onPayBack(event: WXPayEntryActivity.WXPayEvent) {
            if(event.resp.errCode == 0){
                paySuccess = true
            }else if (event.resp.errCode == -2){
                Toast.makeText(context, "支付已取消", Toast.LENGTH_SHORT).show()
                paySuccess = false
            }else{
                paySuccess = false
                Toast.makeText(context, "支付出错", Toast.LENGTH_SHORT).show()
            }
        }
    } }

    /**
     * The fragment's whole view is the list widget. onViewCreated attaches the adapter, and the
     * adapter's onLoadData supplies the content.
     */
    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        listView = DefaultListView(context)
        return listView
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setTitle("司机资料")


        listView?.let {
            it.setDataAdapter(depositAdapter)
        }
    }

    override fun onResume() {
        super.onResume()

        if(wechatToPay){
            ProgressDialog.show(BaseActivity.current)

            // Waits 2000 ms so the pay callback can set paySuccess before it is read, with the
            // progress dialog covering the wait. A failed or cancelled payment just closes the
            // dialog and leaves the list as it was.
            view!!.postDelayed(object :Runnable{
                override fun run() {
                    ProgressDialog.close()
                    if(paySuccess){
                        listView?.LoadData()
                    }
                    wechatToPay = false
                }
            },2000)
        }
    }

    /**
     * Adapter positions are shifted by one for the header. For example, a log of 3 entries gives a
     * count of 4: the header sits at 0, and positions 1 to 3 read datas[0] to datas[2].
     */
    var depositAdapter = object : RecyclerAdapter<DepositEntiey>(){

        // View type reported for position 0. onCreateView compares against it to choose the header
        // layout over the entry layout.
        var topType = 1002
        // Filled by the first request in onLoadData and read only when binding the header. While
        // it is null, the header keeps its layout's default texts and visibilities.
        var depositeEntity: NeedDePositEntity? = null

        // Two chained requests. The deposit summary is stored first so the header has data when
        // the log rows arrive. Either failure switches the loading layout to Error and ends the
        // load with an empty list.
        override fun onLoadData(index: Int, callBack: (List<DepositEntiey>?) -> Unit) {
            HsbApplication.instance.meManager.getIsNeedDeposit(object :ResultCallBack<NeedDePositEntity>(){
                override fun call(msg: String?, result: NeedDePositEntity?) {
                    // Success is judged by an empty msg, not by a non-null result, so a null
                    // result can still be stored before the log request runs.
                    if(TextUtils.isEmpty(msg)){
                        depositeEntity = result

                        HsbApplication.instance.meManager.getDepositLog(object :ResultCallBack<List<DepositEntiey>>(){
                            override fun call(desMsg: String?, desResult: List<DepositEntiey>?) {
                                if(TextUtils.isEmpty(desMsg)){
                                    listView?.let {
                                        it.getLoadingLayout()?.setResult(LoadingLayout.LoadingResult.Success)
                                    }
                                    callBack(desResult)
                                }else {
                                    listView?.let {
                                        it.getLoadingLayout()?.setResult(LoadingLayout.LoadingResult.Error)
                                    }
                                    callBack(null)
                                }
                            }
                        })
                    }else{
                        listView?.let {
                            it.getLoadingLayout()?.setResult(LoadingLayout.LoadingResult.Error)
                        }
                        callBack(null)
                    }
                }
            })
        }

        // one extra row at position 0 for the deposit summary header
        override fun getItemCount(): Int {
            return super.getItemCount() + 1
        }


        override fun getItemViewType(position: Int): Int {
            return if (position == 0) topType else super.getItemViewType(position)
        }

        override fun onCreateView(inflater: LayoutInflater, viewType: Int): View? {

            return if(viewType == topType)
                inflater.inflate(R.layout.me_cash_deposit_top,null)
            else
                inflater.inflate(R.layout.me_cash_deposit_item,null)

        }

        override fun onBindView(holder: RecyclerViewHolder<*>, sourcedata: DepositEntiey?, position: Int) {

            // Position 0 is always the header, whatever data the base adapter holds.
            if (position == 0){

                val tvMoney = holder.findViewById<TextView>(R.id.tvBalance)
                val tvDesc = holder.findViewById<TextView>(R.id.tvDesc)
                val btnOk = holder.findViewById<View>(R.id.btnOk)
                val tvStatus = holder.findViewById<View>(R.id.tvStatus)

                // Both branches show the same amounts. They differ only in showing the pay button
                // when a deposit is needed, and the status view otherwise.
                if(depositeEntity != null){
                    if(depositeEntity!!.isNeedDeposit){
                        tvMoney!!.text = "￥" + FormatUtil.moneyFormat(depositeEntity!!.currentDeposit)
                        tvDesc!!.text = "根据您的车型，您的保证金至少需保持在￥" + FormatUtil.moneyFormat(depositeEntity!!.needDeposit)

                        btnOk!!.visibility = View.VISIBLE
                        tvStatus!!.visibility = View.GONE
                    }else{
                        tvMoney!!.text = "￥" + FormatUtil.moneyFormat(depositeEntity!!.currentDeposit)
                        tvDesc!!.text = "根据您的车型，您的保证金至少需保持在￥" + FormatUtil.moneyFormat(depositeEntity!!.needDeposit)

                        btnOk!!.visibility = View.GONE
                        tvStatus!!.visibility = View.VISIBLE
                    }
                }

                // Every bind of the header installs a fresh listener, replacing the one from the
                // previous bind.
                btnOk!!.setOnClickListener { //交保证金
                    ProgressDialog.show(BaseActivity.current)
                    HsbApplication.instance.meManager.payDeposit(object :ResultCallBack<DepositPayEntity>(){
                        override fun call(msg: String?, result: DepositPayEntity?) {
                            ProgressDialog.close()
                            // The progress dialog is closed first, so it never stays open, even
                            // when the fragment's view is already gone and no further dialog or
                            // payment is started.
                            if (isViewDestoryed()) return

                            val wxInstallStatus = wechatPay.wxInstallStatus

                            // This check runs after the payment request has returned, and on this
                            // path msg and result are not looked at. The user is shown a chain of
                            // two confirm dialogs.
                            if (!wxInstallStatus) {
                                val confirmView = ConfirmDialog(context)
                                confirmView.setMsg("未在您的手机上发现微信APP")
                                confirmView.setOkText("现金缴纳")
                                confirmView.setCancelText("取消缴纳")
                                confirmView.setOnConfirmListener(object :ConfirmDialog.OnConfirmListener{
                                    override fun onConfirm(result: Int) {
                                        // A result of 1 opens the second dialog; any other result
                                        // cancels the first one.
                                        if(result == 1){
                                            val cofirmView2 = ConfirmDialog(context)
                                            cofirmView2.setMsg("现金缴纳请联系示例物流客服\n020-55501234")
                                            cofirmView2.setOkText("呼叫")
                                            cofirmView2.setCancelText("取消")
                                            cofirmView2.setOnConfirmListener(object :ConfirmDialog.OnConfirmListener{
                                                override fun onConfirm(result: Int) {
                                                    if(result == 1){
                                                        val call = "tel:02055501234"
                                                        // ACTION_DIAL only fills in the dialer, so the user
                                                        // still has to place the call.
                                                        val intent = Intent(Intent.ACTION_DIAL, Uri.parse(call))
                                                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                                        startActivity(intent)
                                                    }else{
                                                        cofirmView2.cancel()
                                                    }
                                                }
                                            })
                                            cofirmView2.show()
                                        }else{
                                            confirmView.cancel()
                                        }
                                    }
                                })
                                confirmView.show()
                            } else {
                                // With WeChat present, a non-empty msg is shown as a toast, and no
                                // payment is started or flagged.
                                if (!TextUtils.isEmpty(msg))
                                    Toast.makeText(BaseActivity.current, msg, Toast.LENGTH_SHORT).show()
                                else {
                                    // wechatToPay is set only after the pay call has been issued,
                                    // so onResume's check applies once the user comes back from
                                    // WeChat.
                                    wechatPay.pay(result!!.payData)

                                    wechatToPay = true

                                }
                            }

                        }
                    })
                }
            }else{
                // Log rows read datas at position - 1 to skip the header row.
                val data = datas.get(position - 1)
                if(data != null){

                    val tvTime = holder.findViewById<TextView>(R.id.tvTime)
                    val tvDetail = holder.findViewById<TextView>(R.id.tvDetail)
                    val tvMoney = holder.findViewById<TextView>(R.id.tvBalance)

                    // Formats the converted timestamp as a year-month-day date string, using the
                    // device's default locale and time zone.
                    val simpleDateFormat = java.text.SimpleDateFormat("yyyy-MM-dd")
                    val date = simpleDateFormat.format(DateUtil.TimestampToDate(data.createdDate))

                    tvTime!!.text = date

                    var amount = ""
                    // Type 1 is shown as an incoming amount with a plus sign, and every other type
                    // value shows a minus sign. In both cases the number comes from
                    // FormatUtil.moneyFormat, followed by the currency suffix.
                    if(data.type == 1){
                        amount = "+" + FormatUtil.moneyFormat(data.amount) + "元"
                    }else{
                        amount = "-" + FormatUtil.moneyFormat(data.amount)  + "元"
                    }

                    tvMoney!!.text = amount
                    tvDetail!!.text = data.reason
                }
            }

        }


    }

}
