/*
 * Finds each view by id on the Activity whenever its property is read, with no caching; a read
 * before setContentView, or on an Activity showing another layout, throws through the trailing !!.
 */
package kotlinx.android.synthetic.main.order_task

import android.app.Activity
import android.widget.Button
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.baidu.mapapi.map.MapView
import com.quasalix.driver.R
import com.wang.avi.AVLoadingIndicatorView

// The views of layout order_task that its activity uses, found by id.
val Activity.bmapView: MapView get() = findViewById(R.id.bmapView)!!
val Activity.btnToggle: LinearLayout get() = findViewById(R.id.btnToggle)!!
val Activity.cbToggle: CheckBox get() = findViewById(R.id.cbToggle)!!
/**
 * Same receiver, id and type as llAddressList in order_detail2, and likewise for tvDesc and
 * bmapView; only one package's copy can be imported unqualified into a file.
 */
val Activity.llAddressList: LinearLayout get() = findViewById(R.id.llAddressList)!!
val Activity.llAddressListView: LinearLayout get() = findViewById(R.id.llAddressListView)!!
val Activity.llTopOrderInfo: LinearLayout get() = findViewById(R.id.llTopOrderInfo)!!
val Activity.rlBtns: RelativeLayout get() = findViewById(R.id.rlBtns)!!
val Activity.tvExpectName1: TextView get() = findViewById(R.id.tvExpectName1)!!
val Activity.tvExpectValue1: TextView get() = findViewById(R.id.tvExpectValue1)!!
val Activity.tvExpectValue2: TextView get() = findViewById(R.id.tvExpectValue2)!!
val Activity.tvExpectValue3: TextView get() = findViewById(R.id.tvExpectValue3)!!
val Activity.tvDesc: TextView get() = findViewById(R.id.tvDesc)!!
val Activity.tvOrderNum: TextView get() = findViewById(R.id.tvOrderNum)!!
val Activity.tvOrderTime: TextView get() = findViewById(R.id.tvOrderTime)!!
/**
 * flOther1 to flOther4 and tvOther1 to tvOther4 are eight separate lookups with no indexed access,
 * so a loop over them must list the properties one by one.
 */
val Activity.flOther1: FrameLayout get() = findViewById(R.id.flOther1)!!
val Activity.flOther2: FrameLayout get() = findViewById(R.id.flOther2)!!
val Activity.flOther3: FrameLayout get() = findViewById(R.id.flOther3)!!
val Activity.flOther4: FrameLayout get() = findViewById(R.id.flOther4)!!
val Activity.tvOther1: TextView get() = findViewById(R.id.tvOther1)!!
val Activity.tvOther2: TextView get() = findViewById(R.id.tvOther2)!!
val Activity.tvOther3: TextView get() = findViewById(R.id.tvOther3)!!
val Activity.tvOther4: TextView get() = findViewById(R.id.tvOther4)!!
/**
 * activity_distance_warn declares the same btnOk on Activity, so importing both into one file
 * makes the name ambiguous.
 */
val Activity.btnOk: Button get() = findViewById(R.id.btnOk)!!
val Activity.btnLoading: FrameLayout get() = findViewById(R.id.btnLoading)!!
/**
 * The indicator class comes from the com.wang.avi library; the cast fails if the layout puts
 * another class under this id.
 */
val Activity.loadingView: AVLoadingIndicatorView get() = findViewById(R.id.loadingView)!!
val Activity.llCancel: LinearLayout get() = findViewById(R.id.llCancel)!!
val Activity.llExpect: LinearLayout get() = findViewById(R.id.llExpect)!!
val Activity.tvCarType: TextView get() = findViewById(R.id.tvCarType)!!
val Activity.tvCancelTime: TextView get() = findViewById(R.id.tvCancelTime)!!
