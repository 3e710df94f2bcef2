/*
 * Shows the driver's order history as two tabbed, paged lists, each fed by an OrderAdapter that
 * loads pages of OrderListEntity from the application's order manager and binds each entry into an
 * order_item row. onViewCreated connects the pager titles and the tabs, and onResume either
 * installs both adapters or reloads them. The type-2 adapter also shows or hides the fragment's
 * ivPoint marker from its page results. It can reach that view because it is an inner class.
 * Depending on the order status, a row's click opens TaskActivity or OrderDetailActivity.
 */
package com.quasalix.driver.ui.order

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.quasalix.core.ui.BaseActivity
import com.quasalix.core.ui.BaseFragment
import com.quasalix.core.ui.ListCallBack
import com.quasalix.core.ui.widget.DefaultListView
import com.quasalix.core.ui.widget.RecyclerAdapter
import com.quasalix.core.utils.DateUtil
import com.quasalix.core.utils.FormatUtil
import com.quasalix.driver.HsbApplication
import com.quasalix.driver.R
import com.quasalix.driver.model.OrderListEntity
import kotlinx.android.synthetic.main.order_list.*

import java.text.SimpleDateFormat

class OrderListFragment : BaseFragment() {

    /**
     * These are the tab titles, handed to the pager in this order.
     */
    private val titles = arrayOf("全部", "待处理")
    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The layout is inflated with no parent, so the root's layout_ attributes are not applied.
        // A null inflater yields a null view.
        return inflater?.inflate(R.layout.order_list, null)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTitle("历史订单")
        viewPager.setPagerTitles(titles)
        // A limit of 6 is above the two pages, so neither page is torn down while the other one is
        // shown.
        viewPager.setOffscreenPageLimit(6)
        tabs.setupWithViewPager(viewPager)
        tabs.setTabsFromPagerAdapter(viewPager.adapter)

    }

    override fun onResume() {
        super.onResume()
        // Adapters are created on first resume; later resumes only reload the lists
        if (listViewAll.rvList.adapter == null) {
            listViewAll.setDataAdapter(OrderAdapter(listViewAll, 1))
            listViewing.setDataAdapter(OrderAdapter(listViewing, 2))
        } else {
            listViewAll.LoadData()
            listViewing.LoadData()
        }
    }

    /**
     * The adapter is inner so its load callback can call isViewDestoryed and set ivPoint on the
     * fragment. type is passed to getOrderList unchanged to choose the list, and only type 2
     * drives the marker.
     */
    inner class OrderAdapter(private val listView: DefaultListView, val type: Int) : RecyclerAdapter<OrderListEntity>() {
        init {
            // The page size of 10 here matches the 10 passed to getOrderList in onLoadData.
            enableLoadMore(10)
        }

        override fun onLoadData(index: Int, callBack: (List<OrderListEntity>?) -> Unit) {
            // index is the page number supplied by RecyclerAdapter. ListCallBack also receives the
            // list's loadingLayout and the adapter's callBack.
            HsbApplication.instance.orderManager.getOrderList(type, index, 10, object : ListCallBack<List<OrderListEntity>>(index, listView.loadingLayout, callBack) {
                // This runs when a page response arrives, which can be after the fragment's view
                // is gone, so ivPoint is touched only while the view still exists.
                override fun call(result: List<OrderListEntity>?) {
                    // The base ListCallBack handles the result first, and the marker logic below
                    // only adds to that handling.
                    super.call(result)
                    // The pending list shows a marker dot while it has entries
                    if (!isViewDestoryed() && type == 2) {
                        // Only an empty first page hides the dot; an empty later page leaves it
                        // shown, as the earlier pages had entries.
                        if (result != null && result.size > 0) {
                            ivPoint.visibility = View.VISIBLE
                        } else if (index < 1) {
                            ivPoint.visibility = View.GONE
                        }
                    }
                }
            })
        }

        override fun onCreateView(inflater: LayoutInflater, viewType: Int): View {
            // Each row is inflated without a parent, like the fragment's own view.
            return inflater.inflate(R.layout.order_item, null)
        }

        /**
         * data is required to be non-null, because the data!! below throws otherwise. Rows are
         * recycled by the RecyclerView, so every optional view is hidden or reset first and then
         * shown again only when this order needs it.
         */
        override fun onBindView(holder: RecyclerAdapter<OrderListEntity>.RecyclerViewHolder<*>, data: OrderListEntity?, position: Int) {
            val tvTime = holder.get(R.id.tvTime) as TextView
            val tvStatus = holder.get(R.id.tvStatus) as TextView
            val tvStatus2 = holder.get(R.id.tvStatus2) as TextView
            val tvCarType = holder.get(R.id.tvCarType) as TextView
            val tvDistan = holder.get(R.id.tvDistan) as TextView
            val tvPriceTxt = holder.get(R.id.tvPriceTxt) as TextView
            val tvDesc = holder.get(R.id.tvDesc) as TextView
            val tvSendAddress = holder.get(R.id.tvSendAddress) as TextView
            val tvReceiveAddress = holder.get(R.id.tvReceiveAddress) as TextView
            val tvPrice = holder.get(R.id.tvPrice) as TextView
            val llPrice = holder.get<View>(R.id.llPrice)
            val flOther1 = holder.get<View>(R.id.flOther1)
            val tvOther1 = holder.get(R.id.tvOther1) as TextView
            val ivOther1 = holder.get(R.id.ivOther1) as ImageView
            val flOther2 = holder.get<View>(R.id.flOther2)
            val tvOther2 = holder.get(R.id.tvOther2) as TextView
            val ivOther2 = holder.get(R.id.ivOther2) as ImageView
            val flOther3 = holder.get<View>(R.id.flOther3)
            val tvOther3 = holder.get(R.id.tvOther3) as TextView
            val ivOther3 = holder.get(R.id.ivOther3) as ImageView
            val flOther4 = holder.get<View>(R.id.flOther4)
            val tvOther4 = holder.get(R.id.tvOther4) as TextView
            val ivOther4 = holder.get(R.id.ivOther4) as ImageView
            val flCount = holder.get<View>(R.id.flCount)
            val tvCount = holder.get(R.id.tvCount) as TextView
            val ivCount = holder.get(R.id.ivCount) as ImageView
            // Both status labels start hidden, so a reused row does not keep the previous order's
            // label. Statuses that the when below does not match leave them hidden.
            tvStatus.visibility = View.GONE
            tvStatus2.visibility = View.GONE
            // The sender site name is shown, and the address name is added on a second line only
            // when it differs from the site name. For example, site "A" with address "B" shows
            // "A\nB", while "A" with "A" shows just "A".
            var address = data!!.senderSiteName
            if (data.senderAddressName != address)
                address = "$address\n${data.senderAddressName}"
            tvDesc.text = data.goodsDesc
            tvSendAddress.text = address

            address = data.receiverSiteName
            if (data.receiverAddressName != address)
                address = "$address\n${data.receiverAddressName}"
            // With paymentType 1 the paid label shows for every status except 60. Any other
            // payment type clears the text.
            if (data.paymentType == 1) {
                if (data.status != 60)
                    tvPriceTxt.text = "已付款"
                else
                    tvPriceTxt.text = ""
            } else {
                tvPriceTxt.text = ""
            }

            tvReceiveAddress.text = address
            tvDistan.text = "行程预计${data.expectedMileage}km"
            tvCarType.text = data.carTypeName

            // The amount is set on every row, but its llPrice container is hidden just below and
            // shown again only for status 60.
            val priceStr = FormatUtil.moneyFormat(data.settleAmount)
            tvPrice.text = priceStr

            // The formatter is built on every bind with the default locale and time zone, and it
            // prints minutes with dots between the date parts.
            val sdf = SimpleDateFormat("yyyy.MM.dd HH:mm")
            val time = sdf.format(DateUtil.TimestampToDate(data.logisticsOrderTime))
            tvTime.text = time
            llPrice.visibility = View.GONE
            // Only statuses -10, 20, 30, 40, 50 and 60 set a status label, and only 20 to 60 a click
            // listener; any other row keeps the adapter's own item listener, set anew on every
            // bind, which opens nothing.
            when (data.status) {
                -10 -> {
                    tvStatus2.text = "已取消"
                    tvStatus.visibility = View.GONE
                    tvStatus2.visibility = View.VISIBLE
                }
                // Statuses 20, 30 and 40 open TaskActivity, while 50 and 60 open
                // OrderDetailActivity. Each passes data.id under that activity's orderIdKey and
                // uses BaseActivity.current as the context.
                20, 30, 40 -> {
                    tvStatus.visibility = View.VISIBLE
                    tvStatus2.visibility = View.GONE
                    tvStatus.text = "任务中"
                    holder.itemView.setOnClickListener {
                        val intent = Intent(BaseActivity.current, TaskActivity::class.java)
                        intent.putExtra(TaskActivity.orderIdKey, data.id)
                        BaseActivity.current.startActivity(intent)
                    }
                }
                50 -> {
                    tvStatus.visibility = View.VISIBLE
                    tvStatus2.visibility = View.GONE
                    tvStatus.text = "已送达"
                    holder.itemView.setOnClickListener {
                        val intent = Intent(BaseActivity.current, OrderDetailActivity::class.java)
                        intent.putExtra(OrderDetailActivity.orderIdKey, data.id)
                        BaseActivity.current.startActivity(intent)
                    }
                    // For status 50, any paymentStatus other than 20 replaces the label. The click
                    // listener is set either way.
                    if (data.paymentStatus !=20)
                        tvStatus.text = "送达未支付"
                }
                60 -> {
                    tvStatus.visibility = View.GONE
                    tvStatus2.visibility = View.VISIBLE
                    tvStatus2.text = "订单已完成"
                    llPrice.visibility = View.VISIBLE
                    holder.itemView.setOnClickListener {
                        val intent = Intent(BaseActivity.current, OrderDetailActivity::class.java)
                        intent.putExtra(OrderDetailActivity.orderIdKey, data.id)
                        BaseActivity.current.startActivity(intent)
                    }
                }
            }


            // The count badge is reset on every bind and shown only for data.type 2. For example,
            // a clothsAmount of 3 shows "3" followed by the suffix.
            tvCount.visibility = View.GONE
            ivCount.visibility = View.GONE
            flCount.visibility = View.GONE
            if (data.type ==2) {
                flCount.visibility = View.VISIBLE
                tvCount.visibility = View.VISIBLE
                ivCount.visibility = View.VISIBLE
                tvCount.text = "${data.clothsAmount}条"
            }
            // All four request slots are hidden first, and then slot n is shown when the list
            // holds more than n-1 entries. A list of 2 fills slots 1 and 2 and leaves 3 and 4
            // hidden. A null or empty list hides all four, and entries past the fourth are never
            // shown.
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
            if (data.additionalRequestList != null && data.additionalRequestList!!.size > 0) {
                flOther1.visibility = View.VISIBLE
                ivOther1.visibility = View.VISIBLE
                tvOther1.visibility = View.VISIBLE
                tvOther1.text = data.additionalRequestList!![0].name
            }
            if (data.additionalRequestList != null && data.additionalRequestList!!.size > 1) {
                flOther2.visibility = View.VISIBLE
                ivOther2.visibility = View.VISIBLE
                tvOther2.visibility = View.VISIBLE
                tvOther2.text = data.additionalRequestList!![1].name
            }
            if (data.additionalRequestList != null && data.additionalRequestList!!.size > 2) {
                flOther3.visibility = View.VISIBLE
                ivOther3.visibility = View.VISIBLE
                tvOther3.visibility = View.VISIBLE
                tvOther3.text = data.additionalRequestList!![2].name
            }
            if (data.additionalRequestList != null && data.additionalRequestList!!.size > 3) {
                flOther4.visibility = View.VISIBLE
                ivOther4.visibility = View.VISIBLE
                tvOther4.visibility = View.VISIBLE
                tvOther4.text = data.additionalRequestList!![3].name
            }

        }

    }
}
