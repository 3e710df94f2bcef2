/*
 * Shows one order's details, its stops, its fee breakdown and its recorded delivery route on a
 * Baidu map, and watches for online payment. onCreate reads the order id from the intent, sets up
 * the map and calls loadOrder. loadOrder's callback stores orderEntity, fits the map to the sender
 * and receiver, fills the views through initDataView and then asks the track client for the route
 * in queryHistoryTrack. A runnable on the map view re-posts itself every five seconds while the
 * activity lives. Each run calls checkPayComplete while the pay panel is shown and requests a
 * fresh current location.
 */
package com.quasalix.driver.ui.order

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.model.LatLng
import com.baidu.trace.api.track.DistanceResponse
import com.baidu.trace.api.track.HistoryTrackRequest
import com.baidu.trace.api.track.HistoryTrackResponse
import com.baidu.trace.api.track.LatestPointResponse
import com.baidu.trace.api.track.OnTrackListener
import com.baidu.trace.model.ProcessOption
import com.baidu.trace.model.SortType
import com.baidu.trace.model.TransportMode
import com.quasalix.core.ui.BaseActivity
import com.quasalix.core.ui.comm.BottomSelectDialog
import com.quasalix.core.ui.widget.ProgressDialog
import com.quasalix.core.utils.DateUtil
import com.quasalix.core.utils.FormatUtil
import com.quasalix.core.utils.ResultCallBack
import com.quasalix.core.utils.ViewUtil
import com.quasalix.driver.AppConfig
import com.quasalix.driver.HsbApplication
import com.quasalix.driver.R
import com.quasalix.driver.model.OrderDetailEntity
import com.quasalix.driver.model.PayMethodResultEntity
import com.quasalix.driver.ui.order.track.BitmapUtil
import com.quasalix.driver.ui.order.track.CommonUtil
import com.quasalix.driver.ui.order.track.MapUtil
import kotlinx.android.synthetic.main.order_detail2.*

import java.text.SimpleDateFormat

@SuppressLint("ValidFragment")
class OrderDetailActivity : BaseActivity() {
  companion object {
    /**
     * Intent extra key under which callers pass the order id as an Int.
     */
    var orderIdKey = "orderIdKey"
  }

  /**
   * Read from the intent in onCreate; it is 0 when the extra is missing.
   */
  internal var orderId: Int = 0
  /**
   * Null until loadOrder's callback succeeds. The rendering and route methods dereference it with
   * !!, so they must run only after it is set.
   */
  internal var orderEntity: OrderDetailEntity? = null

