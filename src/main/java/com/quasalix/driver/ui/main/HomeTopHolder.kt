/*
 * Drives the top panel of the driver home screen. It shows one of three sections (registration
 * banner, audit status or driver profile), chosen from the login state and the driver's status. It
 * also rotates announcement headlines and shows a warning when location looks unavailable. The
 * constructor posts two self-rescheduling loops on the fragment's view, every 3 and 5 seconds, but
 * only if that view already exists; each loop stops once the fragment reports its view destroyed.
 * initView must then be given the inflated top view, since every widget field stays null until
 * then and the loops and listeners null-check them.
 */
package com.quasalix.driver.ui.main

import android.content.Context
import android.location.GpsStatus
import android.location.LocationManager
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.baidu.mapapi.model.LatLng
import com.quasalix.core.android.PermissionsManager
import com.quasalix.core.ui.BaseActivity
import com.quasalix.core.ui.CommonActivity
import com.quasalix.core.ui.widget.RadioLayout
import com.quasalix.core.ui.webView.WebViewActivity
import com.quasalix.core.utils.ResultCallBack
import com.quasalix.driver.AppConfig
import com.quasalix.driver.HsbApplication
import com.quasalix.driver.R
import com.quasalix.driver.model.BannerEntity
import com.quasalix.driver.model.DriverEntity
import com.quasalix.driver.model.HeadlineEntity
import com.quasalix.driver.ui.me.MeDepositFragment
import com.quasalix.driver.ui.submit.SubmitActivity
import com.quasalix.driver.ui.submit.SubmitIDCardInfoFragment
import com.quasalix.driver.ui.widget.UpDownTextView
import com.makeramen.roundedimageview.RoundedImageView
import com.nostra13.universalimageloader.core.ImageLoader
import com.youth.banner.Banner

class HomeTopHolder(val homeFragment: HomeFragment) {
    /*init help topView*/
    var llGpsWeakness: LinearLayout? = null

    /**
     * Set once in init; read by isGPSOpen and by the satellite listener, which assumes it is
     * non-null.
     */
    var locationMgr: LocationManager? = null

    /*init regist topView*/
    var llRegist: LinearLayout? = null
    var bannerViewRegist: com.youth.banner.Banner? = null
    var btnRegist: Button? = null
    /*init me topInfoView*/
    var llMeInfo: RelativeLayout? = null
    var ivHead: RoundedImageView? = null
    var tvName: TextView? = null
    var ratingTotal: RatingBar? = null
    /*init audit topView*/
    var llAudit: LinearLayout? = null
    var tvAudit: TextView? = null
    var tvAuditPhone: TextView? = null
    /*init driver topInfoView*/
    var btnUpdate: Button? = null
    var btnDeposit: Button? = null
    var llSort: LinearLayout? = null
    var radioLayoutSort: RadioLayout? = null
    var rbDistance: RadioButton? = null
    var rbTime: RadioButton? = null
    var tvRating: TextView? = null
    var tvHeadline: UpDownTextView? = null
    var btnChuChe: ImageView? = null
    var btnShouChe: ImageView? = null

    /**
     * Starts from the track manager's last known position and is replaced only by successful
     * lookups in the 5-second loop.
     */
    var currentLocation: LatLng = HsbApplication.instance.trackManager.lastLocation
    /**
     * Null until the headline request in initView succeeds; the rotation loop keeps the headline
     * view hidden while it is null or empty.
     */
    private var headLineList: List<HeadlineEntity>? = null

