/*
 * Wraps an LBSTraceClient to start and stop tracing and gathering for one entity, and to answer
 * current-location queries. The flags, entity name and last location live in the "Track" shared
 * preferences, so they outlive this instance. They are read under ManagerDataStore's lock and
 * written through ManagerDataStore.setValue. startTrack starts the trace and the gathering with
 * the one OnTraceListener built in init, and that listener's callbacks set the flags and register
 * or unregister the screen and GPS receiver. getCurrentLocation asks the server for the latest
 * point only when there is a network and both flags are set; otherwise it asks for location
 * permission and queries a real-time fix.
 */
package com.quasalix.driver.manager

import android.Manifest
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.PowerManager
import android.text.TextUtils
import android.widget.Toast

import com.baidu.mapapi.model.LatLng
import com.baidu.trace.LBSTraceClient
import com.baidu.trace.Trace
import com.baidu.trace.api.entity.LocRequest
import com.baidu.trace.api.entity.OnEntityListener
import com.baidu.trace.api.track.LatestPointRequest
import com.baidu.trace.api.track.LatestPointResponse
import com.baidu.trace.api.track.OnTrackListener
import com.baidu.trace.model.OnTraceListener
import com.baidu.trace.model.ProcessOption
import com.baidu.trace.model.PushMessage
import com.baidu.trace.model.TraceLocation
import com.quasalix.core.android.PermissionsManager
import com.quasalix.core.ui.BaseActivity
import com.quasalix.core.utils.ResultCallBack
import com.quasalix.driver.AppConfig
import com.quasalix.driver.HsbApplication
import com.quasalix.driver.ui.order.track.CommonUtil
import com.quasalix.driver.ui.order.track.MapUtil
import com.quasalix.driver.ui.order.track.TrackReceiver

import java.util.concurrent.atomic.AtomicInteger

class TrackManager(private var context: Context) {
  /**
   * Backs tag: each read yields the next value, starting at 1, so every LatestPointRequest gets a
   * distinct number.
   */
  private val mSequenceGenerator = AtomicInteger()

  /**
   * Name of the shared preferences file that holds every persisted property below.
   */
  private val dataFileName = "Track"

  val trackClient: LBSTraceClient = LBSTraceClient(context)

  /**
   * Entity name last passed to startTrack; reads as empty when nothing is stored or after
   * stopTrack clears it. getCurrentLocation uses it to choose whose latest point to request.
   */
  var lastTrackEntityName: String
    get() = synchronized(ManagerDataStore.getInstance().lock) {
      HsbApplication.getInstance().getSharedPreferences(dataFileName, Context.MODE_PRIVATE)
          .getString("lastTrackEntityName", "") as String
    }
    set(value) {
      ManagerDataStore.getInstance().setValue(dataFileName, "lastTrackEntityName", value)
    }

  /**
   * Set true by onStartTraceCallback and false by stopTrack or onStopTraceCallback; reads false
   * when never stored.
   */
  var isTraceStarted: Boolean
    get() = synchronized(ManagerDataStore.getInstance().lock) {
      HsbApplication.getInstance().getSharedPreferences(dataFileName, Context.MODE_PRIVATE)
          .getBoolean("isTraceStarted", false)
    }
    set(value) {
      ManagerDataStore.getInstance().setValue(dataFileName, "isTraceStarted", value)
    }

  /**
   * Set true only when the SDK reports that gathering started; read together with isTraceStarted
   * to choose the query path.
   */
  var isGatherStarted: Boolean
    get() = synchronized(ManagerDataStore.getInstance().lock) {
      HsbApplication.getInstance().getSharedPreferences(dataFileName, Context.MODE_PRIVATE)
          .getBoolean("isGatherStarted", false)
    }
    set(value) {
      ManagerDataStore.getInstance().setValue(dataFileName, "isGatherStarted", value)
    }

