/*
 * Shows a driver's platform information-fee status as a header row above a list of past fee
 * payments, and lets the driver pay the fee through WeChat Pay. The adapter first loads the driver
 * detail and then the fee log. It keeps the detail for the header row at position 0 and shows the
 * log rows after it. Tapping the header's button asks the server for pay data. It then either
 * starts WeChat Pay or, when WeChat is not installed, offers cash payment by phone. Two flags link
 * the payment to onResume: one is set when a payment is launched and one by the payment callback,
 * and together they decide whether the list reloads on return.
 */
package com.quasalix.driver.ui.me

import android.content.Context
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
import com.quasalix.driver.model.DepositPayEntity
import com.quasalix.driver.model.DriverDetailEntity
import com.quasalix.driver.model.InfoFeeEntity
import com.quasalix.driver.wxapi.WXPayEntryActivity
import java.text.SimpleDateFormat

class MeInfoFeeFragment : BaseFragment() {

    /**
     * Created in onCreateView and used both as the adapter's host and as the loading indicator; it
     * is null before the view exists.
     */
    private var listView: DefaultListView? = null

    /**
     * Set by onPayBack from the WeChat result code and read in onResume after the delay to decide
     * whether to reload.
     */
    private var paySuccess = false

    /**
     * Set true right after a payment is launched, so onResume knows the screen is coming back from
     * WeChat; the delayed check clears it.
     */
    private var wechatToPay = false