    init {
        locationMgr = HsbApplication.instance.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        homeFragment.view?.postDelayed(object : Runnable {
            // Lives in the Runnable, so the position survives across the repeated posts of this
            // same object.
            var index = 0

            override fun run() {
                if (!homeFragment.isViewDestoryed()) {
                    if (tvHeadline != null && headLineList != null && headLineList!!.size > 0) {
                        tvHeadline?.visibility = View.VISIBLE

                        // Advances before displaying and wraps to zero. With 3 titles the sequence
                        // is 1, 2, 0, 1, so the first title shown is index 1; with a single title
                        // index goes 0→1→0 and stays at 0.
                        if (index < headLineList!!.size) {
                            index++
                            if (index == headLineList!!.size) index = 0
                        }

                        tvHeadline?.text = headLineList!![index].title

                        // Re-registered on every tick so the click opens the announcement
                        // currently displayed; a one-item list always opens item 0, otherwise
                        // index is range-checked against the list first.
                        tvHeadline?.setOnClickListener {
                            if (headLineList!!.size > 0) {
                                when {
                                    headLineList!!.size == 1 -> WebViewActivity.ShowView(BaseActivity.current, AppConfig.instance.APIHOST + "announcement/" + headLineList!![0].id, authorization = HsbApplication.instance.accountManager.authorization)
                                    headLineList!!.size > index -> WebViewActivity.ShowView(BaseActivity.current, AppConfig.instance.APIHOST + "announcement/" + headLineList!![index].id, authorization = HsbApplication.instance.accountManager.authorization)
                                }
                            }
                        }
                    } else {
                        tvHeadline?.visibility = View.GONE
                    }
                    // Reposting the same Runnable keeps index; if the view is destroyed, the
                    // branch is skipped and the chain ends.
                    homeFragment.view?.postDelayed(this, 3000)
                }
            }

        }, 3000)
        // Location check, which acts only while the current activity is MainActivity and otherwise
        // just reposts itself.
        homeFragment.view?.postDelayed(object : Runnable {
            override fun run() {
                if (!homeFragment.isViewDestoryed()) {
                    if (BaseActivity.current is MainActivity) {
                        if (PermissionsManager.instance.hasPermission(BaseActivity.current, android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                            // The lookup is asynchronous, so currentLocation changes later, and
                            // only when no error message and a non-null position come back.
                            HsbApplication.instance.trackManager.getCurrentLocation(object : ResultCallBack<LatLng>() {
                                override fun call(msg: String?, result: LatLng?) {
                                    if (TextUtils.isEmpty(msg) && result != null) {
                                        currentLocation = result
                                    }
                                }
                            })
                            // Shows the warning when neither the GPS nor the network provider is
                            // enabled; this loop never hides it.
                            if (!isGPSOpen())
                                llGpsWeakness?.visibility = View.VISIBLE
                        } else {
                            llGpsWeakness?.visibility = View.VISIBLE
                        }
                    }
                    homeFragment.view?.postDelayed(this, 5000)
                }
            }

        }, 5000)
    }

    /**
     * On each satellite status event, counts satellites with a positive signal-to-noise ratio. For
     * example, 6 satellites of which 3 have SNR above 0 give a count of 3, which is below 4, so
     * the warning appears; 4 or more hide it.
     */
    var gpsStatusListener: GpsStatus.Listener = object : GpsStatus.Listener {
        override fun onGpsStatusChanged(event: Int) {
            when (event) {
                GpsStatus.GPS_EVENT_SATELLITE_STATUS -> {
                    val gpsStatus = locationMgr!!.getGpsStatus(null)
                    val maxSatellites = gpsStatus.maxSatellites
                    val iters = gpsStatus.satellites.iterator()
                    var count = 0
                    // Iteration also stops once the count exceeds the reported maximum number of
                    // satellites.
                    while (iters.hasNext() && count <= maxSatellites) {
                        val satellite = iters.next()
                        if (satellite.snr > 0) count++
                    }
                    if (count < 4) {
                        llGpsWeakness?.visibility = View.VISIBLE
                    } else {
                        llGpsWeakness?.visibility = View.GONE
                    }
                }
            }
        }
    }

    /**
     * True if either provider is enabled; a null manager makes both results null, which yields
     * false.
     */
    fun isGPSOpen(): Boolean {
        val gps = locationMgr?.isProviderEnabled(LocationManager.GPS_PROVIDER)
        val network = locationMgr?.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        return (gps != null && gps) || (network != null && network)
    }

    /**
     * Each cast throws if an id is missing from topView or has a different widget type, so the
     * layout must contain all of these views.
     */
    fun initView(topView: View) {
        llGpsWeakness = topView.findViewById(R.id.llGpsWeakness) as LinearLayout
        llRegist = topView.findViewById(R.id.llRegist) as LinearLayout
        bannerViewRegist = topView.findViewById(R.id.bannerViewRegist) as Banner
        btnRegist = topView.findViewById(R.id.btnRegist) as Button
        llMeInfo = topView.findViewById(R.id.llMeInfo) as RelativeLayout
        ivHead = topView.findViewById(R.id.ivHead) as RoundedImageView
        tvName = topView.findViewById(R.id.tvName) as TextView
        ratingTotal = topView.findViewById(R.id.ratingTotal) as RatingBar
        llAudit = topView.findViewById(R.id.llAudit) as LinearLayout
        btnUpdate = topView.findViewById(R.id.btnUpdate) as Button
        btnDeposit = topView.findViewById(R.id.btnDeposit) as Button
        llSort = topView.findViewById(R.id.llSort) as LinearLayout
        radioLayoutSort = topView.findViewById(R.id.radioLayoutSort) as RadioLayout
        rbDistance = topView.findViewById(R.id.rbDistance) as RadioButton
        rbTime = topView.findViewById(R.id.rbTime) as RadioButton
        tvAudit = topView.findViewById(R.id.tvAudit) as TextView
        tvAuditPhone = topView.findViewById(R.id.tvAuditPhone) as TextView
        tvRating = topView.findViewById(R.id.tvRating) as TextView
        tvHeadline = topView.findViewById(R.id.tvHeadline) as UpDownTextView
        btnChuChe = topView.findViewById(R.id.btnChuChe) as ImageView
        btnShouChe = topView.findViewById(R.id.btnShouChe) as ImageView

        btnUpdate?.setOnClickListener {
            CommonActivity.showFragment(SubmitIDCardInfoFragment())
        }

        btnDeposit?.setOnClickListener {
            CommonActivity.showFragment(MeDepositFragment())
        }

        // Fetched only when no headlines are held yet; a successful result is picked up by the
        // next 3-second rotation tick, not shown immediately.
        if (headLineList == null || headLineList!!.size < 1)
            HsbApplication.instance.commonManager.getHeadlineList(object : ResultCallBack<List<HeadlineEntity>>() {
                override fun call(msg: String?, result: List<HeadlineEntity>?) {
                    if (TextUtils.isEmpty(msg) && result != null)
                        headLineList = result
                }
            })

        // Status above 20 shows the driver profile, exactly 10 shows registration, and any other
        // value (such as 20 or -10) shows the audit panel. A logged-out user, or one without a
        // driver entity, also gets registration.
        if (HsbApplication.instance.isLogin && homeFragment.driverEntity != null) {
            if (homeFragment.driverEntity!!.status > 20)
                initDriver(homeFragment.driverEntity!!)
            else if (homeFragment.driverEntity!!.status == 10)
                initRegist()
            else
                initAudit(homeFragment.driverEntity!!)
        } else {
            initRegist()
        }
    }

    /**
     * Only statuses 20 and -10 change the text; any other status leaves whatever tvAudit already
     * held.
     */
    private fun initAudit(driverIndexEntity: DriverEntity) {
        llRegist?.visibility = View.GONE
        llAudit?.visibility = View.VISIBLE
        llMeInfo?.visibility = View.GONE

        when {
            driverIndexEntity.status == -10 -> {

            }
        }
        when (driverIndexEntity.status) {
            // Status 20 shows the submitted-and-waiting message with the phone line visible; -10
            // shows the rejection message and hides the phone line.
            20 -> {
                tvAudit?.text = "您资料已提交，请等待客服人员联系"
                tvAuditPhone?.visibility = View.VISIBLE
            }
            -10 -> {
                tvAudit?.text = "非常抱歉您的资料不符合启程平台要求"
                tvAuditPhone?.visibility = View.GONE
            }
        }
    }


    private fun initRegist() {
        llRegist?.visibility = View.VISIBLE
        llAudit?.visibility = View.GONE
        llMeInfo?.visibility = View.GONE

        btnRegist?.setOnClickListener {
            BaseActivity.current.startActivity(SubmitActivity::class.java)
        }
        if (bannerViewRegist != null) {
            val topBannerType = 10
            // Requests advertisements of type 10 only; the result is a map keyed by advertisement
            // type.
            HsbApplication.instance.commonManager.getAdvertisements(intArrayOf(topBannerType), object : ResultCallBack<HashMap<Int, List<BannerEntity>>>() {
                override fun call(msg: String?, result: HashMap<Int, List<BannerEntity>>?) {
                    // The banner is filled only when the call reports no error message and the map
                    // contains type 10; entries without an image are dropped.
                    if (TextUtils.isEmpty(msg) && result!!.containsKey(topBannerType)) {
                        val data = result[topBannerType]!!.filter {
                            it.image != null
                        }
                        // 7: indicator gravity value passed to the banner
                        bannerViewRegist!!.setImages(data).setIndicatorGravity(7).setImageLoader(object : com.youth.banner.loader.ImageLoader() {
                            override fun displayImage(context: Context?, path: Any?, imageView: ImageView?) {
                                // The banner hands back each element passed to setImages, so path
                                // is a BannerEntity. Its image is stretched to fill the view, and
                                // a tap goes to PromotionClickListener.
                                val bannerEntity = path as BannerEntity
                                ImageLoader.getInstance().displayImage(bannerEntity.image, imageView!!)
                                imageView.scaleType = ImageView.ScaleType.FIT_XY
                                imageView.setOnClickListener(PromotionClickListener(bannerEntity))
                            }
                        }).start()
                    }
                }
            })
        }
    }


    private fun initDriver(driverIndexEntity: DriverEntity) {
        llRegist?.visibility = View.GONE
        llAudit?.visibility = View.GONE
        llMeInfo?.visibility = View.VISIBLE

        ImageLoader.getInstance().displayImage(driverIndexEntity.icon, ivHead)
        tvName?.text = driverIndexEntity.driverName
        ratingTotal?.rating = driverIndexEntity.starCount.toFloat()
        // A one-character score such as "5" becomes "5.0", while "4.5" or "10" are shown
        // unchanged.
        var score = driverIndexEntity.score.toString()
        if (score.length < 2)
            score += ".0"
        tvRating?.text = score
    }
}