  // 以 "纬度:经度" 的形式保存
  var lastLocation: LatLng
    get() {
      val latLngStr = synchronized(ManagerDataStore.getInstance().lock) {
        HsbApplication.getInstance().getSharedPreferences(dataFileName, Context.MODE_PRIVATE)
            .getString("lastLocation", "") as String
      }
      if (!TextUtils.isEmpty(latLngStr)) {
        val locationInfo = latLngStr.split(":")
        if (!CommonUtil.isZeroPoint(locationInfo[0].toDouble(), locationInfo[1].toDouble())) {
          return LatLng(locationInfo[0].toDouble(), locationInfo[1].toDouble())
        }
      }
      return LatLng(23.123788, 113.290219)
    }
    set(value) {
      // Joins the two Double.toString values with a colon, the same form the getter splits.
      ManagerDataStore.getInstance().setValue(dataFileName, "lastLocation",
          value.latitude.toString() + ":" + value.longitude.toString())
    }

  /**
   * Created on first registration and kept for the life of this object; it is handed to
   * TrackReceiver, which the screen and GPS broadcasts drive.
   */
  private var wakeLock: PowerManager.WakeLock? = null
  /**
   * Stops the receiver from being registered twice if onStartTraceCallback reports success more
   * than once.
   */
  private var isRegisterReceiver = false
  private var trackReceiver: TrackReceiver? = null
  private var mTrace: Trace? = null
  private var traceListener: OnTraceListener? = null

  init {
    initListener()
  }