    /**
     * Built on first use, with this screen's own activity, which is current by then.
     */
    private val wechatPay by lazy { object : WechatPay(BaseActivity.getCurrent() as Context) {
        /**
         * Result code 0 counts as success and -2 as a cancel by the user; any other code is shown
         * as a payment error. Each branch sets paySuccess so the next onResume check sees this
         * outcome.
         */
        override fun onPayBack(event: WXPayEntryActivity.WXPayEvent) {
            if (event.resp.errCode == 0)
                paySuccess = true
            else if (event.resp.errCode == -2) {
                Toast.makeText(this@MeInfoFeeFragment.getContext(), "支付已取消", Toast.LENGTH_SHORT).show()
                paySuccess = false
            } else {
                paySuccess = false
                Toast.makeText(this@MeInfoFeeFragment.getContext(), "支付出错", Toast.LENGTH_SHORT).show()
            }
        }
    } }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The list view is the whole screen; getContext() is forced non-null, which holds while
        // the fragment is attached.
        listView = DefaultListView(getContext()!!)
        return listView
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTitle("司机资料")
        // The adapter's onLoadData supplies the rows, and a reload goes through listView.LoadData.
        listView?.setDataAdapter(infoAdapter)
    }

    override fun onResume() {
        super.onResume()
        if (wechatToPay) {
            // Back from WeChat: wait briefly for the payment result before reloading
            ProgressDialog.show(BaseActivity.getCurrent() as Context)
            // The 2000 ms delay gives the WeChat callback time to set paySuccess before it is
            // read; view!! expects the fragment to still have its view when resumed.
            view!!.postDelayed({
                ProgressDialog.close()
                if (paySuccess) {
                    listView?.LoadData()
                }
                // The flag is cleared only inside the delayed block, so a second onResume within
                // those 2 seconds posts another check.
                wechatToPay = false
            }, 2000)
        }
    }

    /**
     * Position 0 is the header and every log row follows it, so list positions are one ahead of
     * indexes into datas.
     */
    var infoAdapter: RecyclerAdapter<InfoFeeEntity> = object : RecyclerAdapter<InfoFeeEntity>() {

        // Filled by the first request in onLoadData and read when binding the header; while it is
        // null the header keeps its layout defaults apart from the hidden days label.
        var driverDetailEntity: DriverDetailEntity? = null

        // View type of the header row at position 0
        var topType: Int = 1002

        // Two requests run in sequence: first the driver detail, then the fee log. The log request
        // is made only when the detail call returns an empty message. A non-empty message at
        // either step sets the loading layout to error and passes null to the callback. index is
        // not used.
        override fun onLoadData(index: Int, callBack: (List<InfoFeeEntity>?) -> Unit) {
            HsbApplication.getInstance().driverInfoManager
                    .getDriverDetailInfo(object : ResultCallBack<DriverDetailEntity>() {
                        override fun call(msg: String?, result: DriverDetailEntity?) {
                            if (TextUtils.isEmpty(msg)) {
                                driverDetailEntity = result
                                HsbApplication.getInstance().meManager
                                        .getInfoFeeLog(object : ResultCallBack<List<InfoFeeEntity>>() {
                                            override fun call(desMsg: String?, desResult: List<InfoFeeEntity>?) {
                                                if (TextUtils.isEmpty(desMsg)) {
                                                    listView?.getLoadingLayout()?.setResult(LoadingLayout.LoadingResult.Success)
                                                    // The list gets data only when the log loads without
                                                    // a message. On error the load ends with no rows.
                                                    callBack.invoke(desResult)
                                                } else {
                                                    listView?.getLoadingLayout()?.setResult(LoadingLayout.LoadingResult.Error)
                                                    callBack.invoke(null)
                                                }
                                            }
                                        })
                                // This runs as soon as the log request is started, before its
                                // answer arrives, and the log callback then sets the loading state
                                // again.
                                listView?.getLoadingLayout()?.setResult(LoadingLayout.LoadingResult.Success)
                            } else {
                                listView?.getLoadingLayout()?.setResult(LoadingLayout.LoadingResult.Error)
                                callBack.invoke(null)
                            }
                        }
                    })
        }

        override fun getItemCount(): Int {
            // Adds one row for the header, so an empty log still shows the header.
            return super.getItemCount() + 1
        }

        override fun getItemViewType(position: Int): Int {
            return if (position == 0)
                topType
            else super.getItemViewType(position)
        }

        // The header and the log rows use separate layouts, chosen by the view type from
        // getItemViewType.
        override fun onCreateView(inflater: LayoutInflater, viewType: Int): View? {
            if (viewType == topType) {
                return inflater.inflate(R.layout.me_infofee_top, null)
            } else {
                return inflater.inflate(R.layout.me_infofee_item, null)
            }
        }

        override fun onBindView(holder: RecyclerViewHolder<*>, result: InfoFeeEntity?, position: Int) {

            // For the header row the result argument is ignored and only driverDetailEntity is
            // read.
            if (position == 0) {
                val tvTime = holder.findViewById(R.id.tv_info_date) as TextView
                val tvDesc = holder.findViewById(R.id.tv_info_desc) as TextView
                val btnOk = holder.findViewById<View>(R.id.button_next_btn)
                val tvLastDay = holder.findViewById(R.id.tv_my_licence_date) as TextView
                // Hidden by default; only the near-expiry branch and the expired branch below show
                // it.
                tvLastDay.visibility = View.GONE
                if (driverDetailEntity != null) {
                    tvDesc.text = "根据您的车型，您的平台信息费为每30天" +
                            FormatUtil.moneyFormat(driverDetailEntity!!.monthlyInfoFee) + "元"
                    // With status 10, the expiration date is shown and the button appears only
                    // near expiry. With any other status the button always shows: a positive
                    // expiration date is labelled expired, while 0 or less shows a dash.
                    if (driverDetailEntity!!.infoFeeStatus == 10) {
                        tvTime.text = SimpleDateFormat("yyyy年MM月dd日").format(
                                DateUtil.TimestampToDate(driverDetailEntity!!.infoFeeExpirationDate))
                        // Milliseconds left until expiry, as a Long.
                        var lastDay = driverDetailEntity!!.infoFeeExpirationDate -
                                System.currentTimeMillis()
                        // Offer renewal when fewer than 5 days remain
                        if (lastDay < 1000 * 3600 * 24 * 5) {
                            btnOk.visibility = View.VISIBLE
                            tvLastDay.visibility = View.VISIBLE
                            tvLastDay.text = "剩余" + (lastDay) / 1000 / 3600 / 24 + "天"
                            // A negative remainder replaces the day count with the expired label.
                            if (lastDay < 0)
                                tvLastDay.text = "已过期"
                        } else {
                            tvLastDay.visibility = View.GONE
                            btnOk.visibility = View.GONE
                        }
                    } else {
                        btnOk.visibility = View.VISIBLE
                        if (driverDetailEntity!!.infoFeeExpirationDate > 0) {
                            tvLastDay.visibility = View.VISIBLE
                            tvLastDay.text = "已过期"
                            tvTime.text = SimpleDateFormat("yyyy年MM月dd日").format(
                                    DateUtil.TimestampToDate(driverDetailEntity!!.infoFeeExpirationDate))
                        } else {
                            tvTime.text = "-"
                        }
                    }
                }
                // The listener is set on every bind of the header, even when driverDetailEntity is
                // null.
                btnOk.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(it: View) {
                        ProgressDialog.show(BaseActivity.getCurrent() as Context)
                        // The progress dialog closes on any answer. After the view check, the
                        // WeChat install check runs before the message check, so without WeChat
                        // the cash dialog appears even when the server returned an error.
                        HsbApplication.getInstance().meManager.payInfo(object : ResultCallBack<DepositPayEntity>() {
                            override fun call(msg: String?, result: DepositPayEntity?) {
                                ProgressDialog.close()
                                if (isViewDestoryed()) return
                                val wxInstalled = wechatPay.wxInstallStatus
                                if (!wxInstalled) {
                                    // Confirming (result 1) opens a second dialog whose confirm
                                    // starts the phone dialer with the number shown. Any other
                                    // result cancels whichever dialog is showing.
                                    val confirmDialog = ConfirmDialog(getContext()!!)
                                    confirmDialog.setMsg("未在您的手机上发现微信APP")
                                    confirmDialog.setOkText("现金缴纳")
                                    confirmDialog.setCancelText("取消缴纳")
                                    confirmDialog.setOnConfirmListener(object : ConfirmDialog.OnConfirmListener {
                                        override fun onConfirm(result: Int) {
                                            if (result == 1) {
                                                // This inner dialog shadows the outer one, so the
                                                // cancel in its listener acts on the inner dialog.
                                                val confirmDialog = ConfirmDialog(getContext()!!)
                                                confirmDialog.setMsg("现金缴纳请联系平台客服\n010-55550100")
                                                confirmDialog.setOkText("呼叫")
                                                confirmDialog.setCancelText("取消")
                                                confirmDialog.setOnConfirmListener(object : ConfirmDialog.OnConfirmListener {
                                                    override fun onConfirm(result: Int) {
                                                        if (result == 1) {
                                                            val intent = Intent(Intent.ACTION_DIAL,
                                                                    Uri.parse("tel:01055550100"))
                                                            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                                            startActivity(intent)
                                                        } else
                                                            confirmDialog.cancel()
                                                    }
                                                })
                                                confirmDialog.show()
                                            } else
                                                confirmDialog.cancel()
                                        }
                                    })
                                    confirmDialog.show()
                                    return
                                }
                                // A non-empty message is shown as a toast. Otherwise result is
                                // forced non-null so that payData can be read.
                                if (!TextUtils.isEmpty(msg)) {
                                    Toast.makeText(BaseActivity.getCurrent() as Context, msg, Toast.LENGTH_SHORT).show()
                                } else {
                                    wechatPay.pay(result!!.payData)
                                    // Set after pay is started, so the next onResume runs the
                                    // delayed result check.
                                    wechatToPay = true
                                }
                            }
                        })
                    }
                })
            } else {
                // The index is shifted by one because of the header. A null entry leaves the row's
                // views as they were.
                val data = datas[position - 1]
                if (data != null) {
                    val tvTime = holder.findViewById(R.id.tv_info_date) as TextView
                    val tvMoney = holder.findViewById(R.id.tv_info_money) as TextView
                    // Each dot in the order time is shown as a dash.
                    tvTime.text = data.orderTime.replace(".", "-")
                    tvMoney.text = FormatUtil.moneyFormat(data.amount) + "元"
                }
            }
        }

    }

}
