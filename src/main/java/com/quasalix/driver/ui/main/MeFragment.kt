/*
 * Drives the side drawer's profile panel: it wires seven buttons to one click handler, fills the
 * header from a DriverEntity that arrives over EventBus, and loads a bottom ad banner and an order
 * red dot through the application managers. The last entity received is kept in a field, so clicks
 * can route by its status and hand it to the settings screen. EventBus registration follows the
 * view's lifetime, and each async callback checks isViewDestoryed before it touches the view.
 */
package com.quasalix.driver.ui.main

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.widget.DrawerLayout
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
import com.quasalix.core.utils.FormatUtil
import com.quasalix.core.utils.PackageUtil
import com.quasalix.core.utils.ResultCallBack
import com.quasalix.driver.HsbApplication
import com.quasalix.driver.R
import com.quasalix.driver.model.BannerEntity
import com.quasalix.driver.model.DriverEntity
import com.quasalix.driver.model.OrderListEntity
import com.quasalix.driver.ui.account.LoginActivity
import com.quasalix.driver.ui.me.MeCommentFragment
import com.quasalix.driver.ui.me.MeDriverFragment
import com.quasalix.driver.ui.me.MeMoneyFragment
import com.quasalix.driver.ui.me.MeSettingFragment
import com.quasalix.driver.ui.msg.MsgActivity
import com.quasalix.driver.ui.order.OrderListFragment
import com.quasalix.driver.ui.submit.SubmitActivity
import com.makeramen.roundedimageview.RoundedImageView
import com.nostra13.universalimageloader.core.ImageLoader
import com.youth.banner.Banner
import de.greenrobot.event.EventBus

//侧滑栏
class MeFragment : BaseFragment(), View.OnClickListener {

    /**
     * Last entity delivered to onEventMainThread. It is null until the first event, and then
     * btnInfo does nothing and btnSetting passes null.
     */
    private var entity: DriverEntity? = null
    /**
     * Bundle key under which the entity is handed to MeSettingFragment.
     */
    private val DRIVERENTITY = "DRIVERENTITY"

