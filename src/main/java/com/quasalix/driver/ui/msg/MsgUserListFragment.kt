/*
 * Shows the current user's messages of type MsgEntity.USER in a paged list, which the adapter
 * loads ten at a time through msgManager.getList. onCreateView builds the DefaultListView, and
 * onViewCreated then attaches the adapter, so listView is set before the adapter's onLoadData
 * dereferences it. Each row shows the title, short description, creation time and read state.
 * Tapping a row marks it read, and for an order message with a target id it first fetches the
 * order detail to pick which screen opens.
 */
package com.quasalix.driver.ui.msg

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.quasalix.core.ui.ActionCallBack
import com.quasalix.core.ui.BaseActivity
import com.quasalix.core.ui.BaseFragment
import com.quasalix.core.ui.ListCallBack
import com.quasalix.core.ui.widget.DefaultListView
import com.quasalix.core.ui.widget.ProgressDialog
import com.quasalix.core.ui.widget.RecyclerAdapter
import com.quasalix.core.utils.DateUtil
import com.quasalix.driver.HsbApplication
import com.quasalix.driver.R
import com.quasalix.driver.model.MsgEntity
import com.quasalix.driver.model.OrderDetailEntity
import com.quasalix.driver.ui.order.OrderDetailActivity
import com.quasalix.driver.ui.order.TaskActivity
import java.text.SimpleDateFormat

@SuppressLint("ValidFragment")
class MsgUserListFragment : BaseFragment() {

    /**
     * Assigned only in onCreateView; the adapter reads its loading layout on every page load, so
     * loading must not start before the view exists.
     */
    var listView: DefaultListView? = null

    var msgAdapter = object : RecyclerAdapter<MsgEntity>() {

        // The page index, the list's loading layout and the adapter's callback all go to
        // ListCallBack, whose anonymous subclass overrides nothing.
        override fun onLoadData(index: Int, callBack: LoadCallBack) {
            HsbApplication.getInstance().msgManager.getList(index, 10, MsgEntity.USER, object : ListCallBack<List<MsgEntity>>(index, listView!!.getLoadingLayout(), callBack) {

            })
        }

        override fun onCreateView(inflater: LayoutInflater, viewType: Int): View? {
            return inflater.inflate(R.layout.msg_user_item, null)
        }

        override fun onBindView(holder: RecyclerViewHolder<*>, data: MsgEntity?, position: Int) {
            val tvTitle = holder.get(R.id.tvTitle) as TextView
            val tvContent = holder.get(R.id.tvContent) as TextView
            val tvTime = holder.get(R.id.tvTime) as TextView
            val ivIcon = holder.get(R.id.ivIcon) as ImageView

            tvTitle.setText(data!!.title)
            tvContent.setText(data.shortDesc)
            // The pattern gives minute precision, so two messages created within the same minute
            // show the same time text.
            var format = SimpleDateFormat("yyyy-MM-dd HH:mm")

            tvTime.setText(format.format(DateUtil.TimestampToDate(data.createdDate)))

            // subType is nullable; only the value 1 switches the row icon to msg_money.
            if (data.subType != null && data.subType == 1) {
                ivIcon.setImageResource(R.mipmap.msg_money);
            }

            holder.itemView.setOnClickListener {
                // A null subType is written back to the entity as -1, so the shared MsgEntity
                // itself is changed and later reads no longer see null.
                if (data.subType == null) {
                    data.subType = -1
                }
                // Order messages open the task or the finished order's details
                if (data.subType == 13 && data.targetId > 0) {
                    ProgressDialog.show(context!!)
                    HsbApplication.getInstance().orderManager.getOrderDetail(data.targetId, object : ActionCallBack<OrderDetailEntity>() {
                        override fun call(result: OrderDetailEntity?) {

                            // Any status other than 50 or 60 opens TaskActivity; 50 or 60 opens
                            // OrderDetailActivity. Both receive the message's targetId as the
                            // order id.
                            if (result!!.status != 50 && result.status != 60) {
                                var intent = Intent(getContext(), TaskActivity::class.java);
                                intent.putExtra(TaskActivity.orderIdKey, data.targetId)
                                BaseActivity.getCurrent().startActivity(intent)
                            } else {
                                var intent = Intent(BaseActivity.getCurrent(), OrderDetailActivity::class.java)
                                intent.putExtra(OrderDetailActivity.orderIdKey, data.targetId)
                                BaseActivity.getCurrent().startActivity(intent)
                            }
                        }
                    })
                }
                // The read request is sent with no callback, so the local flag is set right away
                // and the list is redrawn, recoloring the title without waiting for the server.
                HsbApplication.getInstance().msgManager.read(data.id, null);
                data.isRead = true;
                notifyDataSetChanged()
            }
            // The colors are Long literals because 0xFF333333 exceeds Int range, so toInt() is
            // needed to get the signed ARGB Int that setTextColor takes.
            if (data.isRead) {
                tvTitle.setTextColor(0xFF333333.toInt())
            } else {
                tvTitle.setTextColor(0xFF3094FF.toInt());
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        listView = DefaultListView(context!!)

        return listView
    }


    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTitle("我的消息")

        // The load-more page size of 10 matches the page size passed to getList.
        msgAdapter.enableLoadMore(10)
        listView!!.setDataAdapter(msgAdapter)
        listView!!.getLoadingLayout()!!.setNoneView(R.mipmap.load_message, "暂无记录")
    }

}
