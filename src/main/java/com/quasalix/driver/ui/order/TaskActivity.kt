/*
 * Shows one order's task screen: a route map, the ordered list of pickup, halfway and delivery
 * addresses, and an action button that depends on the order status. onCreate sets up the route
 * search and map, then asks for driver info; that callback calls loadData, which fetches the order
 * detail and hands it to initDataView. initDataView picks the current target point and the button
 * for the status, then calls displayLocation. displayLocation and chooseMyLocation redraw markers
 * and start driving-route searches, and the listener built in initSearch draws the returned route.
 * While the order is in status 30, a shared timer runs; it is stopped when the status changes and
 * in onDestroy.
 */
package com.quasalix.driver.ui.order

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.map.BitmapDescriptor
import com.baidu.mapapi.map.BitmapDescriptorFactory
import com.baidu.mapapi.map.Marker
import com.baidu.mapapi.map.MarkerOptions
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.overlayutil.DrivingRouteOverlay
import com.baidu.mapapi.search.core.SearchResult
import com.baidu.mapapi.search.route.BikingRouteResult
import com.baidu.mapapi.search.route.DrivingRoutePlanOption
import com.baidu.mapapi.search.route.DrivingRouteResult
import com.baidu.mapapi.search.route.IndoorRouteResult
import com.baidu.mapapi.search.route.MassTransitRouteResult
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener
import com.baidu.mapapi.search.route.PlanNode
import com.baidu.mapapi.search.route.RoutePlanSearch
import com.baidu.mapapi.search.route.TransitRouteResult
import com.baidu.mapapi.search.route.WalkingRouteResult
import com.quasalix.core.ui.ActionCallBack
import com.quasalix.core.ui.BaseActivity
import com.quasalix.core.ui.widget.ProgressDialog
import com.quasalix.core.utils.DateUtil
import com.quasalix.core.utils.FormatUtil
import com.quasalix.core.utils.ResultCallBack
import com.quasalix.driver.HsbApplication
import com.quasalix.driver.R
import com.quasalix.driver.model.DriverEntity
import com.quasalix.driver.model.OrderDetailEntity
import com.quasalix.driver.ui.main.MainUtil
import com.quasalix.driver.ui.order.track.BitmapUtil
import com.quasalix.driver.ui.order.track.MapUtil
import kotlinx.android.synthetic.main.order_task.*
import java.text.SimpleDateFormat
import java.util.Timer

public class TaskActivity() : BaseActivity(){

