/*
 * Shows the device on a Baidu map and turns btnOk red while the device is closer than a
 * user-entered distance to a user-entered point. onCreate fixes the map's gestures and zoom, wires
 * the location client and starts a self-repeating task that calls start again every
 * refreshLocationTime ms until the screen is destroyed, which also stops the client. Each fix
 * reaches myListener, which hands latitude and longitude to chooseMyLocation. That method redraws
 * the map and, once btnOk has set targetPoint and distance, draws the radius circle and target
 * marker and compares getDistance against distance.
 */
package com.quasalix.driver.ui

import android.graphics.Color
import android.os.Bundle
import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.BDLocation
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption
import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.map.BitmapDescriptorFactory
import com.baidu.mapapi.map.CircleOptions
import com.baidu.mapapi.map.MapStatusUpdate
import com.baidu.mapapi.map.MapStatusUpdateFactory
import com.baidu.mapapi.map.MarkerOptions
import com.baidu.mapapi.map.MyLocationConfiguration
import com.baidu.mapapi.map.MyLocationData
import com.baidu.mapapi.map.Stroke
import com.baidu.mapapi.model.LatLng
import com.quasalix.core.ui.BaseActivity
import com.quasalix.driver.R
import kotlinx.android.synthetic.main.activity_distance_warn.*

class DistanceWarnActivity : BaseActivity() {
    // Assigned from bmapView before the listener is registered; chooseMyLocation dereferences it
    // with !!, so no fix may be handled before that assignment.
    private var mBaiduMap: BaiduMap? = null
    // Radius in metres, compared directly with getDistance, which also returns metres.
    var distance = 0
    private var isLocation = false
    // Delay in milliseconds between the repeating task's calls to start.
    private val refreshLocationTime = 1000
    // Stays null until btnOk is pressed; while null, each fix only redraws the device's own
    // location.
    var targetPoint: LatLng? = null
    lateinit private var mapStatusUpdate:MapStatusUpdate

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_distance_warn)

        mBaiduMap = bmapView.map
        val mUiSettings = mBaiduMap!!.uiSettings
        mUiSettings.isCompassEnabled = false
        mUiSettings.isOverlookingGesturesEnabled = false
        mUiSettings.isRotateGesturesEnabled = false
        bmapView.showScaleControl(false)
        bmapView.showZoomControls(false)

        mapStatusUpdate = MapStatusUpdateFactory.zoomTo(17.5f)
        mBaiduMap?.setMapStatus(mapStatusUpdate)


        // 定时重新请求定位
        bmapView.postDelayed(object :Runnable{
            override fun run() {
                if (isDestroyed) return
                mLocationClient?.start()
                bmapView.postDelayed(this,refreshLocationTime.toLong())
            }

        },100)

        btnOk.setOnClickListener {
            // Values take effect only on the next fix, since all drawing happens in
            // chooseMyLocation.
            val longitude = etLongitude.text.toString().toDoubleOrNull() ?: return@setOnClickListener
            val latitude = etLatitude.text.toString().toDoubleOrNull() ?: return@setOnClickListener
            distance = etDistance.text.toString().toIntOrNull() ?: return@setOnClickListener
            targetPoint = LatLng(latitude,longitude)
        }

        // The listener and options are set before the first start so that the first fix already
        // uses them.
        mLocationClient = LocationClient(applicationContext)
        mLocationClient?.registerLocationListener(myListener)
        initLocation()
        mLocationClient?.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        mLocationClient?.stop()
    }

    var mLocationClient: LocationClient? = null
    var myListener: BDAbstractLocationListener = object : BDAbstractLocationListener() {
        override fun onReceiveLocation(location: BDLocation?) {
            if (location!=null){
                chooseMyLocation(location.latitude,location.longitude)
            }
        }
    }

    private fun initLocation() {
        val option = LocationClientOption()
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy)
        option.coorType = "bd09ll"
        val span = 1000
        // Asks the client for a fix every 1000 ms.
        option.scanSpan = span
        option.setIsNeedAddress(true)//设置是否需要地址信息
        option.isOpenGps = true//设置是否使用gps
        option.setLocationNotify(true)//设置是否当gps有效时按照1S/1次频率输出GPS结果
        //设置是否需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到
        option.setIsNeedLocationDescribe(true)
        option.setIsNeedLocationPoiList(true)//设置是否需要POI结果，可以在BDLocation.getPoiList里得到
        option.setIgnoreKillProcess(false)//设置是否在stop的时候杀死定位服务进程
        option.isIgnoreCacheException = false//设置是否收集CRASH信息
        option.setEnableSimulateGps(false)//设置是否需要过滤gps仿真结果
        mLocationClient?.locOption = option
    }

    // Rebuilds every overlay on each fix: clear removes the previous circle and target marker, so
    // they are added again here each time.
    private fun chooseMyLocation(latitude: Double, longitude: Double) {
        mBaiduMap!!.clear()
        mBaiduMap!!.isMyLocationEnabled = true
        val locationData = MyLocationData.Builder()
                .latitude(latitude)
                .longitude(longitude).build()
        mBaiduMap!!.setMyLocationData(locationData)
        val marker = BitmapDescriptorFactory.fromResource(R.mipmap.icon_openmap_mark)
        // FOLLOWING mode keeps the map centred on the location data set just above.
        val config = MyLocationConfiguration(MyLocationConfiguration.LocationMode.FOLLOWING, true, marker)
        mBaiduMap!!.setMyLocationConfiguration(config)

        if (targetPoint!=null){
            val cOption = CircleOptions().center(targetPoint)
                    .radius(distance).stroke(Stroke(5, 0xAA00FF00.toInt()))
                    .fillColor(0xAAFFFF00.toInt())
            mBaiduMap!!.addOverlay(cOption)
            val bitmap =  BitmapDescriptorFactory.fromResource(R.mipmap.icon_openmap_focuse_mark)
            val option = MarkerOptions()
                    .position(targetPoint)
                    .icon(bitmap)
            mBaiduMap!!.addOverlay(option)

            val latLng=LatLng(latitude,longitude)
            val mapDis = getDistance(latLng,targetPoint!!)
            // Example: distance 500 and mapDis 320 turn the button red; at exactly 500 it stays
            // gray because the test is strict.
            if (mapDis<distance){
                btnOk.setBackgroundColor(Color.RED)
            }else{
                btnOk.setBackgroundColor(Color.GRAY)
            }
        }

    }

    // Great-circle distance in metres by the spherical law of cosines on a 6371 km sphere.
    // Example: (0,0) to (0,1) gives a longitude difference of 0.017453 rad, acos returns 0.017453,
    // times 6371 is 111.19 km, returned as about 111195 m.
    public fun  getDistance(start:LatLng,end:LatLng):Double{
            var lat1 = (Math.PI / 180) * start.latitude
            var lat2 = (Math.PI / 180) * end.latitude

            var lon1 = (Math.PI / 180) * start.longitude
            var lon2 = (Math.PI / 180) * end.longitude

            //地球半径
            var R: Double = 6371.0

            //两点间距离 km，如果想要米的话，结果*1000就可以了
            var d = Math.acos(Math.sin(lat1) * Math.sin(lat2) + Math.cos(lat1) * Math.cos(lat2) * Math.cos(lon2 - lon1)) * R

        return d*1000
    }



}
