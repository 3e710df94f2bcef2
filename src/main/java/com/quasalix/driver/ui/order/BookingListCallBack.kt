/*
 * Decides whether accepting an order needs a confirmation first, based on the driver's task list
 * that this callback receives. An error message is only shown as a toast. If the driver already
 * holds a booking order, a booking order is taken at once, while an immediate one first shows that
 * booking's time and the minutes left. If not, a booking order first shows its own time with a
 * 30-minute warning, and an immediate one is taken at once. Taking means running runnable,
 * directly or from the dialog's confirm; a null runnable does nothing.
 */
package com.quasalix.driver.ui.order

import android.text.Html
import android.text.Spanned
import android.text.TextUtils
import android.widget.Toast

import com.quasalix.core.ui.widget.ConfirmDialog
import com.quasalix.core.ui.widget.ProgressDialog
import com.quasalix.core.utils.DateUtil
import com.quasalix.core.utils.ResultCallBack
import com.quasalix.driver.R
import com.quasalix.driver.model.OrderDetailEntity
import com.quasalix.driver.model.OrderTaskEntity

import java.text.SimpleDateFormat

class BookingListCallBack(private val activity: TaskActivity,internal val runnable: Runnable?) : ResultCallBack<OrderTaskEntity>() {
    override fun call(msg: String?, result: OrderTaskEntity?) {
        // Closed first, so the progress dialog is gone on both the error path and the success
        // path.
        ProgressDialog.close()
        if(!TextUtils.isEmpty(msg)){
            Toast.makeText(activity,msg,Toast.LENGTH_SHORT).show()
        }else{
            // an already accepted booking order, if there is one
            val order = result!!.orders?.find { it.isBooking }
            if(order!=null){
                if(activity.orderEntity!!.isBooking){
                    runnable?.run()
                }else{
                    // Whole minutes until the other booking, truncated by Long division: a booking
                    // 90.5 minutes ahead (5,430,000 ms) gives 90, and a time already past gives a
                    // negative count.
                    val min = (order.bookingTime - System.currentTimeMillis()) / 1000 / 60
                    ConfirmDialog(activity)
                            .setMsg(Html
                                    .fromHtml("您已经有另一个订单<br/>预约时间为<font color='#ff5555'>" +
                                            SimpleDateFormat("MM月dd日 HH:mm").format(DateUtil.TimestampToDate(order.bookingTime)) +
                                            "</font><br/><font color='#9B9B9B'><small>（距离该预约时间还有<font color='#ff5555'>" + min +
                                            "</font>分钟，请注意安排时间）</small></font>"))
                            .setOkText("确认接单")
                            .setIcon(R.mipmap.order_ic_book)
                            .setOnConfirmListener(OnConfirmBookingListener(this))
                            .show()
                }
            } else {
                if(activity.orderEntity!!.isBooking){
                    ConfirmDialog(activity)
                            .setMsg(Html.fromHtml("该订单预约时间为<font color='#ff5555'>" +
                                    SimpleDateFormat("MM月dd日 HH:mm").format(DateUtil.TimestampToDate(activity.orderEntity!!.bookingTime)) +
                                    "</font><br/><font color='#9B9B9B'><small>（请注意在预约前<font color='#ff5555'>30</font>分钟内无法接其他订单）</small></font>"))
                            .setOkText("确认接单")
                            .setIcon(R.mipmap.order_ic_book)
                            .setOnConfirmListener(OnConfirmOrderListener(this))
                            .show()
                }else {
                    runnable?.run()
                }
            }
        }
    }

}
