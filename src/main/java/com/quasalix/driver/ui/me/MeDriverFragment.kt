/*
 * Fetches the driver detail record through HsbApplication's driverInfoManager and fills a detail
 * screen with it. The LoadingLayout in the me_driver layout drives loading: onViewCreated hands it
 * loadDataList, whose onLoad issues the request. The callback then either puts the layout in its
 * error state or writes every field. onResume calls onLoad again on every resume after the first.
 * The callback first resets the deposit row, then fills deposit, avatar, info-fee, identity and
 * vehicle fields, and last lets the review status overwrite some of them, so that order must be
 * kept.
 */
package com.quasalix.driver.ui.me

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.quasalix.core.ui.BaseActivity
import com.quasalix.core.ui.BaseFragment
import com.quasalix.core.ui.CommonActivity
import com.quasalix.core.ui.widget.LoadingLayout
import com.quasalix.core.utils.DateUtil
import com.quasalix.core.utils.FormatUtil
import com.quasalix.core.utils.ResultCallBack
import com.quasalix.driver.HsbApplication
import com.quasalix.driver.R
import com.quasalix.driver.model.DriverDetailEntity
import com.makeramen.roundedimageview.RoundedImageView
import com.nostra13.universalimageloader.core.ImageLoader
import java.text.SimpleDateFormat