    companion object {

     /**
      * Intent extra key that callers use to pass the order id; onCreate reads it with a default of
      * 0.
      */
     var orderIdKey = "OrderIdKey"
    }
    /**
     * Created once in initSearch, before any search runs, so the route listener is in place before
     * the first drivingSearch call.
     */
    private var mSearch : RoutePlanSearch? = null
    var orderId : Int = 0
    var driverEntity : DriverEntity? = null
    /**
     * Non-null only while the elapsed-time ticker runs. startTimeDisplay and stopTimeDisplay use
     * null as the "not running" flag.
     */
    private var timeTimer : Timer? = null
    var orderEntity : OrderDetailEntity? = null
    private var mapUtil : MapUtil? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.order_task)
        // A missing extra gives order id 0, which is still passed to getOrderDetail and
        // pollingOrder.
        orderId = intent.getIntExtra(orderIdKey, 0)

        // Route search must exist before loadData, because initDataView ends in displayLocation,
        // which calls mSearch!!.drivingSearch.
        initSearch()

        mBaiduMap = bmapView.map
        // Compass, overlooking (tilt) and rotation gestures are turned off, so the map always
        // stays flat and north-up.
        val mUiSettings = mBaiduMap!!.uiSettings
        mUiSettings.isCompassEnabled = false
        mUiSettings.isOverlookingGesturesEnabled = false
        mUiSettings.isRotateGesturesEnabled = false
        bmapView.showScaleControl(false)
        bmapView.showZoomControls(false)

        btnToggle.setOnClickListener {
            // The button only flips the checkbox; the checkbox state then decides whether the
            // address list is shown or removed from layout.
            cbToggle.isChecked = !cbToggle.isChecked
            if (cbToggle.isChecked){
                llAddressList.visibility = View.VISIBLE
            }else{
                llAddressList.visibility = View.GONE
            }

        }

        // The runnable is posted to the map view, so it runs after the view has been attached and
        // laid out.
        bmapView.post(MapPostRunnable(this))

        // Order data is loaded only after driver info comes back. A callback that never fires
        // leaves the screen without order details.
        HsbApplication.getInstance().driverInfoManager.getDriverInfo(object : ActionCallBack<DriverEntity>(){
            override fun call(result: DriverEntity?) {
                driverEntity = result
                loadData()
            }

        })

        // BitmapUtil is initialised before MapUtil is built. The map is centred on the last
        // tracked location while the order is still loading.
        BitmapUtil.init()
        mapUtil = MapUtil()
        mapUtil!!.init(bmapView)
        mapUtil!!.setCenter(HsbApplication.getInstance().trackManager.lastLocation)
        // The bottom buttons stay hidden for the first 2000 ms and then become visible, however
        // the order load turns out.
        rlBtns.visibility = View.GONE
        llTopOrderInfo.postDelayed({
            rlBtns.visibility = View.VISIBLE
        }, 2000)
    }

    /**
     * Read from trackManager once, when the activity is constructed. displayLocation and the route
     * callback use whatever value this field holds at that moment.
     */
    internal var currentLocation =  HsbApplication.getInstance().trackManager.lastLocation

    private var mBaiduMap: BaiduMap? = null
    /**
     * Tracks the one GPS marker on the map, so it can be removed before a new one is added.
     */
    private var currentLocationMarker: Marker? = null
    var needLoading : Boolean? = null
    /**
     * Set after chooseMyLocation first zooms to fit both the current point and the target. Later
     * redraws keep the user's zoom.
     */
    var isGoLocation = false
    /**
     * Point the driver is heading to: the sender for statuses 10 and 20, the receiver for 30 and
     * 40. loadData sets it back to null so displayLocation does nothing until initDataView sets it
     * again.
     */
    var targetLatlng : LatLng? = null
    var targetSitName : String? = null
    /**
     * Stops checkCancel from starting a second poll while one is pending.
     */
    internal var ischecking = false
    internal var refreshAddressDistanceRun = ArrayList<Runnable>()
    internal var isLocationing = false


    /**
     * Redraws the map for the current order state. It returns early when there is no order, when
     * current is not a TaskActivity, when the location is null or has a latitude or longitude of 0
     * or less, or when targetLatlng is null.
     */
    internal fun displayLocation() {
        if (orderEntity == null) {
            return
        }

        if (!(current is TaskActivity)) {
            return
        }

        if (currentLocation == null || currentLocation.latitude <= 0 || currentLocation.longitude <= 0) {
            return
        }

        // Both branches read targetLatlng with !! (chooseMyLocation too).
        if (targetLatlng == null) {
            return
        }

        // In status 10 the route shown is the whole trip, sender to receiver, not the driver's way
        // to the pickup. The GPS marker is still drawn.
        if (orderEntity!!.status == 10) {
            if (!orderEntity!!.isBooking) {
                // For a non-booking order, the straight-line distance from the current location to
                // the target is shown as an integer with a unit suffix. A distance of 1234.7
                // becomes "1234" plus the suffix.
                tvExpectValue1.setText((BaiduMapUtil.getDistance(currentLocation, targetLatlng!!)).toInt().toString() + "米")
            }

            // Clearing removes the earlier route overlay and markers, so repeated calls do not
            // stack routes.
            mBaiduMap!!.clear()
            val optionCur = MarkerOptions().position(currentLocation)
                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.order_ic_gps))
            if (currentLocationMarker != null) {
                currentLocationMarker?.remove()
            }
            currentLocationMarker = (mBaiduMap!!.addOverlay(optionCur) as Marker)

            // 发起检索
            val stPt = LatLng(orderEntity!!.senderY, orderEntity!!.senderX)
            val enPt = LatLng(orderEntity!!.receiverY, orderEntity!!.receiverX)

            val stNode = PlanNode.withLocation(stPt)
            val enNode = PlanNode.withLocation(enPt)
            mSearch!!.drivingSearch(DrivingRoutePlanOption()
                    .from(stNode)
                    .to(enNode))
        } else {

            chooseMyLocation(currentLocation.latitude, currentLocation.longitude)
            // Booking orders in statuses 20 and below keep the booking time in this label. Only
            // the statuses listed below replace it with a distance; status 30 keeps the text set
            // in initDataView.
            if (!orderEntity!!.isBooking || orderEntity!!.status > 20) {
                when (orderEntity!!.status) {
                    10, 20 -> tvExpectValue1.setText((BaiduMapUtil.getDistance(currentLocation, targetLatlng!!)).toInt().toString() + "米")

                    40 -> tvExpectValue1.setText((BaiduMapUtil.getDistance(currentLocation, targetLatlng!!)).toInt().toString() + "米")
                }
            }
        }

    }

    /**
     * Replaces the action button with a loading view, then posts LoadingRunnable to run 3000 ms
     * later.
     */
    private fun displayLoading(){
        btnOk.visibility = View.GONE
        btnLoading.visibility = View.VISIBLE
        loadingView.smoothToShow()
        btnLoading.postDelayed(LoadingRunnable(this), 3000)
    }


    /**
     * A cancelled order (status -10) is not polled again. Otherwise at most one pollingOrder
     * request is in flight at a time, guarded by ischecking.
     */
    internal fun checkCancel(){
        if (orderEntity != null && orderEntity!!.status == -10){
            return
        }

        if (!ischecking){
            ischecking = true
            HsbApplication.getInstance().orderManager.pollingOrder(orderId, CancelPollCallBack(this@TaskActivity))
        }
    }

    /**
     * Each reload hides the action button and clears the target first. The button comes back only
     * through initDataView once the new detail arrives.
     */
    internal fun loadData(){
        targetLatlng = null
        btnOk.visibility = View.GONE

        ProgressDialog.show(this)
        HsbApplication.getInstance().orderManager.getOrderDetail(orderId, object : ResultCallBack<
                OrderDetailEntity>() {
            override fun call(msg: String?, result: OrderDetailEntity?) {
                ProgressDialog.close()
                // A non-empty message means failure: it is shown as a toast, and orderEntity and
                // the views keep their previous state.
                if (!msg.isNullOrEmpty()){
                    Toast.makeText(this@TaskActivity, msg, Toast.LENGTH_SHORT).show()
                }else{
                    this@TaskActivity.orderEntity = result
                    initDataView()
                    // initDataView runs first, so status-specific views are in place before the
                    // loading view replaces btnOk. A cancelled order skips the loading view.
                    if (orderEntity!!.status != -10){
                        displayLoading()
                    }
                }
            }

        })
    }

    /**
     * Shows the progress dialog, requests the current order list, and passes the optional runnable
     * on to BookingListCallBack.
     */
    internal fun showBooking(runnable: Runnable?) {
        ProgressDialog.show(this)
        HsbApplication.getInstance().orderManager.getCurrentOrderList(BookingListCallBack(this@TaskActivity, runnable))
    }

    /**
     * Route overlay used outside status 10. Its start is the driver's GPS icon, and its end shows
     * the pickup or drop-off icon, depending on which site is the current target.
     */
    inner class TaskingDrivingRouteOverlay(var baiduMap : BaiduMap) : DrivingRouteOverlay(baiduMap){

        override fun getStartMarker(): BitmapDescriptor? {
            return BitmapDescriptorFactory.fromResource(R.mipmap.order_ic_gps)
        }

        override fun getTerminalMarker(): BitmapDescriptor? {
            // The match is by site name, so a receiver site with the same name as the sender also
            // gets the start icon.
            if (targetSitName == orderEntity!!.senderSiteName) {
                return BitmapDescriptorFactory.fromResource(R.mipmap.order_ic_start)
            } else {
                return BitmapDescriptorFactory.fromResource(R.mipmap.order_ic_end)
            }
        }
    }

    /**
     * Route overlay used in status 10 for the sender-to-receiver preview, with fixed start and end
     * icons.
     */
    inner class TaskNotDrivingRouteOverlay(var baiduMap : BaiduMap) : DrivingRouteOverlay(baiduMap){

        override fun getStartMarker(): BitmapDescriptor? {
            return BitmapDescriptorFactory.fromResource(R.mipmap.order_ic_start)
        }

        override fun getTerminalMarker(): BitmapDescriptor? {
            return BitmapDescriptorFactory.fromResource(R.mipmap.order_ic_end)
        }
    }

    /**
     * Inflates one row of the address timeline and appends it to addressListView. firstLine hides
     * the top connector and the distance. lastLine hides the bottom connector and colours the dot
     * differently. A non-first row with a point shows the distance from lastLatLng.
     */
    private fun initAddressView(addressListView: ViewGroup, sitName: String?, address: String?, street: String?,
                                phoneName: String?, phone: String?, latLng: LatLng?, lastLatLng: LatLng?,
                                firstLine : Boolean, lastLine : Boolean) {
        val addressItemView = layoutInflater.inflate(R.layout.order_task_address_item, null)
        addressListView.addView(addressItemView)
        val vCircle = addressItemView.findViewById<View>(R.id.vCircle) as ImageView
        val vLeftTopLine = addressItemView.findViewById<View>(R.id.vLeftTopLine)
        val vLeftBottomLine = addressItemView.findViewById<View>(R.id.vLeftBottomLine)
        val tvAddressName = addressItemView.findViewById<View>(R.id.tvAddressName) as TextView
        val tvAddressDetail = addressItemView.findViewById<View>(R.id.tvAddressDetail) as TextView
        val btnNav = addressItemView.findViewById<View>(R.id.btnNav)
        val btnCall = addressItemView.findViewById<View>(R.id.btnCall)
        val tvDistance = addressItemView.findViewById<View>(R.id.tvDistance) as TextView
        val llLine = addressItemView.findViewById<View>(R.id.llLine)
        vLeftTopLine.visibility = View.VISIBLE
        vLeftBottomLine.visibility = View.VISIBLE
        if (firstLine){
            llLine.visibility = View.INVISIBLE
            vLeftTopLine.visibility = View.INVISIBLE
        }else if (latLng != null){
            llLine.visibility = View.VISIBLE
            // lastLatLng must be non-null here. The distance is truncated to an integer, then
            // divided by 1000. For example, 1234 gives 1.234, which is shown as "1.23km".
            var dis = (BaiduMapUtil.getDistance(lastLatLng!!, latLng)).toInt() * 1.0f / 1000
            // Very short hops are raised to 0.01, so a distance of 5 shows as "0.01km" instead of
            // "0.00km".
            if (dis < 0.01){
                dis = 0.01f
            }
            val disStr = String.format("%.2f", dis)
            tvDistance.text = disStr + "km"
        }
        if (lastLine){
            vLeftBottomLine.visibility = View.INVISIBLE
            vCircle.setImageDrawable(ColorDrawable(Color.parseColor("#F13744")))
        }else{
            vCircle.setImageDrawable(ColorDrawable(Color.parseColor("#15C145")))
        }
        tvAddressName.text = sitName
        tvAddressDetail.text = address
        // When the address contains both marker characters, only the part after the first
        // occurrence of the second one is shown, which drops the leading region prefix.
        if (address != null && address.contains("省") && address.contains("市")) {
            val index = address.indexOf("市")
            val subAddress = address.substring(index + 1)
            tvAddressDetail.text = subAddress
        }
        if (!TextUtils.isEmpty(street)) {
            // A non-empty street value is appended on a new line behind a grey label. The text is
            // built as HTML and parsed with Html.fromHtml.
            tvAddressDetail.text = Html.fromHtml(tvAddressDetail.text.toString() + "<br/>" + "<font color='#9C9EA4'>客户备注：</font>" + street)
        }
        btnCall.setOnClickListener(PhoneCallListener(this@TaskActivity, phoneName, phone))
        // The tap handler passes longitude before latitude, and it dereferences latLng, so each
        // row needs a point to navigate to.
        btnNav.setOnClickListener { NavigateUtil.showNavigate(this@TaskActivity, latLng!!.longitude, latLng.latitude, sitName) }
    }


    /**
     * Rebuilds every order view from orderEntity, which must be non-null and must have a non-null
     * orderCarType. It then applies the per-status target, timer and button setup.
     */
    internal fun initDataView() {
        tvExpectValue2.text = orderEntity!!.expectedMileage.toString() + "km"
        tvExpectValue3.text = FormatUtil.moneyFormat(orderEntity!!.amount) + "元"
        // Old rows are removed first, so a reload does not duplicate the address list.
        llAddressListView.removeAllViews()
        refreshAddressDistanceRun.clear()
        initAddressView(llAddressListView, orderEntity!!.senderSiteName,
                orderEntity!!.senderAddressName, orderEntity!!.senderStreet,
                orderEntity!!.senderContact, orderEntity!!.senderPhone,
                LatLng(orderEntity!!.senderY, orderEntity!!.senderX),
                null, true, false)
        // Each halfway row measures its distance from the point before it. After the loop,
        // lastLatlng holds the final halfway stop, or the sender when there are no halfway stops,
        // and the receiver's distance is measured from it.
        var lastLatlng = LatLng(orderEntity!!.senderY, orderEntity!!.senderX)
        if (orderEntity!!.halfwayAddress != null){
            for (halfwayAddrEntity in orderEntity!!.halfwayAddress!!){
                initAddressView(llAddressListView, halfwayAddrEntity.siteName,
                        halfwayAddrEntity.addressName, halfwayAddrEntity.street,
                        halfwayAddrEntity.contact, halfwayAddrEntity.phone,
                        LatLng(halfwayAddrEntity.y, halfwayAddrEntity.x),
                        lastLatlng, false, false)
                lastLatlng = LatLng(halfwayAddrEntity.y, halfwayAddrEntity.x)
            }
        }
        initAddressView(llAddressListView, orderEntity!!.receiverSiteName,
                orderEntity!!.receiverAddressName, orderEntity!!.receiverStreet,
                orderEntity!!.receiverContact, orderEntity!!.receiverPhone,
                LatLng(orderEntity!!.receiverY, orderEntity!!.receiverX),
                lastLatlng, false, true)
        tvDesc.text = Html.fromHtml("订单信息：<font color='#ff5555'>" + orderEntity!!.goodsDesc + "</font>")
        tvOrderNum.text = "订单号  " + orderEntity!!.logisticsOrderNum
        val sdfOrder = SimpleDateFormat("yyyy.MM.dd HH:mm")
        tvOrderTime.text = "下单时间  " + sdfOrder.format(DateUtil.TimestampToDate(orderEntity!!.logisticsOrderTime))


        flOther1.visibility = View.GONE
        // Slots 1 to 4 are hidden first and then shown one by one for the list size. A list of
        // three fills slots 1 to 3, and anything past the fourth entry is not shown.
        flOther2.visibility = View.GONE
        flOther3.visibility = View.GONE
        flOther4.visibility = View.GONE
        if (orderEntity!!.additionalRequests != null && orderEntity!!.additionalRequests!!.size > 0) {
            flOther1.visibility = View.VISIBLE
            tvOther1.text = orderEntity!!.additionalRequests!![0].name
        }
        if (orderEntity!!.additionalRequests != null && orderEntity!!.additionalRequests!!.size > 1) {
            flOther2.visibility = View.VISIBLE
            tvOther2.text = orderEntity!!.additionalRequests!![1].name
        }
        if (orderEntity!!.additionalRequests != null && orderEntity!!.additionalRequests!!.size > 2) {
            flOther3.visibility = View.VISIBLE
            tvOther3.text = orderEntity!!.additionalRequests!![2].name
        }
        if (orderEntity!!.additionalRequests != null && orderEntity!!.additionalRequests!!.size > 3) {
            flOther4.visibility = View.VISIBLE
            tvOther4.text = orderEntity!!.additionalRequests!![3].name
        }

        // Default layout for an active order. The -10 branch below overrides it with the
        // cancellation panel.
        btnOk.visibility = View.VISIBLE
        llCancel.visibility = View.GONE
        llExpect.visibility = View.VISIBLE
        tvCarType.text = orderEntity!!.orderCarType!!.name

        when (orderEntity!!.status) {
            -10 -> {
                // A cancelled order stops the ticker, hides both buttons and shows the cancel time
                // taken from modifiedDate.
                stopTimeDisplay()
                btnLoading.visibility = View.GONE
                btnOk.visibility = View.GONE
                llCancel.visibility = View.VISIBLE
                llExpect.visibility = View.GONE
                val sdfCancel = SimpleDateFormat("yyyy年MM月dd日  HH:mm")
                tvCancelTime.text = sdfCancel.format(DateUtil.TimestampToDate(orderEntity!!.modifiedDate))
            }
            10 -> {
                targetLatlng = LatLng(orderEntity!!.senderY, orderEntity!!.senderX)
                targetSitName = orderEntity!!.senderSiteName
                stopTimeDisplay()
                // In status 10 a booking shows a date string from MainUtil plus the hour and
                // minute. Status 20 below shows only hour and minute.
                if (orderEntity!!.isBooking){
                    tvExpectName1.text = "预约时间"
                    tvExpectValue1.text = MainUtil.getRecordOrederDateStr(orderEntity!!.bookingTime) + SimpleDateFormat("HH:mm").format(DateUtil.TimestampToDate(orderEntity!!.bookingTime))
                }else{
                    tvExpectName1.text = "距离起点"
                }
                displayLocation()
                btnOk.setBackgroundResource(R.mipmap.order_btn_take)
                btnOk.setOnClickListener(TakeClickListener(this))
            }
            20 -> {
                targetLatlng = LatLng(orderEntity!!.senderY, orderEntity!!.senderX)
                targetSitName = orderEntity!!.senderSiteName
                stopTimeDisplay()
                if (orderEntity!!.isBooking){
                    tvExpectName1.text = "预约时间"
                    tvExpectValue1.text = SimpleDateFormat("HH:mm").format(DateUtil.TimestampToDate(orderEntity!!.bookingTime))
                }else {
                    tvExpectName1.text = "距离起点"
                }
                displayLocation()
                btnOk.setBackgroundResource(R.mipmap.order_btn_load)
                btnOk.setOnClickListener(LoadClickListener(this))
            }
            30 -> {
                tvExpectName1.text = "装货时间"
                targetLatlng = LatLng(orderEntity!!.receiverY, orderEntity!!.receiverX)
                targetSitName = orderEntity!!.receiverSiteName
                // Only status 30 starts the ticker, from modifiedDate, corrected by the server's
                // current time. Every other branch stops it.
                startTimeDisplay(orderEntity!!.modifiedDate, orderEntity!!.curServerDate)
                displayLocation()
                btnOk.setBackgroundResource(R.mipmap.order_btn_end)
                btnOk.setOnClickListener(EndClickListener(this))
            }
            40 -> {
                tvExpectName1.text = "距离终点"
                targetLatlng = LatLng(orderEntity!!.receiverY, orderEntity!!.receiverX)
                targetSitName = orderEntity!!.receiverSiteName
                stopTimeDisplay()
                displayLocation()
                btnOk.setBackgroundResource(R.mipmap.order_btn_reach)
                btnOk.setOnClickListener(ReachClickListener(this))
            }
            // Statuses 50 and 60 open OrderDetailActivity for the same order id and close this
            // screen.
            50 -> {
                btnOk.visibility = View.GONE
                val intent = Intent(this, OrderDetailActivity::class.java)
                intent.putExtra(OrderDetailActivity.orderIdKey, orderId)
                startActivity(intent)
                finish()
            }
            60 -> {
                btnOk.visibility = View.GONE
                val intent = Intent(this, OrderDetailActivity::class.java)
                intent.putExtra(OrderDetailActivity.orderIdKey, orderId)
                startActivity(intent)
                finish()
            }
        }
    }

    /**
     * Initialised to -1 and not read anywhere in this class.
     */
    var actualClothsAmount = -1

    /**
     * Does nothing when a ticker is already running. The timer thread is a daemon, and the task
     * fires at once and then every 1000 ms.
     */
    private fun startTimeDisplay(startTime: Long, serverTime: Long) {
        if (timeTimer != null) {
            return
        }
        timeTimer = Timer(true)
        // Offset between the device clock and the server clock. A device at 10:00:05 with a server
        // time of 10:00:00 gives 5000 ms, which TimeTickTask receives.
        val timeTickDiff = System.currentTimeMillis() - serverTime
        timeTimer!!.schedule(TimeTickTask(this, startTime, timeTickDiff), 0, 1000)
    }

    private fun stopTimeDisplay() {
        if (timeTimer == null) {
            return
        }
        // cancel stops future runs, and purge drops the cancelled task. Setting the field to null
        // lets startTimeDisplay start a new timer later.
        timeTimer!!.cancel()
        timeTimer!!.purge()
        timeTimer = null
    }

    private fun initSearch() {
        mSearch = RoutePlanSearch.newInstance()

        val listener = object : OnGetRoutePlanResultListener{
            override fun onGetWalkingRouteResult(result: WalkingRouteResult) {

            }

            override fun onGetTransitRouteResult(result: TransitRouteResult) {

            }

            override fun onGetDrivingRouteResult(result: DrivingRouteResult?) {
                // Only NO_ERROR results draw a route; any other result leaves the map as
                // displayLocation or chooseMyLocation left it.
                if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR){
                    if (result.error != SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR){
                        if (result.error == SearchResult.ERRORNO.NO_ERROR) {

                            // The search answer can arrive after the activity is destroyed, so the
                            // map is not touched then. Only the first route line is drawn.
                            if (!this@TaskActivity.isDestroyed() && result.getRouteLines() != null && result.getRouteLines().size > 0) {
                                val line = result.getRouteLines().get(0)

                                if (line == null || mBaiduMap == null || orderEntity == null){
                                    return
                                }

                                // The overlay and zoom depend on the status when the answer
                                // arrives, not on the status when the search was started.
                                if (orderEntity!!.status == 10) {
                                    val overlay = TaskNotDrivingRouteOverlay(mBaiduMap!!)
                                    // The overlay also becomes the map's marker click listener,
                                    // replacing any earlier one.
                                    mBaiduMap!!.setOnMarkerClickListener(overlay)
                                    overlay.setData(line)
                                    overlay.addToMap()

                                    val stPt = LatLng(orderEntity!!.senderY, orderEntity!!.senderX)
                                    val enPt = LatLng(orderEntity!!.receiverY, orderEntity!!.receiverX)
                                    // Zooms so that both the sender and the receiver are visible.
                                    BaiduMapUtil.setLevel(mBaiduMap!!, stPt, enPt)
                                } else {
                                    val taskingOverlay = TaskingDrivingRouteOverlay(mBaiduMap!!)
                                    mBaiduMap!!.setOnMarkerClickListener(taskingOverlay)
                                    taskingOverlay.setData(line)
                                    taskingOverlay.addToMap()

                                    // Outside status 10, the zoom fits the current location and
                                    // the target, not the whole route.
                                    if (targetLatlng != null && currentLocation != null) {
                                        BaiduMapUtil.setLevel(mBaiduMap!!, currentLocation, targetLatlng!!)
                                    }
                                }
                            }
                        }
                    }
                }
            }

            override fun onGetIndoorRouteResult(indoorRouteResult: IndoorRouteResult) {
            }

            override fun onGetBikingRouteResult(result: BikingRouteResult) {

            }

            override fun onGetMassTransitRouteResult(massTransitRouteResult: MassTransitRouteResult) {

            }
        }

        mSearch!!.setOnGetRoutePlanResultListener(listener)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the ticker so its task does not keep running after the screen is gone.
        stopTimeDisplay()
    }

    /**
     * Redraws the GPS marker and the target marker, then asks for a driving route from the given
     * point to targetLatlng, which must be non-null. The route result is drawn later by the
     * listener in initSearch.
     */
    private fun chooseMyLocation(latitude: Double, longitude: Double) {
        // This also wipes any earlier route overlay; the new route is added when the search
        // answers.
        mBaiduMap!!.clear()

        val locPoint = LatLng(latitude,  longitude)
        val endPoint = targetLatlng

        if (!isGoLocation) {
            //首次定位，获取定位后设置缩放级别
            BaiduMapUtil.setLevel(mBaiduMap!!, locPoint, endPoint!!)
            isGoLocation = true
        }

        val optionCur = MarkerOptions().position(locPoint).icon(BitmapDescriptorFactory.fromResource(R.mipmap.order_ic_gps))
        if (currentLocationMarker != null) {
            currentLocationMarker?.remove()
        }

        currentLocationMarker = (mBaiduMap!!.addOverlay(optionCur) as Marker)

        // The target marker uses the pickup icon when the target is the sender site by name, and
        // the drop-off icon otherwise, the same rule TaskingDrivingRouteOverlay uses.
        if (targetSitName == orderEntity!!.senderSiteName) {
            val end = MarkerOptions().position(endPoint).icon(BitmapDescriptorFactory.fromResource(R.mipmap.order_ic_start))
            mBaiduMap!!.addOverlay(end)
        } else {
            val end = MarkerOptions().position(endPoint).icon(BitmapDescriptorFactory.fromResource(R.mipmap.order_ic_end))
            mBaiduMap!!.addOverlay(end)
        }


        val stNode = PlanNode.withLocation(locPoint)
        val enNode = PlanNode.withLocation(endPoint)
        mSearch!!.drivingSearch(DrivingRoutePlanOption()
                .from(stNode)
                .to(enNode))

    }

}
