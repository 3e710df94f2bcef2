/*
 * Each property runs Activity.findViewById on every read and is valid only once setContentView has
 * placed the layout; nothing is cached, so each read is a fresh search of the window's view tree,
 * and a missing id throws through the trailing !!.
 */
package kotlinx.android.synthetic.main.order_detail2

import android.app.Activity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.ScrollView
import android.widget.TextView
import com.baidu.mapapi.map.MapView
import com.quasalix.driver.R

// The views of layout order_detail2 that its activity uses, found by id.
val Activity.bmapView: MapView get() = findViewById(R.id.bmapView)!!
/**
 * The declared type is the cast applied to the found view; if the layout gives this id another
 * view class, the read throws ClassCastException.
 */
val Activity.llOnlinePay: LinearLayout get() = findViewById(R.id.llOnlinePay)!!
val Activity.llDetail: LinearLayout get() = findViewById(R.id.llDetail)!!
val Activity.btnExpand: LinearLayout get() = findViewById(R.id.btnExpand)!!
val Activity.rbExpand: RadioButton get() = findViewById(R.id.rbExpand)!!
val Activity.tvExpand: TextView get() = findViewById(R.id.tvExpand)!!
val Activity.scrollView: ScrollView get() = findViewById(R.id.scrollView)!!
val Activity.btnCallGhb: TextView get() = findViewById(R.id.btnCallGhb)!!
val Activity.ivOnlinePayCode: ImageView get() = findViewById(R.id.ivOnlinePayCode)!!
val Activity.tvNum: TextView get() = findViewById(R.id.tvNum)!!
val Activity.tvPayStatus: TextView get() = findViewById(R.id.tvPayStatus)!!
val Activity.tvDistance: TextView get() = findViewById(R.id.tvDistance)!!
val Activity.tvAllTime: TextView get() = findViewById(R.id.tvAllTime)!!
val Activity.tvLoadTime: TextView get() = findViewById(R.id.tvLoadTime)!!
val Activity.tvTransitTime: TextView get() = findViewById(R.id.tvTransitTime)!!
val Activity.tvFinishTime: TextView get() = findViewById(R.id.tvFinishTime)!!
/**
 * order_task declares tvDesc on Activity too, with the same id and type, so both find the same
 * view; import only one of them per file, or the name is ambiguous.
 */
val Activity.tvDesc: TextView get() = findViewById(R.id.tvDesc)!!
val Activity.tvBook: TextView get() = findViewById(R.id.tvBook)!!
val Activity.tvDistanceCount: TextView get() = findViewById(R.id.tvDistanceCount)!!
/**
 * A method that sets many of these fee texts does one tree search per property read, and reading
 * one property twice repeats its search.
 */
val Activity.tvDistanceFee: TextView get() = findViewById(R.id.tvDistanceFee)!!
val Activity.tvNightFee: TextView get() = findViewById(R.id.tvNightFee)!!
val Activity.tvTimeCount: TextView get() = findViewById(R.id.tvTimeCount)!!
val Activity.tvTimeFee: TextView get() = findViewById(R.id.tvTimeFee)!!
val Activity.tvAddFee: TextView get() = findViewById(R.id.tvAddFee)!!
val Activity.tvHandFee: TextView get() = findViewById(R.id.tvHandFee)!!
val Activity.tvStartPrice: TextView get() = findViewById(R.id.tvStartPrice)!!
val Activity.tvLoadingPrice: TextView get() = findViewById(R.id.tvLoadingPrice)!!
val Activity.tvOverPackCount: TextView get() = findViewById(R.id.tvOverPackCount)!!
val Activity.tvOverPackPrice: TextView get() = findViewById(R.id.tvOverPackPrice)!!
val Activity.tvOverDistanceCount: TextView get() = findViewById(R.id.tvOverDistanceCount)!!
val Activity.tvOverDistancePrice: TextView get() = findViewById(R.id.tvOverDistancePrice)!!
val Activity.tvTicketPrice: TextView get() = findViewById(R.id.tvTicketPrice)!!
val Activity.tvPrice: TextView get() = findViewById(R.id.tvPrice)!!
val Activity.llLoadingPrice: LinearLayout get() = findViewById(R.id.llLoadingPrice)!!
val Activity.llOverPack: LinearLayout get() = findViewById(R.id.llOverPack)!!
val Activity.llOverDistance: LinearLayout get() = findViewById(R.id.llOverDistance)!!
val Activity.llTicket: LinearLayout get() = findViewById(R.id.llTicket)!!
val Activity.llCirclePriceDetail: LinearLayout get() = findViewById(R.id.llCirclePriceDetail)!!
val Activity.llPriceDetail: LinearLayout get() = findViewById(R.id.llPriceDetail)!!
/**
 * Shared with order_task in the same way as tvDesc, as bmapView is with order_task and
 * activity_distance_warn: same receiver, id and type.
 */
val Activity.llAddressList: LinearLayout get() = findViewById(R.id.llAddressList)!!
