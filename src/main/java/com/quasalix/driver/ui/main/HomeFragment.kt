/*
 * Shows a driver's home screen: a header row, a list of pushed orders, a bottom advertisement, and
 * buttons to start or stop dispatch or open current tasks. onResume calls loadPageData, which
 * fetches the driver, rebuilds the buttons through initBtns and reloads the list through
 * adapter.LoadData. onLoadData then requests orders using the sort flags and the location held by
 * HomeTopHolder, and onBindView renders them. A 5-second self-reposting poll also reloads the list
 * and plays a sound for order ids not seen in the previous reply. The fields driverEntity,
 * sortTime, isDesc, firstCheck, isAutoRefesh, isRefeshTop and lastOrderCodeSet are shared by all
 * these paths.
 */
package com.quasalix.driver.ui.main

import android.Manifest
import android.annotation.SuppressLint
import android.media.AudioManager
import android.media.SoundPool
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import android.widget.Toast
import android.content.Context
import android.content.Intent
import com.quasalix.core.android.PermissionsManager
import com.quasalix.core.ui.BaseActivity
import com.quasalix.core.ui.BaseFragment
import com.quasalix.core.ui.CommonActivity
import com.quasalix.core.ui.widget.ConfirmDialog
import com.quasalix.core.ui.widget.ProgressDialog
import com.quasalix.core.ui.widget.RadioLayout
import com.quasalix.core.ui.widget.RecyclerAdapter
import com.quasalix.core.utils.CallBack
import com.quasalix.core.utils.FormatUtil
import com.quasalix.core.utils.ResultCallBack
import com.quasalix.driver.HsbApplication
import com.quasalix.driver.R
import com.quasalix.driver.model.BannerEntity
import com.quasalix.driver.model.DriverEntity
import com.quasalix.driver.model.OrderPushEntity
import com.quasalix.driver.ui.me.MeDepositFragment
import com.quasalix.driver.ui.me.MeDriverFragment
import com.quasalix.driver.ui.order.TaskActivity
import com.quasalix.driver.ui.order.TaskListFragment
import com.nostra13.universalimageloader.core.ImageLoader
import de.greenrobot.event.EventBus
import kotlinx.android.synthetic.main.main_home.*
import java.text.SimpleDateFormat
import java.util.HashMap
import java.util.HashSet

/**
 * Fragment whose state lives in plain fields read by async callbacks, so every callback first
 * checks isViewDestoryed before touching views.
 */