  /**
   * Called from onStartTraceCallback. Builds the wake lock and receiver lazily, then listens for
   * screen off, screen on, user present and the SDK's GPS status action.
   */
  private fun registerPowerReceiver() {
    if (isRegisterReceiver) {
      return
    }
    if (null == wakeLock) {
      val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
      wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "track upload")
    }
    if (null == trackReceiver) {
      trackReceiver = TrackReceiver(wakeLock!!)
    }
    val filter = IntentFilter()
    filter.addAction(Intent.ACTION_SCREEN_OFF)
    filter.addAction(Intent.ACTION_SCREEN_ON)
    filter.addAction(Intent.ACTION_USER_PRESENT)
    filter.addAction("com.baidu.trace.action.GPS_STATUS")
    context.registerReceiver(trackReceiver, filter)
    isRegisterReceiver = true
  }

  /**
   * Returns early when nothing is registered, so being reached from both stopTrack and
   * onStopTraceCallback does not unregister twice.
   */
  private fun unregisterPowerReceiver() {
    if (!isRegisterReceiver) {
      return
    }
    if (null != trackReceiver) {
      context.unregisterReceiver(trackReceiver)
    }
    // A lock taken while the screen was off is let go, as no screen-on event reaches it now.
    if (wakeLock?.isHeld == true) wakeLock!!.release()
    isRegisterReceiver = false
  }

  /**
   * Replies through callBack with (error, null) or (null, point). The server path asks for the
   * entity's latest denoised point with a radius threshold of 100. Both paths store an accepted
   * point in lastLocation.
   */
  fun getCurrentLocation(callBack: ResultCallBack<LatLng>) {
    //检查是否开启定位
    if (isNetworkAvailable(HsbApplication.getInstance()) && isTraceStarted && isGatherStarted) {
      //创建请求对象
      val request = LatestPointRequest(tag, AppConfig.getInstance().baiduTrackServiceId, lastTrackEntityName)
      //定义处理选项
      val processOption = ProcessOption()
      //设置需要去噪
      processOption.setNeedDenoise(true)
      //设置定位精度过滤阈值
      processOption.setRadiusThreshold(100)
      request.setProcessOption(processOption)
      //查询开始
      if (null != trackClient) {
        trackClient.queryLatestPoint(request, object : OnTrackListener() {
          override fun onLatestPointCallback(response: LatestPointResponse?) {
            // A non-zero status means the query failed, and the SDK's message is passed on as the
            // error.
            if (0 != response!!.status) {
              callBack.call(response.message, null)
            } else {
              val point = response.latestPoint
              // A missing point, or one CommonUtil.isZeroPoint rejects, is reported with the
              // literal error "isZeroPoint", the same string the real-time path uses.
              if (null != point && !CommonUtil.isZeroPoint(point.location.latitude, point.location.longitude)) {
                val loc = point.location
                // A null conversion is still passed to callBack but does not overwrite
                // lastLocation.
                val currentLatLng = MapUtil.convertTrace2Map(loc)
                currentLatLng?.let { lastLocation = it }
                callBack.call(null, currentLatLng)
              } else {
                callBack.call("isZeroPoint", null)
              }
            }
          }
        })
      }
    } else {
      // Reached when offline or when tracing or gathering is not marked started. On denial,
      // onDenied does nothing, so callBack is never called.
      PermissionsManager.getInstance()
          .requestPermissionsIfNecessaryForResult(BaseActivity.getCurrent(),
              arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
              object : PermissionsManager.PermissionsResultAction() {
                override fun onGranted() {
                  var entityListener: OnEntityListener
                  entityListener = object : OnEntityListener() {
                    // 定位数据回调
                    override fun onReceiveLocation(location: TraceLocation?) {
                      if (0 != location!!.status) {
                        callBack.call(location.message, null)
                      } else if (CommonUtil.isZeroPoint(location.latitude, location.longitude)) {
                        callBack.call("isZeroPoint", null)
                      } else {
                        val currentLatLng = MapUtil.convertTraceLocation2Map(location)
                        currentLatLng?.let { lastLocation = it }
                        callBack.call(null, currentLatLng)
                      }
                    }
                  }
                  if (null != trackClient) {
                    // The real-time request carries only the service ID, not lastTrackEntityName.
                    trackClient.queryRealTimeLoc(LocRequest(AppConfig.getInstance().baiduTrackServiceId), entityListener)
                  }
                }

                override fun onDenied(permission: String) {
                }
              })
    }
  }

  /**
   * Each read increments the counter, so two reads never return the same value.
   */
  val tag: Int
    get() = mSequenceGenerator.incrementAndGet()

  /**
   * Returns true only when an active network exists and reports itself both connected and
   * available; any exception from ConnectivityManager leaves the result false.
   */
  fun isNetworkAvailable(context: Context): Boolean {
    var isAvailable = false
    try {
      val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
      val networkInfo = cm.activeNetworkInfo
      if (null != networkInfo) { // 判断网络是否存在
        if (networkInfo.isConnected && networkInfo.isAvailable) {
          isAvailable = true
        } else {
          isAvailable = false
        }
      } else {
        isAvailable = false
      }
    } catch (e: Exception) {
    }
    return isAvailable
  }

  /**
   * Checks at most 500 running services for an exact class-name match; an empty name returns false
   * without querying.
   */
  fun isServiceRunning(context: Context, serviceName: String): Boolean {
    var isRunning = false
    if ("" == serviceName) {
      return isRunning
    }
    val activityManager = context
        .getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    val runningServiceInfos = activityManager.getRunningServices(500)
    for (i in runningServiceInfos.indices) {
      if (runningServiceInfos[i].service.className == serviceName) {
        isRunning = true
        break
      }
    }
    return isRunning
  }

  /**
   * An empty name does nothing. The name is persisted before starting so that getCurrentLocation
   * can use it. The intervals 5 and 10 are set before startTrace and startGather, and both calls
   * report to traceListener.
   */
  fun startTrack(driverEntityName: String) {
    if (!TextUtils.isEmpty(driverEntityName)) {
      // 轨迹服务ID
      val serviceId = AppConfig.getInstance().baiduTrackServiceId
      // 创建轨迹
      lastTrackEntityName = driverEntityName
      val entityName = driverEntityName
      val isNeedObjectStorage = false
      // A new Trace is built only when the service ID, entity name or storage flag differs, so
      // repeated calls for the same entity keep the object that stopTrack later passes to
      // stopTrace.
      if (mTrace == null || mTrace!!.serviceId != serviceId || mTrace!!.entityName != entityName || mTrace!!.isNeedObjectStorage != isNeedObjectStorage) {
        mTrace = Trace(serviceId, entityName, isNeedObjectStorage)
      }

      //设置采集周期
      val gatherInterval = 5
      val packInterval = 10
      trackClient.setInterval(gatherInterval, packInterval)
      trackClient.startTrace(mTrace, traceListener)
      trackClient.startGather(traceListener)
    }
  }

  fun stopTrack() {
    // When tracing is marked started, the listener is removed before stopTrace, so
    // onStopTraceCallback never runs here; the receiver is released and the flags are cleared
    // below instead.
    if (isTraceStarted) {
      trackClient.setOnTraceListener(null)
      trackClient.stopTrace(mTrace, null)
      unregisterPowerReceiver()
    } else {
      // When the trace was never marked started, clear is called instead of stopTrace. The
      // receiver is left alone because it is registered only after a successful start.
      trackClient.clear()
    }
    isTraceStarted = false
    isGatherStarted = false
    // Leaves lastTrackEntityName empty until the next startTrack.
    lastTrackEntityName = ""
  }

  /**
   * Runs once from init, so traceListener already exists when startTrack passes it to the client.
   */
  private fun initListener() {
    traceListener = object : OnTraceListener {
      override fun onInitBOSCallback(errNo: Int, message: String?) {
      }

      override fun onBindServiceCallback(errNo: Int, message: String) {
        if (0 != errNo) {
          Toast.makeText(BaseActivity.getCurrent(), String.format("onStartTraceCallback, errorNo:%d, message:%s ", errNo, message), Toast.LENGTH_SHORT).show()
        }
      }

      override fun onStartTraceCallback(errNo: Int, message: String) {
        // Zero, or any errNo of 10003 or more, marks tracing started and registers the receiver;
        // lower non-zero codes change nothing.
        if (0 == errNo || 10003 <= errNo) {
          isTraceStarted = true
          registerPowerReceiver()
        }
      }

      override fun onStopTraceCallback(errNo: Int, message: String) {
        // Only zero and 11004 clear both flags and release the receiver; any other code leaves the
        // state as it was.
        if (0 == errNo || 11004 == errNo) { // 成功(有无轨迹跟踪过)
          isTraceStarted = false
          isGatherStarted = false
          unregisterPowerReceiver()
          Toast.makeText(BaseActivity.getCurrent(), "\u767e\u5ea6\u9e70\u773c\u5df2\u7ecf\u505c\u6b62", Toast.LENGTH_SHORT).show()
        }
      }

      override fun onStartGatherCallback(errNo: Int, message: String) {
        // Zero or 12003 marks gathering started; any other code leaves the flag unchanged.
        if (0 == errNo || 12003 == errNo) {
          isGatherStarted = true
        }
      }

      override fun onStopGatherCallback(errNo: Int, message: String) {
        // Zero or 13003 clears the gather flag with a toast; the formatted toast after it is shown
        // for every code.
        if (0 == errNo || 13003 == errNo) {
          isGatherStarted = false
          Toast.makeText(BaseActivity.getCurrent(), "\u767e\u5ea6\u9e70\u773c\u5df2\u7ecf\u505c\u6b62\u6536\u96c6", Toast.LENGTH_SHORT).show()
        }
        Toast.makeText(BaseActivity.getCurrent(), String.format("onStartTraceCallback, errorNo:%d, message:%s ", errNo, message), Toast.LENGTH_SHORT).show()
      }

      override fun onPushCallback(messageType: Byte, pushMessage: PushMessage) {
        // Types 3 and 4 show a toast only when the fence alarm info is missing; every other type
        // shows the push message text.
        if (messageType >= 0x03 && messageType <= 0x04) {
          val alarmPushInfo = pushMessage.fenceAlarmPushInfo
          if (null == alarmPushInfo) {
            Toast.makeText(BaseActivity.getCurrent(), String.format("onPushCallback, messageType:%d, messageContent:%s ", messageType, pushMessage), Toast.LENGTH_SHORT).show()
          }
        } else {
          Toast.makeText(BaseActivity.getCurrent(), pushMessage.message, Toast.LENGTH_SHORT).show()
        }
      }
    }
  }
}
