/*
 * Shows the driver's current orders as a list and reloads it each time the screen resumes. The
 * embedded adapter fetches the whole list through the application's order manager, marks the
 * list's loading layout as success or error, and binds each order into a card row. Tapping a card
 * opens TaskActivity for that order's id. onResume attaches the adapter to the list view on the
 * first visit and asks the list to load again on later visits. When a location result arrives
 * after the view is created, all rows are rebound.
 */
package com.quasalix.driver.ui.order

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.baidu.mapapi.model.LatLng
import com.quasalix.core.ui.BaseActivity
import com.quasalix.core.ui.BaseFragment
import com.quasalix.core.ui.widget.DefaultListView
import com.quasalix.core.ui.widget.LoadingLayout
import com.quasalix.core.ui.widget.RecyclerAdapter
import com.quasalix.core.utils.FormatUtil
import com.quasalix.core.utils.ResultCallBack
import com.quasalix.driver.HsbApplication
import com.quasalix.driver.R
import com.quasalix.driver.model.OrderDetailEntity
import com.quasalix.driver.model.OrderTaskEntity
import com.quasalix.driver.ui.main.MainUtil
import java.text.SimpleDateFormat

class TaskListFragment : BaseFragment() {

    /**
     * Held by the fragment for its whole life, so onResume can tell a first visit (no adapter on
     * the list yet) from a return and reload instead of attaching again.
     */
    var adapter = object : RecyclerAdapter<OrderDetailEntity>() {
        override fun onCreateView(inflater: LayoutInflater, viewType: Int): View {
            return inflater.inflate(R.layout.order_task_item, null)
        }

        // Each load requests the full current-order list; the callback receives the orders on
        // success or null on failure, and the list's loading layout is set to match.
        override fun onLoadData(index: Int, callBack: (List<OrderDetailEntity>?) -> Unit) {
            HsbApplication.instance.orderManager.getCurrentOrderList(object : ResultCallBack<OrderTaskEntity>() {
                override fun call(msg: String?, result: OrderTaskEntity?) {

                    // An empty or null message means success, and in that case result is taken to
                    // be non-null because it is dereferenced with !!.
                    if (TextUtils.isEmpty(msg)) {
                        // requireView throws if the fragment has no view, so this response must
                        // arrive while the view still exists; the list view is looked up by id on
                        // each call rather than cached.
                        requireView().findViewById<DefaultListView>(R.id.listView).loadingLayout.setResult(LoadingLayout.LoadingResult.Success)

                        callBack(result!!.orders)
                    } else {
                        requireView().findViewById<DefaultListView>(R.id.listView).loadingLayout.setResult(LoadingLayout.LoadingResult.Error)
                        // As in ListCallBack, the adapter hears of the failure too, so its next load runs.
                        callBack(null)

                    }
                }
            })
        }

        // Binds one order per row; data and its carType must be non-null. Optional views are set
        // GONE first and then shown as needed, because a recycled holder keeps whatever visibility
        // it had for the order it showed before.
        override fun onBindView(holder: RecyclerViewHolder<*>, data: OrderDetailEntity?, position: Int) {
            val tvAllCount = holder.get<TextView>(R.id.tvAllCount)

            val tvStart = holder.get<TextView>(R.id.tvStart)
            val tvDistanceStart = holder.get<TextView>(R.id.tvDistanceStart)
            val tvDistan = holder.get<TextView>(R.id.tvDistan)
            val tvCarType = holder.get<TextView>(R.id.tvCarType)
            var tvTime = holder.get<TextView>(R.id.tvTime)
            var tvEnd = holder.get<TextView>(R.id.tvEnd)
            var tvPrice = holder.get<TextView>(R.id.tvPrice)
            var tvPriceTxt = holder.get<TextView>(R.id.tvPriceTxt)

            var flOther1 = holder.get<View>(R.id.flOther1)
            var tvOther1 = holder.get<TextView>(R.id.tvOther1)
            var ivOther1 = holder.get<ImageView>(R.id.ivOther1)
            var flOther2 = holder.get<View>(R.id.flOther2)
            var tvOther2 = holder.get<TextView>(R.id.tvOther2)
            var ivOther2 = holder.get<ImageView>(R.id.ivOther2)
            var flOther3 = holder.get<View>(R.id.flOther3)
            var tvOther3 = holder.get<TextView>(R.id.tvOther3)
            var ivOther3 = holder.get<ImageView>(R.id.ivOther3)
            var flOther4 = holder.get<View>(R.id.flOther4)
            var tvOther4 = holder.get<TextView>(R.id.tvOther4)
            var ivOther4 = holder.get<ImageView>(R.id.ivOther4)
            var flCount = holder.get<View>(R.id.flCount)
            var tvCount = holder.get<TextView>(R.id.tvCount)
            var ivCount = holder.get<ImageView>(R.id.ivCount)
            var cvContent = holder.get<View>(R.id.cvContent)
            var tvDesc = holder.get<TextView>(R.id.tvDesc)

            var flBook = holder.get<FrameLayout>(R.id.flBook)
            var flNow = holder.get<FrameLayout>(R.id.flNow)
            var tvNow = holder.get<TextView>(R.id.tvNow)
            var tvBook = holder.get<TextView>(R.id.tvBook)

            tvCarType.setText(data!!.carType!!.name)
            // Milliseconds since the order time, used only for orders that are not bookings.
            var time = System.currentTimeMillis() - data.logisticsOrderTime

            var displayTime = ""
            if (!data.isBooking) {
                flBook.setVisibility(View.GONE)
                flNow.setVisibility(View.VISIBLE)

                // Elapsed time since the order was placed, as hours and minutes
                val oneHours = 1000 * 60 * 60
                // Example: 5,400,000 ms is over one hour, so this gives "1小时" and leaves 1,800,000
                // ms, which then adds "30分钟". The comparisons are strict, so exactly 3,600,000 ms
                // skips this branch and reads "60分钟".
                if (time > oneHours) {
                    displayTime = (time / oneHours).toString() + "小时"
                    time -= time / oneHours * oneHours
                }
                val oneMin = 1000 * 60
                if (time > oneMin) {
                    displayTime += ((time / oneMin).toString() + "分钟")
                }
                // A gap of one minute or less, including exactly 60,000 ms or a negative gap,
                // produces neither part, so it is shown as one minute.
                if (TextUtils.isEmpty(displayTime)) {
                    displayTime = "1分钟"
                }
                displayTime += ("前下单")
                // A non-empty halfway address list marks the order as multi-stop; the booked
                // branch below picks its label with the same test.
                if (data.halfwayAddress != null && data.halfwayAddress!!.size > 0) {
                    tvNow.setText("即时多点")
                } else {
                    tvNow.setText("即时订单")
                }
            } else {
                flBook.setVisibility(View.VISIBLE)
                flNow.setVisibility(View.GONE)
                // Booked orders show the booking time instead of the elapsed time: a date part
                // from MainUtil followed by hour and minute, formatted with the device's default
                // locale and time zone.
                displayTime = "预约时间 " + MainUtil.getRecordOrederDateStr(data.bookingTime) + SimpleDateFormat(" HH:mm").format(data.bookingTime)
                if (data.halfwayAddress != null && data.halfwayAddress!!.size > 0) {
                    tvBook.setText("预约多点")
                } else {
                    tvBook.setText("预约订单")
                }
            }
            tvTime.setText(displayTime)
            tvDistan.setText("行程预计" + data.expectedMileage + "km")
            // Site name, with the address name added on a second line only when it differs; when
            // both are equal the row stays one line. The receiver below follows the same rule.
            var siteStr = data.senderSiteName
            if (data.senderAddressName != siteStr) {
                siteStr += ("\n" + data.senderAddressName)
            }
            tvStart.setText(siteStr)
            tvDistanceStart.setText("距离您 " + FormatUtil.moneyFormat(BaiduMapUtil.getDistance(HsbApplication.instance.trackManager.lastLocation, LatLng(data.senderY, data.senderX)) / 1000) + "km")
            tvDesc.setText(data.goodsDesc)

            siteStr = data.receiverSiteName
            if (data.receiverAddressName != siteStr) {
                siteStr += ("\n" + data.receiverAddressName)
            }
            tvEnd.setText(siteStr)


            tvDistanceStart.visibility = View.GONE

            tvPrice.setText(FormatUtil.moneyFormat(data.amount))
            // paymentType 1 is shown as paid in red; any other value, including 0 or an unknown
            // code, is shown as unpaid in grey.
            if (data.paymentType == 1) {
                tvPriceTxt.setText("已付款")
                tvPriceTxt.setTextColor(0xffff5555.toInt())
            } else {
                tvPriceTxt.setText("未付款")
                tvPriceTxt.setTextColor(0xff999999.toInt())
            }

            tvPrice.setText(FormatUtil.moneyFormat(data.amount))

            tvCount.visibility = View.GONE
            ivCount.visibility = View.GONE
            flCount.visibility = View.GONE
            // Only orders of type 2 show the count row, with clothsAmount followed by its unit
            // character.
            if (data.type == 2) {
                flCount.visibility = View.VISIBLE
                tvCount.visibility = View.VISIBLE
                ivCount.visibility = View.VISIBLE
                tvCount.setText(data.clothsAmount.toString() + "条")
            }
            tvAllCount.visibility = View.GONE
            // The total number of orders appears under the last row only, found by comparing this
            // entity with the adapter's last item using equals.
            if (data == datas.last()) {
                tvAllCount.visibility = View.VISIBLE
                tvAllCount.setText("当前任务" + datas.size + "单")
            }
            tvDesc.setText(data.goodsDesc)

            flOther1.visibility = View.GONE
            ivOther1.visibility = View.GONE
            tvOther1.visibility = View.GONE
            flOther2.visibility = View.GONE
            ivOther2.visibility = View.GONE
            tvOther2.visibility = View.GONE
            flOther3.visibility = View.GONE
            ivOther3.visibility = View.GONE
            tvOther3.visibility = View.GONE
            flOther4.visibility = View.GONE
            ivOther4.visibility = View.GONE
            tvOther4.visibility = View.GONE
            // Up to four additional requests are shown, one per slot in list order; any after the
            // fourth are not displayed.
            if (data.additionalRequests != null && data.additionalRequests!!.size > 0) {
                flOther1.visibility = View.VISIBLE
                ivOther1.visibility = View.VISIBLE
                tvOther1.visibility = View.VISIBLE
                tvOther1.setText(data.additionalRequests!!.get(0).name)
            }
            if (data.additionalRequests != null && data.additionalRequests!!.size > 1) {
                flOther2.visibility = View.VISIBLE
                ivOther2.visibility = View.VISIBLE
                tvOther2.visibility = View.VISIBLE
                tvOther2.setText(data.additionalRequests!!.get(1).name)
            }
            if (data.additionalRequests != null && data.additionalRequests!!.size > 2) {
                flOther3.visibility = View.VISIBLE
                ivOther3.visibility = View.VISIBLE
                tvOther3.visibility = View.VISIBLE
                tvOther3.setText(data.additionalRequests!!.get(2).name)
            }
            if (data.additionalRequests != null && data.additionalRequests!!.size > 3) {
                flOther4.visibility = View.VISIBLE
                ivOther4.visibility = View.VISIBLE
                tvOther4.visibility = View.VISIBLE
                tvOther4.setText(data.additionalRequests!!.get(3).name)
            }
            // The listener captures this row's order and is replaced on every rebind; the activity
            // is started from BaseActivity.current with the order id under
            // TaskActivity.orderIdKey.
            cvContent.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    val intent = Intent(context, TaskActivity::class.java)
                    intent.putExtra(TaskActivity.orderIdKey, data.id)
                    BaseActivity.current.startActivity(intent)
                }
            })
        }
    }


    /**
     * The layout is inflated without a parent, so its root's XML layout params are not resolved
     * against the container.
     */
    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.order_task_list, null)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setTitle("当前任务")

        // When the location request answers, whether it succeeds or fails, every bound row is
        // redrawn; the message and result are not inspected.
        HsbApplication.instance.trackManager.getCurrentLocation(object : ResultCallBack<LatLng>() {
            override fun call(msg: String?, result: LatLng?) {
                adapter.notifyDataSetChanged()
            }
        })

    }


    override fun onResume() {
        super.onResume()

        // The first resume attaches the adapter; later resumes keep it and start a fresh load, so
        // orders that changed while the screen was away are shown.
        if (requireView().findViewById<DefaultListView>(R.id.listView).rvList.adapter == null) {
            requireView().findViewById<DefaultListView>(R.id.listView).setDataAdapter(adapter)
        } else {
            requireView().findViewById<DefaultListView>(R.id.listView).LoadData()
        }
    }
}