class HomeFragment : BaseFragment() {
    /**
     * Built in onViewCreated and null before that, so the ?. calls on it do nothing until then. It
     * supplies the current location, the GPS status listener, the header sort radios and the
     * header start/stop buttons.
     */
    private var homeTop: HomeTopHolder? = null
    /**
     * Set before loads triggered by the poll or by a driver fetch. Only while it is true can a
     * list reply play the new-order sound. A successful reply clears it, and a failed reply leaves
     * it set for the next one.
     */
    var isAutoRefesh = false
    /**
     * Set after each driver-info reply. The next bind of the header row clears it and runs
     * initRadioLayout, so the sort and start/stop listeners are attached again after each page
     * load.
     */
    var isRefeshTop = false
    var isCloseBottom = false //是否关闭了底部广告页
    /**
     * Latest driver from getDriverInfo. It is null when logged out, which hides all buttons and
     * the advertisement. It also decides whether tracking is started.
     */
    var driverEntity: DriverEntity? = null
    private var sortTime = false //false:按距离排序；true：按时间排序
    /**
     * Reset to true whenever the sort field changes. Tapping the already-checked sort option flips
     * it.
     */
    var isDesc = true //false:升序；true：降序
    /**
     * Set by a checked-change listener. The click listener of the same press then consumes it, so
     * the press that switches the sort field does not also flip isDesc. CompoundButton toggles its
     * checked state before it calls its OnClickListener.
     */
    var firstCheck = false //false:默认；true：经过第一次点击
    /**
     * Order ids from the last successful list reply. While it is empty, which is true for the
     * first load, no sound is played.
     */
    var lastOrderCodeSet: HashSet<Int> = HashSet()
    /**
     * Holds at most 10 simultaneous streams. It is released in onDestroy.
     */
    var soundPool = SoundPool(10, AudioManager.STREAM_SYSTEM, 5)
    /**
     * Sound id returned by load in onViewCreated and passed to play for new orders.
     */
    var sid: Int = 0

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.main_home, null)
    }

    /**
     * Wires the views in a fixed order and starts the repeating list poll.
     */
    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Once closed, isCloseBottom stays true for the fragment's lifetime, so later
        // initBottomAdv calls keep the advertisement hidden.
        ivBottomClose.setOnClickListener {
            isCloseBottom = true
            flBottomAdv.visibility = View.GONE
        }
        homeTop = HomeTopHolder(this)
        sid = soundPool.load(context, R.raw.notice, 1)
        swipe_refresh.setColorSchemeColors(0xFFff5555.toInt())//加载进度环的颜色
        // A pull-to-refresh runs the same full reload as onResume.
        swipe_refresh.setOnRefreshListener { loadPageData() }
        val layoutManager = LinearLayoutManager(context)
        rvList.layoutManager = layoutManager
        rvList.adapter = adapter
        rvList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Position 0 is the header row. The floating sort bar llSortOut appears once the
                // header has scrolled off. It is hidden 100 ms after the header is visible again,
                // and only if it is not already gone.
                if (layoutManager.findFirstVisibleItemPosition() > 0) {
                    llSortOut.visibility = View.VISIBLE
                } else if (llSortOut.visibility != View.GONE) {
                    this@HomeFragment.view?.postDelayed({
                        llSortOut.visibility = View.GONE
                    }, 100)
                }
            }
        })
        // Poll every 5000 ms while logged in. In MainActivity it always reloads. Elsewhere it
        // reloads only for a known driver with no current order (curOrderId null or below 1) who
        // is dispatching. Each tick also calls startTrack when the driver status is above 20.
        rvList.postDelayed(object : Runnable {
            override fun run() {
                if (!isViewDestoryed()) {
                    if (HsbApplication.instance.isLogin) {
                        if (BaseActivity.current is MainActivity) {
                            isAutoRefesh = true
                            adapter.LoadData()
                        } else if (driverEntity != null && (driverEntity!!.curOrderId == null || driverEntity!!.curOrderId!! < 1) && driverEntity!!.isDispatchVehicle) {
                            isAutoRefesh = true
                            adapter.LoadData()
                        }
                        if (driverEntity != null && driverEntity!!.status > 20) {
                            HsbApplication.instance.trackManager.startTrack(driverEntity!!.id.toString())
                        }
                    }
                    // The re-post sits inside the destroyed-view check, so the loop ends at the
                    // first tick after the view is destroyed.
                    rvList.postDelayed(this, 5000)
                }
            }
        }, 5000)
    }

    /**
     * Hides the advertisement first, so an error or an empty reply leaves it hidden. It requests
     * banner type 11 only for a known driver with status at or below 20 who has not closed it.
     * loadPageData calls it before the driver fetch, so it sees the previous driverEntity.
     */
    private fun initBottomAdv() {
        flBottomAdv.visibility = View.GONE
        if (!isCloseBottom && driverEntity != null && driverEntity!!.status <= 20) {
            val bannerType = 11
            HsbApplication.instance.commonManager.getAdvertisements(intArrayOf(bannerType), object : ResultCallBack<HashMap<Int, List<BannerEntity>>>() {
                override fun call(msg: String?, result: HashMap<Int, List<BannerEntity>>?) {
                    if (isViewDestoryed()) return
                    // An empty message means success. Only the first banner of the list is shown
                    // and given a PromotionClickListener.
                    if (TextUtils.isEmpty(msg)) {
                        if (result!!.containsKey(bannerType)) {
                            val banners = result[bannerType]
                            if (banners != null && banners.isNotEmpty()) {
                                flBottomAdv.visibility = View.VISIBLE
                                ImageLoader.getInstance().displayImage(banners[0].image, ivBottomAdv)
                                ivBottomAdv.setOnClickListener(PromotionClickListener(banners[0]))
                            }
                        }
                    }
                }
            })
        }
    }

    /**
     * Runs on every onResume and on every pull-to-refresh. When logged out, it only clears the
     * driver, so the list is not reloaded.
     */
    private fun loadPageData() {
        initBottomAdv()
        if (HsbApplication.instance.isLogin) {
            HsbApplication.instance.driverInfoManager.getDriverInfo(object : ResultCallBack<DriverEntity>() {
                override fun call(msg: String?, driverResult: DriverEntity?) {
                    if (isViewDestoryed()) return
                    // A null result keeps the previous driverEntity, but the buttons are still
                    // rebuilt and the list is still reloaded.
                    if (driverResult != null) {
                        driverEntity = driverResult
                        // Publishes the fresh driver on the default EventBus for any subscribers.
                        EventBus.getDefault().post(driverEntity)
                        if (driverEntity!!.status > 20) {
                            HsbApplication.instance.trackManager.startTrack(driverEntity!!.id.toString())
                        }
                    }
                    initBtns()
                    adapter.LoadData()
                    isAutoRefesh = true
                    isRefeshTop = true
                }
            })
        } else {
            driverEntity = null
        }
    }

    /**
     * Attaches the task-button action, then shows at most one button group. With a status above 20
     * and no dispatch, the start-car buttons show and it returns. Otherwise, with any current
     * order, the task button shows: 3 orders give "3单". Otherwise, if dispatching, the stop-car
     * buttons show. A null driver leaves everything hidden.
     */
    private fun initBtns() {
        btnTask.setOnClickListener {
            MainUtil.checkAuditSuccess(driverEntity, Runnable {
                // Past the MainUtil.checkAuditSuccess gate, more than one current order opens the
                // task list. One order opens TaskActivity with curOrderId.
                if (driverEntity!!.curOrderQuantity > 1) {
                    CommonActivity.showFragment(TaskListFragment())
                } else {
                    val intent = Intent(context, TaskActivity::class.java)
                    intent.putExtra(TaskActivity.orderIdKey, driverEntity!!.curOrderId!!)
                    BaseActivity.current.startActivity(intent)
                }
            })
        }
        // All five buttons are hidden first, because this runs again after every fetch and after
        // startCar, and earlier visibility must not leak through.
        btnTask.visibility = View.GONE
        homeTop?.btnShouChe?.visibility = View.GONE
        btnChu.visibility = View.GONE
        btnShou.visibility = View.GONE
        homeTop?.btnChuChe?.visibility = View.GONE
        if (driverEntity != null) {
            if (driverEntity!!.status > 20 && !driverEntity!!.isDispatchVehicle) {
                homeTop?.btnChuChe?.visibility = View.VISIBLE
                btnChu.visibility = View.VISIBLE
                return
            }
            if (driverEntity!!.curOrderQuantity > 0) {
                btnTask.visibility = View.VISIBLE
                if (driverEntity!!.curOrderQuantity > 1) {
                    btnTask.text = driverEntity!!.curOrderQuantity.toString() + "单"
                } else {
                    btnTask.text = "当前任务"
                }
            } else if (driverEntity!!.isDispatchVehicle) {
                homeTop?.btnShouChe?.visibility = View.VISIBLE
                btnShou.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Requests fine location each resume. Only on grant is the holder's GPS status listener
     * registered. A denial does nothing.
     */
    override fun onResume() {
        super.onResume()
        loadPageData()
        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(BaseActivity.current,
                arrayOf(
                        Manifest.permission.ACCESS_FINE_LOCATION),
                object : PermissionsManager.PermissionsResultAction() {
                    @SuppressLint("MissingPermission")
                    override fun onGranted() {
                        homeTop?.locationMgr!!.addGpsStatusListener(homeTop?.gpsStatusListener)
                    }

                    override fun onDenied(permission: String) {
                    }
                })

    }

    override fun onDestroy() {
        super.onDestroy()
        soundPool.release()
    }

    /**
     * Unregisters only when the permission is held, which matches the only case in which onResume
     * registered it.
     */
    override fun onStop() {
        super.onStop()
        if (PermissionsManager.getInstance().hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
            homeTop?.locationMgr!!.removeGpsStatusListener(homeTop?.gpsStatusListener)
        }
    }

    /**
     * Adapter with an extra header row at position 0. Data item i is bound at position i + 1.
     */
    var adapter: RecyclerAdapter<OrderPushEntity> = object : RecyclerAdapter<OrderPushEntity>() {
        val topType = 1000
        var loading = false

        override fun getItemCount(): Int {
            // The +1 is the header row, so the count is at least 1 even with no orders.
            return super.getItemCount() + 1
        }

        override fun getItemViewType(position: Int): Int {
            return if (position == 0) {
                // The value 1000 only separates the header from the default order-row type
                // returned by super.
                topType
            } else {
                super.getItemViewType(position)
            }
        }

        override fun onCreateView(inflater: LayoutInflater, viewType: Int): View? {
            return if (viewType == topType) {
                inflater.inflate(R.layout.main_home_top, null)
            } else {
                inflater.inflate(R.layout.main_home_order_item, null)
            }
        }

        override fun onLoadData(index: Int, callBack: (List<OrderPushEntity>?) -> Unit) {
            // Only one request runs at a time. A LoadData call made while one is pending is
            // dropped, not queued. The flag is reset by every reply, even one that arrives after
            // the view is destroyed.
            if (!loading) {
                loading = true
                // Sends the current sort field, direction and the holder's last known longitude
                // and latitude.
                HsbApplication.instance.orderManager.getPushOrderList(sortTime, isDesc, homeTop?.currentLocation!!.longitude,
                        homeTop?.currentLocation!!.latitude, object : ResultCallBack<List<OrderPushEntity>>() {
                    override fun call(msg: String?, result: List<OrderPushEntity>?) {
                        // Touches the UI only if the view is alive and still holds the refresh
                        // layout. The spinner is stopped before the result is checked.
                        if (!isViewDestoryed() && requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh) != null) {
                            requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).isRefreshing = false
                            if (msg == null && result != null) {
                                var code = ""
                                for (item in result) {
                                    code += "${item.id}|"
                                }
                                // Example: the previous ids are {5, 7} and the reply holds [5, 7,
                                // 9]. Only id 9 plays the sound. Each unseen id plays once, so two
                                // new orders give two plays. The volume is the music stream's
                                // current level divided by its maximum, for example 6/15 = 0.4 on
                                // both channels.
                                if (isAutoRefesh && result != null) {
                                    // play a notice sound for orders not seen in the previous list
                                    for (item in result) {
                                        // No sound while the set is empty or while TaskActivity is
                                        // the current activity.
                                        if (lastOrderCodeSet.size > 0 && !lastOrderCodeSet.contains(item.id) && BaseActivity.current !is TaskActivity) {
                                            val mgr: AudioManager = context!!.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                                            val currentVolume: Float = mgr.getStreamVolume(AudioManager.STREAM_MUSIC).toFloat()
                                            val maxVolume: Float = mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC).toFloat()
                                            val volume = currentVolume / maxVolume
                                            soundPool.play(sid, volume, volume, 1, 0, 1.0f)
                                        }
                                    }
                                }
                                // The set is replaced by the current ids on every successful
                                // reply, whether or not a sound played.
                                lastOrderCodeSet.clear()
                                if (result != null) {
                                    for (item in result) {
                                        lastOrderCodeSet.add(item.id)
                                    }
                                }
                                callBack(result)
                                isAutoRefesh = false
                            } else {
                                // On failure, the adapter receives null. If the view was already
                                // destroyed, the callback is not invoked at all.
                                callBack(null)
                            }
                        }
                        loading = false
                    }
                })
            }
        }

        override fun onBindView(holder: RecyclerViewHolder<*>, sourcedata: OrderPushEntity?, position: Int) {
            if (position == 0) {
                // The header is bound through homeTop. initRadioLayout runs only on the first
                // header bind after a driver fetch.
                homeTop?.initView(holder.itemView)
                if (isRefeshTop) {
                    isRefeshTop = false
                    initRadioLayout()
                }
            } else {
                // Shifts by one to skip the header row.
                val data = datas.get(position - 1)
                val cvContent = holder.get<View>(R.id.cvContent)
                val params = cvContent.layoutParams as ViewGroup.MarginLayoutParams
                // The last order gets the larger bottom margin. Other rows are set back to px12
                // because recycled views keep the params from their previous bind.
                if (data != null && data == datas.last()) {
                    params.bottomMargin = resources.getDimensionPixelOffset(R.dimen.px180)
                    cvContent.layoutParams = params
                } else {
                    params.bottomMargin = resources.getDimensionPixelOffset(R.dimen.px12)
                    cvContent.layoutParams = params
                }
                cvContent.setOnClickListener {
                    // Past the MainUtil.checkWorkStatusSuccess gate, a depositStatus of 20 opens
                    // this order in TaskActivity. Any other value opens the deposit page.
                    MainUtil.checkWorkStatusSuccess(driverEntity, Runnable {
                        if (driverEntity!!.depositStatus == 20) {
                            val intent = Intent(context, TaskActivity::class.java)
                            intent.putExtra(TaskActivity.orderIdKey, data.id)
                            BaseActivity.current.startActivity(intent)
                        } else {
                            CommonActivity.showFragment(MeDepositFragment())
                        }
                    })
                }
                val tvCarType = holder.get<TextView>(R.id.tvCarType)
                val tvTime = holder.get<TextView>(R.id.tvTime)
                val tvSendAddress = holder.get<TextView>(R.id.tvSendAddress)
                val tvDesc = holder.get<TextView>(R.id.tvDesc)
                val tvReceiveAddress = holder.get<TextView>(R.id.tvReceiveAddress)
                val tvPrice = holder.get<TextView>(R.id.tvPrice)
                val tvPriceTxt = holder.get<TextView>(R.id.tvPriceTxt)
                val flOther1 = holder.get<View>(R.id.flOther1)
                val tvOther1 = holder.get<TextView>(R.id.tvOther1)
                val ivOther1 = holder.get<ImageView>(R.id.ivOther1)
                val flOther2 = holder.get<View>(R.id.flOther2)
                val tvOther2 = holder.get<TextView>(R.id.tvOther2)
                val ivOther2 = holder.get<ImageView>(R.id.ivOther2)
                val flOther3 = holder.get<View>(R.id.flOther3)
                val tvOther3 = holder.get<TextView>(R.id.tvOther3)
                val ivOther3 = holder.get<ImageView>(R.id.ivOther3)
                val flOther4 = holder.get<View>(R.id.flOther4)
                val tvOther4 = holder.get<TextView>(R.id.tvOther4)
                val ivOther4 = holder.get<ImageView>(R.id.ivOther4)
                val flCount = holder.get<View>(R.id.flCount)
                val tvCount = holder.get<TextView>(R.id.tvCount)
                val ivCount = holder.get<ImageView>(R.id.ivCount)
                val flBook = holder.get<FrameLayout>(R.id.flBook)
                val flNow = holder.get<FrameLayout>(R.id.flNow)
                val tvNow = holder.get<TextView>(R.id.tvNow)
                val tvBook = holder.get<TextView>(R.id.tvBook)
                val tvDistan = holder.get<TextView>(R.id.tvDistan)
                tvCarType.text = data.carType?.name
                // Milliseconds since the order was placed. Example: 7,530,000 ms gives "2小时", the
                // remainder 330,000 gives "5分钟", and the result is "2小时5分钟前下单". Under a minute
                // shows "1分钟". Exactly 3,600,000 ms is not above one hour, so it shows "60分钟".
                var time = System.currentTimeMillis() - data.logisticsOrderTime
                var displayTime = ""
                if (!data.isBooking) {
                    flBook.visibility = View.GONE
                    flNow.visibility = View.VISIBLE
                    val oneHours = 1000 * 60 * 60
                    if (time > oneHours) {
                        displayTime = "${time / oneHours}小时"
                        time -= time / oneHours * oneHours
                    }
                    val oneMin = 1000 * 60
                    if (time > oneMin) {
                        displayTime += "${time / oneMin}分钟"
                    }
                    if (TextUtils.isEmpty(displayTime)) {
                        displayTime = "1分钟"
                    }
                    displayTime += "前下单"
                    // A non-empty list of halfway addresses picks the multi-point label for
                    // instant orders. Booked orders below use the same rule.
                    if (data.halfwayAddress != null && data.halfwayAddress!!.size > 0) {
                        tvNow.text = "即时多点"
                    } else {
                        tvNow.text = "即时订单"
                    }
                } else {
                    flBook.visibility = View.VISIBLE
                    flNow.visibility = View.GONE
                    // The booked time is MainUtil's date text followed by the hour and minute of
                    // bookingTime.
                    displayTime = "预约时间 ${MainUtil.getRecordOrederDateStr(data.bookingTime)}${SimpleDateFormat(" HH:mm").format(data.bookingTime)}"
                    if (data.halfwayAddress != null && data.halfwayAddress!!.size > 0) {
                        tvBook.text = "预约多点"
                    } else {
                        tvBook.text = "预约订单"
                    }
                }
                tvTime.text = displayTime
                tvDistan.text = "行程预计${data.expectedMileage}km"
                var sends = data.senderSiteName
                // The distance, converted to km by dividing by 1000 and drawn in red through HTML,
                // plus the full address, are added only when the address name differs from the
                // site name. The receiver side adds just the address on a new line, with no
                // distance.
                if (data.senderAddressName != sends) {
                    sends += "&nbsp;&nbsp;&nbsp;&nbsp;<font color='#ff5555'>距离您${FormatUtil.moneyFormat(data.distance / 1000)}km</font><br/>${data.senderAddressName}"
                }
                tvSendAddress.text = Html.fromHtml(sends)
                var rece = data.receiverSiteName
                if (data.receiverAddressName != rece) {
                    rece += "\n${data.receiverAddressName}"
                }
                tvReceiveAddress.text = rece
                tvPrice.text = FormatUtil.moneyFormat(data.amount)
                // paymentType 1 shows the paid label in red. Every other value shows the unpaid
                // label in grey.
                if (data.paymentType == 1) {
                    tvPriceTxt.text = "已付款"
                    tvPriceTxt.setTextColor(0xFFff5555.toInt())
                } else {
                    tvPriceTxt.text = "未付款"
                    tvPriceTxt.setTextColor(0xFF999999.toInt())
                }
                // The count badge is reset and shown only for type 2, with clothsAmount.
                tvCount.visibility = View.GONE
                ivCount.visibility = View.GONE
                flCount.visibility = View.GONE
                if (data.type == 2) {
                    flCount.visibility = View.VISIBLE
                    tvCount.visibility = View.VISIBLE
                    ivCount.visibility = View.VISIBLE
                    tvCount.text = "${data.clothsAmount}条"
                }
                tvDesc.text = data.goodsDesc
                // All four request slots are reset, then filled from the first up to four
                // additionalRequests in order. For example, two requests fill slots 1 and 2, and a
                // fifth request is never shown.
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
                if (data.additionalRequests != null && data.additionalRequests!!.size > 0) {
                    flOther1.visibility = View.VISIBLE
                    ivOther1.visibility = View.VISIBLE
                    tvOther1.visibility = View.VISIBLE
                    tvOther1.text = data.additionalRequests!!.get(0).name
                }
                if (data.additionalRequests != null && data.additionalRequests!!.size > 1) {
                    flOther2.visibility = View.VISIBLE
                    ivOther2.visibility = View.VISIBLE
                    tvOther2.visibility = View.VISIBLE
                    tvOther2.text = data.additionalRequests!!.get(1).name
                }
                if (data.additionalRequests != null && data.additionalRequests!!.size > 2) {
                    flOther3.visibility = View.VISIBLE
                    ivOther3.visibility = View.VISIBLE
                    tvOther3.visibility = View.VISIBLE
                    tvOther3.text = data.additionalRequests!!.get(2).name
                }
                if (data.additionalRequests != null && data.additionalRequests!!.size > 3) {
                    flOther4.visibility = View.VISIBLE
                    ivOther4.visibility = View.VISIBLE
                    tvOther4.visibility = View.VISIBLE
                    tvOther4.text = data.additionalRequests!!.get(3).name
                }
            }
        }
    }

    /**
     * Attaches the start-car and stop-car actions to both button pairs. It also keeps the floating
     * sort group and the header sort group in step.
     */
    private fun initRadioLayout() {
        val chuCheListener = View.OnClickListener {

            // Past the audit gate: an unpaid deposit shows the amount still due, truncated to an
            // integer, for example 500.0 - 200.0 gives ¥300. An unpaid information fee comes next.
            // Only then is startCar called. Confirming with result 1 opens the matching payment
            // page.
            MainUtil.checkAuditSuccess(driverEntity, Runnable {
                if (driverEntity!!.depositStatus != 20) {
                    ConfirmDialog(context!!)
                            .setMsg("需缴纳¥" + (driverEntity!!.defaultDeposit - driverEntity!!.deposit).toInt().toString() + "保证金")
                            .setCancelText("稍后").setOkText("缴纳")
                            .setOnConfirmListener(object : ConfirmDialog.OnConfirmListener {
                                override fun onConfirm(result: Int) {
                                    if (result == 1) {
                                        CommonActivity.showFragment(MeDepositFragment())
                                    }
                                }
                            })
                            .show()
                } else if (driverEntity!!.infoFeeStatus != 10) {
                    ConfirmDialog(context!!)
                            .setMsg("需缴纳¥" + (driverEntity!!.monthlyInfoFee).toInt().toString() + "信息费")
                            .setCancelText("稍后").setOkText("缴纳")
                            .setOnConfirmListener(object : ConfirmDialog.OnConfirmListener {
                                override fun onConfirm(result: Int) {
                                    if (result == 1) {
                                        CommonActivity.showFragment(MeDriverFragment())
                                    }
                                }
                            })
                            .show()
                } else {
                    ProgressDialog.show(context!!)
                    HsbApplication.instance.driverInfoManager.startCar(object : CallBack {
                        override fun call(msg: String?) {
                            ProgressDialog.close()
                            if (!TextUtils.isEmpty(msg)) {
                                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
                            } else {
                                // Marks the driver as dispatching and reruns initBtns. With no
                                // current orders this shows the stop-car buttons.
                                driverEntity!!.isDispatchVehicle = true
                                initBtns()
                            }
                        }
                    })
                }
            })

        }
        val shouCheListener = View.OnClickListener {
            // Asks for confirmation before running the audit gate and calling stopCar.
            ConfirmDialog(context!!)
                    .setMsg("确定是否需要收车休息？")
                    .setOnConfirmListener(object : ConfirmDialog.OnConfirmListener {
                        override fun onConfirm(result: Int) {
                            if (result == 1) {
                                MainUtil.checkAuditSuccess(driverEntity, Runnable {
                                    ProgressDialog.show(context!!)
                                    HsbApplication.instance.driverInfoManager.stopCar(object : CallBack {
                                        override fun call(msg: String?) {
                                            ProgressDialog.close()
                                            if (!TextUtils.isEmpty(msg)) {
                                                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
                                            } else {
                                                // After stopping, the buttons are switched by hand
                                                // to the start-car state.
                                                driverEntity!!.isDispatchVehicle = false
                                                requireView().findViewById<TextView>(R.id.btnTask).visibility = View.GONE
                                                homeTop?.btnChuChe?.visibility = View.VISIBLE
                                                homeTop?.btnShouChe?.visibility = View.GONE
                                                requireView().findViewById<ImageView>(R.id.btnShou).visibility = View.GONE
                                                requireView().findViewById<ImageView>(R.id.btnChu).visibility = View.VISIBLE
                                            }
                                        }
                                    })
                                })
                            }
                        }
                    })
                    .show()
        }
        requireView().findViewById<RadioLayout>(R.id.radioLayoutSortOut).setOnCheckedChangeListener(object : RadioLayout.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioLayout, checkedView: CompoundButton) {
                // Acts only when the checked option differs from the current sort field. When this
                // listener then checks the mirror option in the header group, the header listener
                // sees sortTime already updated and does nothing, so there is one reload and no
                // loop.
                if (checkedView.id == R.id.rbDistanceOut && sortTime) {
                    sortTime = false
                    isDesc = true
                    firstCheck = true
                    homeTop?.radioLayoutSort?.check(homeTop?.rbDistance)
                    adapter.LoadData()
                } else if (checkedView.id == R.id.rbTimeOut && !sortTime) {
                    sortTime = true
                    isDesc = true
                    firstCheck = true
                    homeTop?.radioLayoutSort?.check(homeTop?.rbTime)
                    adapter.LoadData()
                }
            }
        })

        homeTop?.radioLayoutSort?.setOnCheckedChangeListener(object : RadioLayout.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioLayout, checkedView: CompoundButton) {
                // Mirror of the floating-bar listener above, with the same guard against reacting
                // to its own check() call.
                if (checkedView.id == R.id.rbDistance && sortTime) {
                    sortTime = false
                    isDesc = true
                    firstCheck = true
                    requireView().findViewById<RadioLayout>(R.id.radioLayoutSortOut).check(requireView().findViewById<RadioButton>(R.id.rbDistanceOut))
                    adapter.LoadData()
                } else if (checkedView.id == R.id.rbTime && !sortTime) {
                    sortTime = true
                    isDesc = true
                    firstCheck = true
                    requireView().findViewById<RadioLayout>(R.id.radioLayoutSortOut).check(requireView().findViewById<RadioButton>(R.id.rbTimeOut))
                    adapter.LoadData()
                }
            }
        })
        // The first click after a sort switch only clears firstCheck. Later clicks on the
        // already-checked option flip the direction and reload. For example, tapping the time
        // option again while sorting by time turns isDesc from true to false.
        requireView().findViewById<RadioButton>(R.id.rbDistanceOut).setOnClickListener {
            if (firstCheck) {
                firstCheck = false
            } else if (requireView().findViewById<RadioButton>(R.id.rbDistanceOut).isChecked) {
                isDesc = !isDesc
                adapter.LoadData()
            }
        }
        requireView().findViewById<RadioButton>(R.id.rbTimeOut).setOnClickListener {
            if (firstCheck) {
                firstCheck = false
            } else if (requireView().findViewById<RadioButton>(R.id.rbTimeOut).isChecked) {
                isDesc = !isDesc
                adapter.LoadData()
            }
        }
        homeTop?.rbDistance?.setOnClickListener {
            if (firstCheck) {
                firstCheck = false
            } else if (homeTop?.rbDistance!!.isChecked) {
                isDesc = !isDesc
                adapter.LoadData()
            }
        }
        homeTop?.rbTime?.setOnClickListener {
            if (firstCheck) {
                firstCheck = false
            } else if (homeTop?.rbTime!!.isChecked) {
                isDesc = !isDesc
                adapter.LoadData()
            }
        }
        // The header buttons and the floating buttons share the same two listeners, so both pairs
        // behave the same way.
        homeTop?.btnChuChe?.setOnClickListener(chuCheListener)
        homeTop?.btnShouChe?.setOnClickListener(shouCheListener)
        requireView().findViewById<ImageView>(R.id.btnChu)?.setOnClickListener(chuCheListener)
        requireView().findViewById<ImageView>(R.id.btnShou)?.setOnClickListener(shouCheListener)
    }
}
