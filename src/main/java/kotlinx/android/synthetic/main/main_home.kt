/*
 * Every property reads the fragment's root view and searches it anew on each access, so it is
 * usable only after onCreateView returns and before onDestroyView; outside that span view!!
 * throws, as the trailing !! does for an id that is not found.
 */
package kotlinx.android.synthetic.main.main_home

import android.support.v4.app.Fragment
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import com.quasalix.driver.R

// The views of layout main_home that its fragment uses, found by id.
val Fragment.ivBottomClose: ImageView get() = view!!.findViewById(R.id.ivBottomClose)!!
/**
 * The declared type is the cast applied to the found view; a different view class under this id
 * throws ClassCastException on read.
 */
val Fragment.flBottomAdv: FrameLayout get() = view!!.findViewById(R.id.flBottomAdv)!!
val Fragment.ivBottomAdv: ImageView get() = view!!.findViewById(R.id.ivBottomAdv)!!
val Fragment.swipe_refresh: SwipeRefreshLayout get() = view!!.findViewById(R.id.swipe_refresh)!!
val Fragment.rvList: RecyclerView get() = view!!.findViewById(R.id.rvList)!!
val Fragment.llSortOut: LinearLayout get() = view!!.findViewById(R.id.llSortOut)!!
val Fragment.btnTask: Button get() = view!!.findViewById(R.id.btnTask)!!
val Fragment.btnChu: ImageView get() = view!!.findViewById(R.id.btnChu)!!
val Fragment.btnShou: ImageView get() = view!!.findViewById(R.id.btnShou)!!