  private var mBaiduMap: BaiduMap? = null
  /**
   * One request object is reused; queryHistoryTrack overwrites all its fields before each query.
   */
  private val historyTrackRequest = HistoryTrackRequest()
  private var mapUtil: MapUtil? = null
  internal var isLocationing = false
  /**
   * Starts as the track manager's last known location when the activity object is built. The
   * periodic runnable replaces it only on a successful lookup.
   */
  internal var currentLocation: LatLng = HsbApplication.getInstance().trackManager.lastLocation
  /**
   * True from the start of a pollingOrder call until its callback. This keeps the five-second
   * runnable from stacking payment polls when the server answers slower than the interval.
   */
  internal var ischeckingPay = false
  private var payMethodResult: PayMethodResultEntity? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.order_detail2)
    title = "订单详情"

    orderId = intent.getIntExtra(orderIdKey, 0)

    mBaiduMap = bmapView.map
    // Compass, overlook and rotate gestures are switched off, so the map keeps a flat, unrotated
    // view around the drawn route.
    val uiSettings = mBaiduMap!!.uiSettings
    uiSettings.isCompassEnabled = false
    uiSettings.isOverlookingGesturesEnabled = false
    uiSettings.isRotateGesturesEnabled = false

    bmapView.showScaleControl(false)
    bmapView.showZoomControls(false)
    initView()

    loadOrder()

    /// 定时刷新位置和付款
    bmapView.post(object : Runnable {
      override fun run() {
        // The runnable re-posts itself with no end of its own. This check is what ends the chain
        // once the activity is destroyed.
        if (isDestroyed) return
        /// 每5秒查询一次是否付款完成
        if (!ischeckingPay && llOnlinePay.visibility != View.GONE) {
          // Polls only while the pay panel is not GONE and the order is not yet status 60. A
          // still-null orderEntity also leads to a poll.
          if (orderEntity == null || orderEntity!!.status != 60)
            checkPayComplete()
        }

        // 更新当前坐标
        if (!isLocationing) {
          isLocationing = true
          HsbApplication.getInstance().trackManager.getCurrentLocation(object : ResultCallBack<LatLng>() {
            override fun call(msg: String?, result: LatLng?) {
              isLocationing = false
              // A failed lookup or null result leaves the previous location in place.
              if (TextUtils.isEmpty(msg) && result != null) {
                currentLocation = result
              }
            }
          })
        }

        /// 重复执行
        bmapView.postDelayed(this, 5 * 1000L)
      }
    })

    // The track callback reaches mapUtil through ?., so a route that arrives before this line
    // simply goes undrawn.
    BitmapUtil.init()
    mapUtil = MapUtil()
    mapUtil!!.init(bmapView)
  }


  /**
   * Sets the collapsed default and the click handlers before loadOrder runs. Later renders only
   * toggle visibility on these views.
   */
  private fun initView() {
    /// 订单详情默认收起
    llDetail.visibility = View.GONE
    llOnlinePay.visibility = View.GONE
    // rbExpand's checked state is the expanded flag. Collapsing returns the scroll view to
    // wrap_content. Expanding pins its height to the px850 dimension, so the details scroll inside
    // it.
    btnExpand.setOnClickListener {
      if (rbExpand.isChecked) {
        llDetail.visibility = View.GONE
        tvExpand.text = "展开详情"
        rbExpand.isChecked = false
        val lp = scrollView.layoutParams
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
        scrollView.layoutParams = lp
      } else {
        llDetail.visibility = View.VISIBLE
        tvExpand.text = "收起详情"
        rbExpand.isChecked = true
        val expandedHeight = resources.getDimensionPixelOffset(R.dimen.px850)
        val lp = scrollView.layoutParams
        lp.height = expandedHeight // DimensionPixelOffset
        scrollView.layoutParams = lp
      }
    }
    rbExpand.isChecked = false

    btnCallGhb.setOnClickListener {
      // ACTION_DIAL only opens the dialer with the number filled in; the user still places the
      // call.
      val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:02000000000"))
      intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
      this@OrderDetailActivity.startActivity(intent)
    }
  }

  /**
   * Needs a non-null orderEntity. Making the panel visible is also what lets the five-second
   * runnable start polling for payment.
   */
  private fun showPayView() {
    llOnlinePay.visibility = View.VISIBLE
    // The QR bitmap encodes wxH5Uri at 230×230 pixels.
    val bmp = ViewUtil.createQRImage(orderEntity!!.wxH5Uri, 230, 230)
    ivOnlinePayCode.setImageBitmap(bmp)
  }


  /**
   * Safe to call again after a payment refresh. Every optional row is hidden before it is
   * conditionally shown, and the address list is cleared before rows are re-added, so nothing
   * duplicates.
   */
  internal fun initDataView() {

    tvNum.text = "订单号：" + orderEntity!!.logisticsOrderNum


    // Status 60 counts as paid. With a payment method it reads "使用" plus the method in grey; with
    // none it reads "订单已支付". Any other status is shown as unpaid in red.
    if (orderEntity!!.status == 60) {
      if (TextUtils.isEmpty(orderEntity!!.paymentMethod)) {
        tvPayStatus.text = "订单已支付"
        tvPayStatus.setTextColor(0xFF9C9EA4.toInt())
      } else {
        tvPayStatus.text = "使用" + orderEntity!!.paymentMethod
        tvPayStatus.setTextColor(0xFF9C9EA4.toInt())
      }
    } else {
      tvPayStatus.text = "订单未支付"
      tvPayStatus.setTextColor(0xFFFF5555.toInt())
    }

    tvDistance.text = orderEntity!!.actualMileage.toString() + "公里"
    tvAllTime.text = orderEntity!!.totalTime.toString() + "分钟"
    tvLoadTime.text = orderEntity!!.loadingTime.toString() + "分钟"
    tvTransitTime.text = orderEntity!!.transitTime.toString() + "分钟"
    // modifiedDate is formatted as the completion time, e.g. "2023年05月01日 14:30 完成".
    tvFinishTime.text = SimpleDateFormat("yyyy年MM月dd日 HH:mm").format(DateUtil.TimestampToDate(orderEntity!!.modifiedDate)) + " 完成"

    tvDesc.text = orderEntity!!.goodsDesc
    if (orderEntity!!.isBooking) {
      tvBook.visibility = View.VISIBLE
      tvBook.text = SimpleDateFormat("yyyy年MM月dd日 HH:mm").format(DateUtil.TimestampToDate(orderEntity!!.bookingTime)) + " 预约"
    } else
      tvBook.visibility = View.GONE

    tvDistanceCount.text = "（${orderEntity!!.actualMileage}公里）"
    tvDistanceFee.text = FormatUtil.moneyFormat(orderEntity!!.actualAmount) + "元"
    tvNightFee.text = FormatUtil.moneyFormat(orderEntity!!.nightServiceFee) + "元"

    tvTimeCount.text = "（${orderEntity!!.waitingTime}分钟）"
    tvTimeFee.text = FormatUtil.moneyFormat(orderEntity!!.waitingCost) + "元"
    tvAddFee.text = FormatUtil.moneyFormat(orderEntity!!.increasedPrice) + "元"
    tvHandFee.text = FormatUtil.moneyFormat(orderEntity!!.fee) + "元"

    tvStartPrice.text = "¥" + FormatUtil.moneyFormat(orderEntity!!.startAmount)
    llLoadingPrice.visibility = View.GONE
    if (orderEntity!!.loadingAmount > 0) {
      llLoadingPrice.visibility = View.VISIBLE
      tvLoadingPrice.text = "¥" + FormatUtil.moneyFormat(orderEntity!!.loadingAmount)
    }
    llOverPack.visibility = View.GONE
    if (orderEntity!!.clothsAmountExceeded > 0) {
      llOverPack.visibility = View.VISIBLE
      tvOverPackCount.text = "（超出" + orderEntity!!.clothsAmountExceeded + "条）"
      tvOverPackPrice.text = "¥" + FormatUtil.moneyFormat(orderEntity!!.clothsAmountExceededAmount)
    }
    llOverDistance.visibility = View.GONE
    if (orderEntity!!.mileageExceeded > 0) {
      llOverDistance.visibility = View.VISIBLE
      tvOverDistanceCount.text = "（超出" + orderEntity!!.mileageExceeded + "公里）"
      tvOverDistancePrice.text = "¥" + FormatUtil.moneyFormat(orderEntity!!.mileageExceededAmount)
    }
    llTicket.visibility = View.GONE
    if (orderEntity!!.discount > 0) {
      llTicket.visibility = View.VISIBLE
      // The discount is shown negated with a "-¥" prefix.
      tvTicketPrice.text = "-¥" + FormatUtil.moneyFormat(orderEntity!!.discount)
    }
    if (orderEntity!!.clothsAmount > 0) {
      // Appends the cloth count to the distance line; a mileage of 12.5 and 3 items gives "12.5公里
      // 3条".
      tvDistance.text = tvDistance.text.toString() + "    " + orderEntity!!.clothsAmount + '条'
    }

    // Type 2 orders swap the standard price block for the circle price block.
    if (orderEntity!!.type == 2) {/// 圈子订单
      llCirclePriceDetail.visibility = View.VISIBLE
      llPriceDetail.visibility = View.GONE
    } else {
      llCirclePriceDetail.visibility = View.GONE
      llPriceDetail.visibility = View.VISIBLE
    }

    tvPrice.text = FormatUtil.moneyFormat(orderEntity!!.settleAmount)

    // The pay panel appears only for paymentType 2 with status 50. Hiding it in every other case
    // also stops payment polling.
    if (orderEntity!!.paymentType == 2) {// 在线支付
      if (orderEntity!!.status == 50) {// 待付款
        showPayView()
      } else {
        llOnlinePay.visibility = View.GONE
      }
    } else {
      llOnlinePay.visibility = View.GONE
    }

    llAddressList.removeAllViews()
    // Rows go in order: sender first (firstLine hides the top connector), then halfway stops, then
    // the receiver (lastLine hides the bottom connector). Coordinates are built with Y as latitude
    // and X as longitude.
    initAddressView(llAddressList, orderEntity!!.senderSiteName, orderEntity!!.senderAddressName,
        orderEntity!!.senderStreet,
        orderEntity!!.senderContact, orderEntity!!.senderPhone,
        LatLng(orderEntity!!.senderY, orderEntity!!.senderX),
        true, false)

    // A null halfway list adds no middle rows; each element is assumed non-null.
    if (orderEntity!!.halfwayAddress != null)
      for (item in orderEntity!!.halfwayAddress!!) {
        initAddressView(llAddressList, item.siteName, item.addressName, item.street,
            item.contact, item.phone, LatLng(item.y, item.x),
            false, false)
      }

    initAddressView(llAddressList, orderEntity!!.receiverSiteName, orderEntity!!.receiverAddressName,
        orderEntity!!.receiverStreet,
        orderEntity!!.receiverContact, orderEntity!!.receiverPhone, LatLng(orderEntity!!.receiverY, orderEntity!!.receiverX),
        false, true)
  }

  /**
   * Inflates one stop row and appends it at once. Call order therefore sets display order.
   */
  private fun initAddressView(addressListView: ViewGroup, sitName: String, address: String,
                              street: String?,
                              phoneName: String, phone: String, latLng: LatLng,
                              firstLine: Boolean, lastLine: Boolean) {
    val item = layoutInflater.inflate(R.layout.order_detail_address_item, null)
    addressListView.addView(item)
    val vLeftTopLine: View = item.findViewById(R.id.vLeftTopLine)
    val vLeftBottomLine: View = item.findViewById(R.id.vLeftBottomLine)
    val tvAddressName: TextView = item.findViewById(R.id.tvAddressName)
    val tvAddressDetail: TextView = item.findViewById(R.id.tvAddressDetail)
    val btnCall: View = item.findViewById(R.id.btnCall)
    val vCircle: ImageView = item.findViewById(R.id.vCircle)

    // The dot drawable gets one color for the last stop and another for every earlier stop.
    if (firstLine)
      vLeftTopLine.visibility = View.INVISIBLE
    if (lastLine) {
      vLeftBottomLine.visibility = View.INVISIBLE
      vCircle.setImageDrawable(ColorDrawable(Color.parseColor("#F13744")))
    } else {
      vCircle.setImageDrawable(ColorDrawable(Color.parseColor("#15C145")))
    }


    tvAddressName.text = sitName
    tvAddressDetail.text = address


    /// 取地址中“省”之后的地址信息
    if (address.contains("省") && address.contains("市")) {
      val index = address.indexOf("省") + 1
      val subAddress = address.substring(index)
      tvAddressDetail.text = subAddress
    }

    // A non-empty street is appended as a second line labelled "客户备注：". The combined text is
    // parsed with Html.fromHtml.
    if (!TextUtils.isEmpty(street)) tvAddressDetail.text = Html.fromHtml(tvAddressDetail.text.toString() + "<br/><font color='#9C9EA4'>客户备注：</font>" + street)
    btnCall.setOnClickListener {
      // The dialog offers the contact name and number plus a cancel button. Choosing the number
      // opens the dialer prefilled with it.
      BottomSelectDialog(this@OrderDetailActivity)
          .addButton(phoneName + " " + phone, 0xFFFF5555.toInt(), View.OnClickListener {
            val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone))
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            this@OrderDetailActivity.startActivity(intent)
          })
          .addButton("取消", null)
          .show()
    }
  }

  /**
   * 加载订单
   */
  private fun loadOrder() {
    // The progress dialog is closed on both the error and the success branch.
    ProgressDialog.show(this)
    HsbApplication.getInstance().orderManager.getOrderDetail(orderId, object : ResultCallBack<OrderDetailEntity>() {
      override fun call(msg: String?, result: OrderDetailEntity?) {
        // A non-empty msg means failure. The toast shows it, and orderEntity stays as it was, so
        // nothing else renders.
        if (!TextUtils.isEmpty(msg)) {
          ProgressDialog.close()
          Toast.makeText(this@OrderDetailActivity, msg, Toast.LENGTH_SHORT).show()
        } else {
          ProgressDialog.close()
          orderEntity = result
          // The map is framed to the sender and receiver before any views are filled.
          BaiduMapUtil.setLevel(mBaiduMap!!,
              LatLng(orderEntity!!.senderY, orderEntity!!.senderX),
              LatLng(orderEntity!!.receiverY, orderEntity!!.receiverX)
          )

          initDataView()

          // Runs last because the query window comes from the loaded entity's delivery times.
          queryHistoryTrack()

        }
      }
    })


  }

  /**
   * Works in two steps. The lightweight pollingOrder checks status, and only a result of 60
   * triggers a full getOrderDetail to re-render. The flag is cleared before the destroyed check,
   * so a late reply never leaves it stuck true.
   */
  internal fun checkPayComplete() {
    ischeckingPay = true
    HsbApplication.getInstance().orderManager.pollingOrder(orderId, object : ResultCallBack<OrderDetailEntity>() {
      override fun call(msg: String?, result: OrderDetailEntity?) {
        ischeckingPay = false
        if (this@OrderDetailActivity.isDestroyed) return
        if (TextUtils.isEmpty(msg) && result != null) {
          if (result.status == 60) {/// 成功
            HsbApplication.getInstance().orderManager.getOrderDetail(orderId, object : ResultCallBack<OrderDetailEntity>() {
              override fun call(msg: String?, result: OrderDetailEntity?) {
                if (TextUtils.isEmpty(msg)) {
                  // Hiding the panel makes the runnable's visibility test fail, so polling stops
                  // after one confirmed payment.
                  llOnlinePay.visibility = View.GONE // 判断成功一次即可
                  orderEntity = result
                  initDataView()
                }
              }
            })
          }
        }
      }
    })

  }

  private fun queryHistoryTrack() {
    // The query uses the configured service id and the track manager's last entity name.
    historyTrackRequest.serviceId = AppConfig.getInstance().baiduTrackServiceId
    historyTrackRequest.setEntityName(HsbApplication.getInstance().trackManager.lastTrackEntityName)

    // Delivery times are in milliseconds and the request takes seconds. Integer division drops the
    // remainder, e.g. 90500 becomes 90.
    historyTrackRequest.startTime = orderEntity!!.deliveryStartTime / 1000
    historyTrackRequest.endTime = orderEntity!!.deliveryEndTime / 1000
    historyTrackRequest.setPageIndex(0)
    // Only page 0 is requested, holding up to 5000 points.
    historyTrackRequest.setPageSize(5000)
    // Asks the service to denoise, vacuate and map-match the points for driving, with a radius
    // threshold of 100.
    historyTrackRequest.isProcessed = true
    val processOption = ProcessOption()
    processOption.needDenoise = true
    processOption.needVacuate = true
    processOption.needMapMatch = true
    processOption.radiusThreshold = 100
    processOption.transportMode = TransportMode.driving

    historyTrackRequest.processOption = processOption

    HsbApplication.getInstance().trackManager.trackClient.queryHistoryTrack(historyTrackRequest, object : OnTrackListener() {

      override fun onHistoryTrackCallback(response: HistoryTrackResponse?) {
        if (isDestroyed) return
        val total = response!!.total
        // Draws only when status is 0 and the total is non-zero.
        if (response.status == 0 && total != 0) {
          val points = response.trackPoints
          if (null != points) {
            val trackPoints = mutableListOf<LatLng>()
            for (trackPoint in points) {
              // Points that CommonUtil.isZeroPoint flags are skipped. The rest are converted to
              // map coordinates and drawn in ascending order.
              if (!CommonUtil.isZeroPoint(trackPoint.location.latitude, trackPoint.location.longitude)) {
                trackPoints.add(MapUtil.convertTrace2Map(trackPoint.location))
              }
            }
            mapUtil?.drawHistoryTrack(trackPoints, SortType.asc)
          }
        }
      }

      override fun onDistanceCallback(response: DistanceResponse?) {
        super.onDistanceCallback(response)
      }

      override fun onLatestPointCallback(response: LatestPointResponse?) {
        super.onLatestPointCallback(response)

      }
    })
  }

}