    override
    fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?):
            View? {
        // Inflated without a parent, so the container's layout params are not applied to the
        // layout root.
        return inflater?.inflate(R.layout.main_me, null)
    }

    override
    fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // All seven buttons route to onClick below.
        view!!.findViewById<LinearLayout>(R.id.btnInfo).setOnClickListener(this)
        view.findViewById<LinearLayout>(R.id.btnCashDetail).setOnClickListener(this)
        view.findViewById<LinearLayout>(R.id.btnComment).setOnClickListener(this)
        view.findViewById<LinearLayout>(R.id.btnOrder).setOnClickListener(this)
        view.findViewById<LinearLayout>(R.id.btnPush).setOnClickListener(this)
        view.findViewById<LinearLayout>(R.id.btnSetting).setOnClickListener(this)
        view.findViewById<LinearLayout>(R.id.btnPhone).setOnClickListener(this)

        // Registered per view and undone in onDestroyView, so a recreated view registers again
        // without a duplicate subscription.
        EventBus.getDefault().register(this)

        initBottomAdv()
    }

    override
    fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    override
    fun onStart() {
        super.onStart()
        // Auto-play runs only while the fragment is started, and onStop pauses it so the banner
        // does not keep cycling off screen.
        view!!.findViewById<Banner>(R.id.bannerView)?.startAutoPlay()
    }

    override
    fun onStop() {
        super.onStop()
        view!!.findViewById<Banner>(R.id.bannerView)?.stopAutoPlay()
    }

    /**
     * EventBus delivers DriverEntity posts here on the main thread, matched by this method name,
     * so views are touched directly. Every call overwrites entity and repaints the header.
     */
    @SuppressLint("SetTextI18n")
    fun onEventMainThread(driverEntity: DriverEntity) {
        this.entity = driverEntity

        if (TextUtils.isEmpty(driverEntity.icon)) {
            view!!.findViewById<RoundedImageView>(R.id.ivHead).setImageResource(R.mipmap.ic_driver)
        } else {
            ImageLoader.getInstance().displayImage(driverEntity.icon,
                    view!!.findViewById<RoundedImageView>(R.id.ivHead))
        }

        view!!.findViewById<TextView>(R.id.tvName).text = driverEntity.driverName
        // Hidden by default. Only the status 30 branch below shows the phone again, so any other
        // status leaves it hidden.
        view!!.findViewById<TextView>(R.id.tvPhone).visibility = View.GONE
        view!!.findViewById<TextView>(R.id.tvOrderCount).text = driverEntity.completeOrderCount.toString()

        // Pads a one-character score, so 5 becomes "5.0", while "4.5" or "10" stay as they are.
        var  score=driverEntity.score.toString()
        if(score.length<2){
            score+=".0"
        }
        view!!.findViewById<TextView>(R.id.tvEvaluateCount).text= score

        view!!.findViewById<TextView>(R.id.tvBalance).text =
                "\u00a5" + FormatUtil.moneyFormat(driverEntity.curBalance)

        // Only status 30 picks the label from depositStatus. A depositStatus other than 10, 15 or
        // 20 leaves tvDeposit with whatever text it had before.
        if (driverEntity.status == 30) {
            if (driverEntity.depositStatus == 10) {
                view!!.findViewById<TextView>(R.id.tvDeposit).text = "未缴纳保证金"
            } else if (driverEntity.depositStatus == 15) {
                view!!.findViewById<TextView>(R.id.tvDeposit).text = "保证金不足"
            } else if (driverEntity.depositStatus == 20) {
                view!!.findViewById<TextView>(R.id.tvDeposit).text = "已交保证金 \u00a5" + driverEntity.deposit
            }

                view!!.findViewById<TextView>(R.id.tvPhone).visibility = View.VISIBLE
                view!!.findViewById<TextView>(R.id.tvPhone).text = driverEntity.phone

        } else if (driverEntity.status == -10) {
            // Statuses -10 and 20 get fixed labels, and every other status falls through to the
            // last label.
            view!!.findViewById<TextView>(R.id.tvDeposit).text = "审核已拒绝"
        } else if (driverEntity.status == 20) {
            view!!.findViewById<TextView>(R.id.tvDeposit).text = "已提交审核请求"
        } else {
            view!!.findViewById<TextView>(R.id.tvDeposit).text = "未提交审核请求"
        }
    }

    @SuppressLint("SetTextI18n")
    override
    fun onResume() {
        super.onResume()
        //已登录时按订单列表结果显示红点
        if (HsbApplication.getInstance().isLogin()) {
            // The dot is cleared before the request so a stale dot does not linger, and the
            // callback shows it only when the call returns no message and at least one order. When
            // logged out nothing runs here, so the dot keeps its previous visibility.
            view!!.findViewById<RoundedImageView>(R.id.ivPoint).visibility = View.GONE

            HsbApplication.getInstance().orderManager.getOrderList(2, 0, 1,
                    object : ResultCallBack<List<OrderListEntity>>() {
                        override fun call(msg: String?, result: List<OrderListEntity>?) {
                            // The request is asynchronous, so without this check view!! could
                            // throw after the view is destroyed.
                            if (isViewDestoryed()) return
                            if (TextUtils.isEmpty(msg)
                                    && result != null && result.size > 0) {
                                view!!.findViewById<RoundedImageView>(R.id.ivPoint).visibility = View.VISIBLE
                            } else {
                                view!!.findViewById<RoundedImageView>(R.id.ivPoint).visibility = View.GONE
                            }
                        }
                    })
        }
    }

    override
    fun onClick(v: View?) {
        when (v?.id) {
            R.id.btnInfo -> {
                // Logged-out users go to login whatever the entity holds. Logged-in users with no
                // entity yet get no response.
                if (!HsbApplication.getInstance().isLogin()) {
                    BaseActivity.getCurrent().startActivity(LoginActivity::class.java)
                } else if (entity != null) {
                    // Status -10 only shows a toast and 10 opens the submission screen. Any other
                    // status opens the driver detail fragment and closes the drawer.
                    when (entity!!.status) {
                        -10 -> Toast.makeText(BaseActivity.getCurrent(), "非常抱歉您的资料不符合广货宝平台要求",
                                Toast.LENGTH_SHORT).show()
                        10 -> {
                            BaseActivity.getCurrent().startActivity(SubmitActivity::class.java)
                        }
                        else -> {
                            CommonActivity.showFragment(MeDriverFragment())
                            // The drawer is looked up on whatever activity BaseActivity.getCurrent
                            // returns. That activity must contain drawer_layout, or closeDrawers
                            // is called on null and throws.
                            BaseActivity.getCurrent().findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawers()
                        }
                    }
                }
            }
            R.id.btnComment -> {
                // Navigation happens only inside the block passed to MainUtil.checkAuditSuccess
                // with the current entity, which may still be null. Comments, orders and cash
                // detail share this gate.
                MainUtil.checkAuditSuccess(entity) {
                    CommonActivity.showFragment(MeCommentFragment())
                    BaseActivity.getCurrent().findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawers()
                }
            }
            R.id.btnOrder -> {
                MainUtil.checkAuditSuccess(entity) {
                    CommonActivity.showFragment(OrderListFragment())
                    BaseActivity.getCurrent().findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawers()
                }
            }
            R.id.btnCashDetail -> {
                MainUtil.checkAuditSuccess(entity) {
                    CommonActivity.showFragment(MeMoneyFragment())
                    BaseActivity.getCurrent().findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawers()
                }
            }
            R.id.btnPush -> {
                // Messages open without the audit gate used above.
                BaseActivity.getCurrent().startActivity(MsgActivity::class.java)
                BaseActivity.getCurrent().findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawers()
            }
            R.id.btnSetting -> {

                // Unlike the gated items, settings always opens and gets entity, possibly null, as
                // a Parcelable argument.
                CommonActivity.showFragment(MeSettingFragment().apply {
                    arguments= Bundle().apply {
                        putParcelable(DRIVERENTITY, entity)
                    }
                })

                BaseActivity.getCurrent().findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawers()
            }
            R.id.btnPhone -> {

                // The drawer closes first, then the dialer opens with the number filled in.
                // ACTION_DIAL does not place the call, so no call permission is needed.
                BaseActivity.getCurrent().findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawers()

                val intent = Intent(Intent.ACTION_DIAL)
                intent.data = Uri.parse("tel:" + "02000000000")
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                // Started through the fragment, so the fragment must be attached when the click
                // arrives.
                startActivity(intent)
            }
        }
    }

    private fun initBottomAdv() {
        // The version label is set at once from the package info. The banner below fills in only
        // when the async request returns.
        view!!.findViewById<TextView>(R.id.tvVersions).text = "广货宝司机端V" + PackageUtil.getAppVersionName(context)

        // The ad type requested, which is also the key looked up in the result map.
        val bannerType = 12
        HsbApplication.getInstance().commonManager.getAdvertisements(intArrayOf(bannerType),
                object : ResultCallBack<HashMap<Int, List<BannerEntity>>>() {
                    override fun call(msg: String?, result: HashMap<Int, List<BannerEntity>>?) {
                        if (isViewDestoryed()) return
                        // Any non-empty message hides the banner. Otherwise the result map is read
                        // directly.
                        if (!TextUtils.isEmpty(msg)) {
                            view!!.findViewById<Banner>(R.id.bannerView).visibility = View.GONE
                        } else {

                            if (result!!.containsKey(bannerType)) {
                                view!!.findViewById<Banner>(R.id.bannerView).visibility = View.VISIBLE

                                val banners = result[bannerType]!!

                                // Entries without an image are dropped before they reach the
                                // banner, so each item handed to displayImage has one.
                                val bannersWithImage = banners.filter { it.image!=null}

                                view!!.findViewById<Banner>(R.id.bannerView).setImages(bannersWithImage)
                                        .setIndicatorGravity(7)
                                        .setImageLoader(object : com.youth.banner.loader.ImageLoader() {
                                            override fun displayImage(context: Context?, path: Any?, imageView: ImageView?) {
                                                // The banner passes each list item as path, so the
                                                // cast holds because setImages received BannerEntity
                                                // objects.
                                                val bannerEntity = path as BannerEntity
                                                ImageLoader.getInstance().displayImage(bannerEntity.image, imageView!!)

                                                // FIT_XY stretches every image to the banner bounds,
                                                // ignoring its aspect ratio.
                                                imageView.scaleType = ImageView.ScaleType.FIT_XY
                                                // Each image gets its own listener bound to its
                                                // entity.
                                                imageView.setOnClickListener(PromotionClickListener(bannerEntity))
                                            }
                                        })
                                        .start()
                            } else {
                                // The banner stays hidden when the response has no entry for this
                                // type.
                                view!!.findViewById<Banner>(R.id.bannerView).visibility = View.GONE
                            }
                        }
                    }
                })
    }

}
