/*
 * Shows the detail of one money record: the arguments give a record id and a direction flag, the
 * flag picks an income or expense title, and the LoadingLayout's load event calls onRefresh, which
 * asks meManager for a RecordDetailEntity. A null result puts the LoadingLayout into its error
 * state. A non-null result marks success and then fills amount, time, status and order number,
 * relabelling rows and toggling their visibility by the record's type code and the fragment's
 * direction. orderId and direction are read in onCreateView, so they are set before onViewCreated
 * and the request use them.
 */
package com.quasalix.driver.ui.me

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.quasalix.core.ui.BaseFragment
import com.quasalix.core.ui.widget.LoadingLayout
import com.quasalix.core.utils.DateUtil
import com.quasalix.core.utils.FormatUtil
import com.quasalix.core.utils.ResultCallBack
import com.quasalix.driver.HsbApplication
import com.quasalix.driver.R
import com.quasalix.driver.model.RecordDetailEntity

import java.text.SimpleDateFormat

class MeMoneyDetailFragment : BaseFragment() {
    /**
     * Argument keys; a caller must store the id and direction as ints under exactly these strings,
     * or the defaults below stay in place.
     */
    val ORDERID = "ORDERID"
    val DIRECTION = "DIRECTION"

    /**
     * Both stay -1 when there are no arguments or a key is missing; the request is then still sent
     * with orderId -1.
     */
    var orderId = -1;
    var direction = -1;

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (arguments != null){
            orderId = arguments.getInt(ORDERID, -1)
            direction = arguments.getInt(DIRECTION, -1)
        }
        return inflater?.inflate(R.layout.me_money_detail, null)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Only 1 gives the income title "收入详情"; every other value, including the -1 default, gives
        // the expense title.
        if (direction == 1) {
            setTitle("收入详情")
        }else {
            setTitle("支出详情")
        }
        // Nothing is requested here; the first load happens only when the LoadingLayout calls
        // onLoad.
        val layout = getView().findViewById(R.id.loadingLayout) as LoadingLayout
        layout.setOnLoadListener(object : LoadingLayout.SimpleLoadingListener() {
            override fun onLoad() {
                onRefresh()
            }
        })

    }

    /**
     * Runs only when the LoadingLayout fires onLoad; a result that arrives after the view is gone
     * is dropped.
     */
    private fun onRefresh(){
        HsbApplication.getInstance().meManager.getRecordDetail(orderId, object : ResultCallBack<RecordDetailEntity>() {
            override fun call(msg: String?, result: RecordDetailEntity?) {
                // The callback can arrive after the view is destroyed, and every getView() call
                // below would then have no view to search.
                if (isViewDestoryed()) return
                if (result != null){
                    val layout = getView().findViewById(R.id.loadingLayout) as LoadingLayout
                    layout.setResult(LoadingLayout.LoadingResult.Success)
                    getView().findViewById<TextView>(R.id.tvMoney).text = "￥" + FormatUtil.moneyFormat(result.amount);
                    val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                    // createDate is turned into a Date by DateUtil and printed with a 24-hour
                    // pattern, for example 2020-01-05 14:03:09.
                    val time = formatter.format(DateUtil.TimestampToDate(result.createDate))
                    getView().findViewById<TextView>(R.id.tvTime).text = time;

                    val statlist = result.statFlowVos;
                    if (statlist != null && statlist.size > 0){
                        val size = statlist.size
                        // Each entry with isShow true overwrites tvStatus, so the last shown entry
                        // wins; with three entries where the second and third are shown, the
                        // third's name is displayed, and if none is shown the text is left
                        // unchanged.
                        for (i in 0..size-1){
                            if (statlist.get(i).isShow)
                                getView().findViewById<TextView>(R.id.tvStatus).text = statlist.get(i).name
                        }
                    }else{
                        getView().findViewById<TextView>(R.id.tvStatus).text = ""
                    }
                    getView().findViewById<TextView>(R.id.tvId).text = result.orderNo.toString()
                    // These six type codes hide the fee and status rows and reuse the title rows
                    // for ledger labels; tvBank shows "收入" only when the record's own direction is
                    // 1.
                    if (result.type == 2 || result.type == 9 || result.type == 11 || result.type == 12 || result.type == 13 || result.type == 14) {
                        getView().findViewById<LinearLayout>(R.id.llStatus).visibility = View.GONE
                        getView().findViewById<LinearLayout>(R.id.llFee).visibility = View.GONE
                        getView().findViewById<TextView>(R.id.tvTitle1).text = result.name
                        getView().findViewById<TextView>(R.id.tvTitle2).text = "记账时间"
                        getView().findViewById<TextView>(R.id.tvTitle3).text = "入账类型"
                        getView().findViewById<TextView>(R.id.tvBank).text = if (result.direction==1) "收入" else "支出"
                        getView().findViewById<TextView>(R.id.tvTitle4).text = "业务单号"
                        getView().findViewById<TextView>(R.id.tvTitle5).text = "交易描述"
                        getView().findViewById<TextView>(R.id.tvPayType).text = result.description
                    }else{
                        getView().findViewById<LinearLayout>(R.id.llStatus).visibility = View.VISIBLE
                        getView().findViewById<LinearLayout>(R.id.llFee).visibility = View.VISIBLE
                        getView().findViewById<TextView>(R.id.tvHandMoney).text = "￥" + FormatUtil.moneyFormat(result.fee);

                        // This branch goes by the fragment's direction argument, not by
                        // result.direction as the branch above does.
                        if (direction == 1){
                            getView().findViewById<LinearLayout>(R.id.llBank).visibility = View.GONE
                            getView().findViewById<LinearLayout>(R.id.llPayType).visibility = View.VISIBLE
                            getView().findViewById<TextView>(R.id.tvPayType).text = ""
                            getView().findViewById<TextView>(R.id.tvTitle4).text = "交易单号"
                            getView().findViewById<TextView>(R.id.tvTitle5).text = "支付方式"
                            val payType = result.paymentMethod;
                            var sPayType = ""
                            // Only codes 1 to 5 have a label; any other value leaves tvPayType
                            // empty.
                            when (payType){
                                1 -> sPayType = "微信公众号支付"
                                2 -> sPayType = "商联POST支付"
                                3 -> sPayType = "微信扫一扫支付"
                                4 -> sPayType = "微信APP支付"
                                5 -> sPayType = "现金支付"
                            }
                            getView().findViewById<TextView>(R.id.tvPayType).text = sPayType
                        }else{
                            // The expense side shows the bank row with the card from the result
                            // and hides the payment method row; tvTitle5 is not changed here.
                            getView().findViewById<LinearLayout>(R.id.llBank).visibility = View.VISIBLE
                            getView().findViewById<LinearLayout>(R.id.llPayType).visibility = View.GONE
                            getView().findViewById<TextView>(R.id.tvTitle3).text ="提现到"
                            getView().findViewById<TextView>(R.id.tvTitle4).text ="单号"
                            getView().findViewById<TextView>(R.id.tvBank).text = result.bankCard
                        }
                    }
                } else {
                    // A null result shows the error state whatever msg says; no fields are
                    // cleared.
                    val layout = getView().findViewById(R.id.loadingLayout) as LoadingLayout
                    layout.setResult(LoadingLayout.LoadingResult.Error)
                }
            }
        })
    }
}