class MeDriverFragment : BaseFragment() {
    /**
     * Set to every result the callback receives, including null when the request fails.
     */
    private var entity: DriverDetailEntity? = null
    /**
     * True until the first onResume has run; later resumes use it to tell a return to this screen
     * from the first display.
     */
    private var firsetResume = true
    /**
     * Passed to the LoadingLayout in onViewCreated; both the layout and onResume reach the fetch
     * through this listener's onLoad.
     */
    var loadDataList: LoadingLayout.SimpleLoadingListener = object : LoadingLayout.SimpleLoadingListener() {
        override fun onLoad() {
            HsbApplication.instance.driverInfoManager.getDriverDetailInfo(object : ResultCallBack<DriverDetailEntity>() {
                /**
                 * 司机详情的回调
                 */
                override fun call(msg: String?, result: DriverDetailEntity?) {
                    if (isViewDestoryed()) return
                    entity = result
                    // Any non-empty message counts as failure, whatever result holds; the layout
                    // switches to its error state and the fields keep what the last successful
                    // load wrote.
                    if (!TextUtils.isEmpty(msg)) {
                        view!!.findViewById<LoadingLayout>(R.id.loadingLayout).setResult(LoadingLayout.LoadingResult.Error)
                    } else {
                        view!!.findViewById<LoadingLayout>(R.id.loadingLayout).setResult(LoadingLayout.LoadingResult.Success)
                        // Hide the deposit text and drop its click handler up front; only review
                        // status 20 or 30 in the when block below shows and rebinds it, so every
                        // other status leaves the deposit row hidden and inert.
                        view!!.findViewById<TextView>(R.id.tvDeposit).visibility = View.GONE
                        view!!.findViewById<LinearLayout>(R.id.btnDeposit).setOnClickListener(null)
                        // A success with no message must carry a result; an empty message with a
                        // null result throws here instead of filling the screen.
                        if (result == null) throw NullPointerException()
                        // Deposit status 10, 15 and 20 each set their own label, and 20 appends
                        // the deposit amount; any other value leaves the text from the previous
                        // load.
                        if (result.depositStatus == 10) {
                            view!!.findViewById<TextView>(R.id.tvDeposit).text = "未缴纳保证金"
                        } else if (result.depositStatus == 15) {
                            view!!.findViewById<TextView>(R.id.tvDeposit).text = "保证金不足"
                        } else if (result.depositStatus == 20) {
                            view!!.findViewById<TextView>(R.id.tvDeposit).text = "已交保证金¥" + result.deposit
                        }
                        // An empty icon falls back to the bundled ic_driver image; otherwise
                        // ImageLoader loads the icon into ivHead.
                        if (TextUtils.isEmpty(result.icon)) {
                            view!!.findViewById<RoundedImageView>(R.id.ivHead).setImageResource(R.mipmap.ic_driver)
                        } else {
                            ImageLoader.getInstance().displayImage(result.icon, view!!.findViewById<RoundedImageView>(R.id.ivHead))
                        }

                        // Only review status 30 shows the arrow and opens MeInfoFeeFragment; any
                        // other status gets a click that only shows a toast asking to wait for
                        // approval.
                        if (result.status == 30) {
                            view!!.findViewById<ImageView>(R.id.ivInfoDateRight).visibility = View.VISIBLE
                            view!!.findViewById<LinearLayout>(R.id.btnInfo).setOnClickListener {
                                CommonActivity.showFragment(MeInfoFeeFragment())
                            }
                        } else {
                            view!!.findViewById<ImageView>(R.id.ivInfoDateRight).visibility = View.GONE
                            view!!.findViewById<LinearLayout>(R.id.btnInfo).setOnClickListener {  Toast.makeText(BaseActivity.current, "请等待审核通过", Toast.LENGTH_SHORT).show() }
                        }
                        // With infoFeeStatus 10 the fee is current unless its expiration time is
                        // already past. Otherwise a positive expiration time gets the expired
                        // message and zero or below gets the plain payment message, both quoting
                        // monthlyInfoFee through FormatUtil.
                        if (result.infoFeeStatus == 10) {
                            if (result.infoFeeExpirationDate < System.currentTimeMillis()) {
                                view!!.findViewById<TextView>(R.id.tvInfoDate).text = "已过期，需缴纳¥" + FormatUtil.moneyFormat(result.monthlyInfoFee) + "信息服务费"

                            } else {
                                // SimpleDateFormat uses the device's default time zone, so the
                                // shown date follows the local calendar.
                                view!!.findViewById<TextView>(R.id.tvInfoDate).text = "有效期至" + SimpleDateFormat("yyyy-MM-dd").format(DateUtil.TimestampToDate(result.infoFeeExpirationDate))
                                //时间间隔
                                val lastTime = result.infoFeeExpirationDate - System.currentTimeMillis()
                                //若不足五天 则显示剩余天数
                                if (lastTime < 1000 * 3600 * 24 * 5L && lastTime > 0L) {

                                    // Five days is 432,000,000 ms, and the 5L makes the product a
                                    // Long. Days are floored by integer division, so 3.5 days left
                                    // (302,400,000 ms) shows 3, and less than one day shows 0.
                                    view!!.findViewById<TextView>(R.id.tvLastDay).visibility = View.VISIBLE

                                    view!!.findViewById<TextView>(R.id.tvLastDay)?.apply {
                                        this.text = "剩余" +  lastTime / 1000 / 3600 / 24+ "天"
                                    } ?: throw NullPointerException()

                                } else {
                                    // tvLastDay is only changed in this branch; the expired and
                                    // unpaid branches leave whatever visibility an earlier load
                                    // set.
                                    view!!.findViewById<TextView>(R.id.tvLastDay).visibility = View.GONE

                                }

                            }
                        } else if (result.infoFeeExpirationDate > 0) {
                            view!!.findViewById<TextView>(R.id.tvInfoDate).text = "已过期，需缴纳¥" + FormatUtil.moneyFormat(result.monthlyInfoFee) + "信息服务费"
                        } else {
                            view!!.findViewById<TextView>(R.id.tvInfoDate).text = "需缴纳¥" + FormatUtil.moneyFormat(result.monthlyInfoFee) + "信息服务费"
                        }
                        // Text is assigned first and then replaced by a dash below when the source
                        // field is null; plate, vehicle type and colour get no dash. replaceText
                        // returns null for an empty string, so an empty, non-null number shows
                        // blank rather than a dash.
                        view!!.findViewById<TextView>(R.id.tvName).text = result.name
                        view!!.findViewById<TextView>(R.id.tvIdCard).text = replaceText(result.idCard)
                        view!!.findViewById<TextView>(R.id.tvDrivingId).text = replaceText(result.licenseNo)
                        view!!.findViewById<TextView>(R.id.tvValidity).text = result.licenseValidDate
                        view!!.findViewById<TextView>(R.id.tvVehicleModel).text = result.cartTypeName
                        view!!.findViewById<TextView>(R.id.tvPlateNumber).text = result.plateNo
                        view!!.findViewById<TextView>(R.id.tvVehicleId).text = replaceText(result.drivingLicense)
                        view!!.findViewById<TextView>(R.id.tvVehicleColor).text = result.carColor
                        if (result.name == null) {
                            view!!.findViewById<TextView>(R.id.tvName).text = "-"
                        }
                        if (result.idCard == null) {
                            view!!.findViewById<TextView>(R.id.tvIdCard).text = "-"
                        }
                        if (result.licenseNo == null) {
                            view!!.findViewById<TextView>(R.id.tvDrivingId).text = "-"
                        }
                        if (result.licenseValidDate == null) {
                            view!!.findViewById<TextView>(R.id.tvValidity).text = "-"
                        }
                        if (result.drivingLicense == null) {
                            view!!.findViewById<TextView>(R.id.tvVehicleId).text = "-"
                        }
                        // When the vehicle type name equals the tricycle label, the driving
                        // license, validity, plate and vehicle license rows and their divider
                        // lines are hidden; nothing here shows them again for other types.
                        if (result.cartTypeName == "三轮车") {
                            view!!.findViewById<LinearLayout>(R.id.llDrivingId).visibility = View.GONE
                            view!!.findViewById<LinearLayout>(R.id.llValidity).visibility = View.GONE
                            view!!.findViewById<LinearLayout>(R.id.llPlateNumber).visibility = View.GONE
                            view!!.findViewById<LinearLayout>(R.id.llVehicleId).visibility = View.GONE
                            view!!.findViewById<View>(R.id.llDrivingId_line).visibility = View.GONE
                            view!!.findViewById<View>(R.id.llValidity_line).visibility = View.GONE
                            view!!.findViewById<View>(R.id.llPlateNumber_line).visibility = View.GONE
                            view!!.findViewById<View>(R.id.llVehicleId_line).visibility = View.GONE
                        }

                        // Runs last so the review status can overwrite what was written above. -10
                        // and 10 replace the info-fee text with a dash and hide the deposit icon,
                        // and -10 also clears the deposit text. 20 writes the dash too, and only
                        // 20 and 30 show the deposit row and bind it to MeDepositFragment. Other
                        // status values change nothing here.
                        when (result.status) {
                            -10 -> {
                                view!!.findViewById<TextView>(R.id.tvStatus).text = "已拒绝"
                                view!!.findViewById<TextView>(R.id.tvDeposit).text = ""
                                view!!.findViewById<TextView>(R.id.tvInfoDate).text = "-"
                                view!!.findViewById<ImageView>(R.id.ivDeposit).visibility = View.GONE
                            }
                            10 -> {
                                view!!.findViewById<ImageView>(R.id.ivDeposit).visibility = View.GONE
                                view!!.findViewById<TextView>(R.id.tvStatus).text = "未提交审核"
                                view!!.findViewById<TextView>(R.id.tvInfoDate).text = "-"
                            }
                            20 -> {
                                view!!.findViewById<ImageView>(R.id.ivDeposit).visibility = View.VISIBLE
                                view!!.findViewById<TextView>(R.id.tvStatus).text = "审核中"
                                view!!.findViewById<TextView>(R.id.tvInfoDate).text = "-"
                                view!!.findViewById<LinearLayout>(R.id.btnDeposit).setOnClickListener {
                                    CommonActivity.showFragment(MeDepositFragment())
                                }
                                view!!.findViewById<TextView>(R.id.tvDeposit).visibility = View.VISIBLE
                            }
                            30 -> {
                                view!!.findViewById<ImageView>(R.id.ivDeposit).visibility = View.VISIBLE
                                view!!.findViewById<TextView>(R.id.tvStatus).text = "已审核"
                                view!!.findViewById<LinearLayout>(R.id.btnDeposit).setOnClickListener {
                                    CommonActivity.showFragment(MeDepositFragment())
                                }
                                view!!.findViewById<TextView>(R.id.tvDeposit).visibility = View.VISIBLE
                            }
                        }
                    }
                }
            })
        }
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflates me_driver without a parent; a null inflater yields a null view.
        return inflater?.inflate(R.layout.me_driver, null)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTitle("司机详情")
        // Uses the fragment's view property, which is set once onCreateView has returned; the
        // listener's onLoad performs the fetch.
        this.view!!.findViewById<LoadingLayout>(R.id.loadingLayout).setOnLoadListener(loadDataList)
    }

    // 将倒数第四位到倒数第二位替换为 ***
    fun replaceText(str: String?): String? {
        // Example: "ABCDEFG" has length 7, so start 3 and end 6 take "DEF" and the result is
        // "ABC***G". Null or empty input returns null.
        var result: String? = null
        if (!TextUtils.isEmpty(str)) {
            val start = str!!.length - 4
            val end = str.length - 1
            result = str.replaceRange(start, end, "***")
        }
        return result
    }

    override fun onResume() {
        super.onResume()
        // The first resume only clears the flag. Each later one, such as returning from
        // MeDepositFragment or MeInfoFeeFragment, calls onLoad to fetch fresh details.
        if (firsetResume)
            firsetResume = false
        else
            view!!.findViewById<LoadingLayout>(R.id.loadingLayout).onLoad()
    }


}
