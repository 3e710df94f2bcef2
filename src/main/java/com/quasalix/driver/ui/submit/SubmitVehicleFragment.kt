/*
 * Collects a driver's vehicle details and licence photos, then submits them for audit. A
 * DriverSubmitinfoEntity passed in the fragment arguments is filled in step by step: vehicle type
 * and colour from dialogs, photos from a camera screen, licence fields from OCR, and location and
 * an optional referrer phone when the OK button is tapped. For vehicle types, the four photos are
 * uploaded one by one. Each upload callback posts its running count to myHandler, which submits
 * once the count reaches SUCCESS. Non-vehicle types skip the photos and submit at once. After a
 * successful save, the audit screen opens and the current activity finishes.
 */
package com.quasalix.driver.ui.submit

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.baidu.mapapi.model.LatLng
import com.baidu.ocr.sdk.OCR
import com.baidu.ocr.sdk.OnResultListener
import com.baidu.ocr.sdk.exception.OCRError
import com.baidu.ocr.sdk.model.OcrRequestParams
import com.baidu.ocr.sdk.model.OcrResponseResult
import com.baidu.ocr.ui.camera.CameraActivity
import com.quasalix.core.android.PermissionsManager
import com.quasalix.core.ui.BaseActivity
import com.quasalix.core.ui.BaseFragment
import com.quasalix.core.ui.widget.ProgressDialog
import com.quasalix.core.utils.ResultCallBack
import com.quasalix.core.utils.VerifyUtil
import com.quasalix.driver.HsbApplication
import com.quasalix.driver.R
import com.quasalix.driver.model.DriverCardEntity
import com.quasalix.driver.model.DriverRsultEntity
import com.quasalix.driver.model.DriverSubmitinfoEntity
import com.quasalix.driver.model.ReferrenActivityIsShowEntity
import com.quasalix.driver.model.ReferrenActivityResultEntity
import com.quasalix.driver.model.UploadImageEntity

import java.io.File

/**
 * Photo slots are keyed by the four *_PIC codes. selectType remembers which slot the camera was
 * opened for, because onActivityResult gets only request code 106 and must use selectType to route
 * the result.
 */
class SubmitVehicleFragment : BaseFragment(), View.OnClickListener {
    //识别证件时再次点击证件错误的图片
    private var isSelectImageVLTwic: Boolean=false
    /**
     * Each *Twic flag becomes true once its slot has a captured photo and never goes back to
     * false. A later cancelled capture for that slot then keeps its earlier file instead of
     * clearing it.
     */
    private var isSelectImageVRTwic: Boolean=false
    private var isSelectImageDrTwic: Boolean=false
    private var isSelectImageDLTwic: Boolean=false
    /**
     * Set to 1 when a non-vehicle type hides the photo sections. A later vehicle type sees it
     * above 0, re-shows the four per-card layouts and resets it to 0.
     */
    var change=0
    /**
     * These stay 0.0 and are sent as the position only when neither the fetched location nor the
     * track manager's last location is available.
     */
    private  var longitude:Double=0.0
    private  var  latitude:Double=0.0
    private var hasGotToken: Boolean = false
    /**
     * Counts slots whose upload has finished, whether it succeeded or failed, plus slots already
     * uploaded earlier. myHandler acts only when the value sent equals SUCCESS (4).
     */
    private var uploadCount: Int = 0
    private var currentLocation: LatLng? = null
    //是否已经上传图片
    private var isUpLoadImageDL: Boolean = false
    private var isUpLoadImageDr: Boolean = false
    private var isUpLoadImageVL: Boolean = false
    private var isUpLoadImageVR: Boolean = false
    //选择索刷的图片
    private var selectDriverLeftFile: File? = null
    /**
     * Raw camera output paths, made in takePic before the camera starts. A cancel nulls one only
     * when its slot has never had a photo.
     */
    private var selectDriverRightFile: File? = null
    private var selectVehicleLeftFile: File? = null
    private var selectVehicleRightFile: File? = null
    //上传的图片
    var upLoadDriverLeftFile: File? = null
    /**
     * Compressed files made in onActivityResult from the camera output. These, not the select*
     * files, are uploaded, and isEmpty requires all four for vehicle types.
     */
    var upLoadDriverRightFile: File? = null
    var upLoadVehicleLeftFile: File? = null
    var upLoadVehicleRightFile: File? = null
    /**
     * The only request code used for the camera screen, so the slot is told apart by selectType,
     * not by request code.
     */
    private val REQUEST_CODE_GENERAL_BASIC = 106
    /**
     * Starts true, so the photo checks apply until a car type says otherwise. choiceType updates
     * it before posting CAR_TYPE.
     */
    var isVehicle: Boolean = true
    var driverSubmitinfoEntity: DriverSubmitinfoEntity? = null
    /**
     * Argument key under which the caller supplies the entity. Without it, driverSubmitinfoEntity
     * stays null and the OK button only shows "获取数据失败".
     */
    private val DRIVERSUBMITINFOENTITY = "DRIVERSUBMITINFOENTITY"
    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater!!.inflate(R.layout.submit_vehicle_fragment, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTitle("提交审核资料")
        // Without arguments the entity stays null. The dialog handlers and upload callbacks use !!
        // on it, so they rely on it being present.
        if (arguments != null) {
            driverSubmitinfoEntity = arguments!!.getParcelable(DRIVERSUBMITINFOENTITY)
        }
        initBtn()
        initLocation()
        initReferrerActivity()
    }

    /**
     * Asks whether the referrer activity is on and shows or hides the referrer row to match. The
     * view check keeps a late callback from touching a destroyed view.
     */
    private fun initReferrerActivity() {
        HsbApplication.instance.driverInfoManager.getReferrerAcicvityIsShow(object : ResultCallBack<ReferrenActivityIsShowEntity>() {
            override fun call(msg: String?, result: ReferrenActivityIsShowEntity?) {
               if (isViewDestoryed()) return
               // A null result leaves the row as the layout declares it.
               if(result!=null){
                   if(result.enable){
                       view.findViewById<LinearLayout>(R.id.llReferrer).visibility=View.VISIBLE
                   }else{
                       view.findViewById<LinearLayout>(R.id.llReferrer).visibility=View.GONE
                   }
               }
            }
        })
    }

    /**
     * Stores the location whenever the callback comes. A null result leaves currentLocation null,
     * and the OK handler then falls back to the track manager's last location.
     */
    private fun initLocation() {
        HsbApplication.instance.trackManager.getCurrentLocation(object : ResultCallBack<LatLng>() {
            override fun call(msg: String?, result: LatLng?) {
                currentLocation = result
            }
        })
    }

    private fun initBtn() {
        view. findViewById<FrameLayout>(R.id.btnVl)
                .setOnClickListener(this)
        view. findViewById<FrameLayout>(R.id.btnVr)
                .setOnClickListener(this)
        view. findViewById<FrameLayout>(R.id.btnDr)
                .setOnClickListener(this)
        view. findViewById<FrameLayout>(R.id.btnDl)
                .setOnClickListener(this)
        view. findViewById<Button>(R.id.btnOk)
                .setOnClickListener(this)
        view. findViewById<LinearLayout>(R.id.btnVehicleColor)
                .setOnClickListener(this)
        view. findViewById<LinearLayout>(R.id.btnVehicleType)
                .setOnClickListener(this)
        //rootView
        view. findViewById<LinearLayout>(R.id.rootView)
                .setOnClickListener(this)

        view.findViewById<LinearLayout>(R.id.btnCheck)
                .setOnClickListener(this)
    }

    /**
     * The type text is set only by choiceType, so non-empty text means a type has been chosen.
     * Colour, photos and submit are all gated on this and show a toast otherwise.
     */
    private fun hasCarType(): Boolean {
        return if (view.findViewById<TextView>(R.id.tvVehicleType)
                        .text.toString()
                        .isNotEmpty()) {
            true
        } else {
            showShortToast("请先选择车型")
            false
        }
    }

    /**
     * Path for non-vehicle types: plate and photos are not checked. Only type and colour must be
     * non-empty before the entity is saved.
     */
    private fun submitNoVehicle() {
        driverSubmitinfoEntity!!.rewardEnabled = view.findViewById<CheckBox>(R.id.cbRewardEnabled).isChecked
        if (TextUtils.isEmpty(view.findViewById<TextView>(R.id.tvVehicleType)
                        .text.toString())) {
            showShortToast("车型信息不能为空")
        } else if (TextUtils.isEmpty(view.findViewById<TextView>(R.id.tvVehicleColor)
                        .text.toString())) {
            showShortToast("车辆颜色不能为空")
        } else {
            ProgressDialog.show(context)
            // The progress dialog shown just before is closed in the callback on both success and
            // failure.
            HsbApplication.instance.driverInfoManager.saveDriverInfo(driverSubmitinfoEntity, object : ResultCallBack<DriverRsultEntity>() {
                override fun call(msg: String?, result: DriverRsultEntity?) {
                    ProgressDialog.close()
                    if (result != null) {
                        // On success the result entity is passed to AuditActivity, and the current
                        // activity is finished so the form is not left on the back stack.
                        var intent: Intent = Intent(BaseActivity.current, AuditActivity::class.java)
                        intent.putExtra("DriverRsultEntity", result)
                        BaseActivity.current.startActivity(intent)
                        BaseActivity.current.finish()
                    } else {
                        showShortToast("提交失败，错误信息'$msg'，请重试")
                    }
                }

            })
        }

    }

    /**
     * Copies plate and reward choice into the entity before uploading. The save itself happens
     * later, from myHandler's SUCCESS case.
     */
    private fun submitVehicle() {

        driverSubmitinfoEntity!!.plateNo = view.findViewById<EditText>(R.id.etVehicleId)
                .text.toString()
        driverSubmitinfoEntity!!.rewardEnabled = view.findViewById<CheckBox>(R.id.cbRewardEnabled).isChecked
        upLoadImage()

    }

    /**
     * Starts the upload round. Slots already uploaded count at once, and each remaining non-null
     * file is uploaded with its own callback that adds one to the count. For example, with both
     * driver licence photos already uploaded, the count starts at 2. The two vehicle licence
     * callbacks raise it to 3 and then 4, and only the message with 4 makes myHandler check the
     * URLs and save.
     */
    private fun upLoadImage() {
        ProgressDialog.show(context)
        // Reset on every tap, so callbacks from a previous round must have finished for the count
        // to reach 4 correctly.
        uploadCount = 0
        if (isUpLoadImageDL) {
            uploadCount++
        }
        if (isUpLoadImageDr) {
            uploadCount++
        }
        if (isUpLoadImageVL) {
            uploadCount++
        }
        // The check sits inside the VR block. The count can only be 4 there when all four flags
        // are true, so a retry where nothing is left to upload still posts SUCCESS and submits.
        if (isUpLoadImageVR) {
            uploadCount++
            if (uploadCount == SUCCESS) {
                val msg = Message()
                msg.what = uploadCount
                myHandler.sendMessage(msg)
            }
        }

        // Driver licence photos are uploaded under "driverlicense" and vehicle licence photos
        // under "drivinglicense". The returned source becomes the matching URL on the entity.
        if (upLoadDriverLeftFile != null && !isUpLoadImageDL) {
            HsbApplication.instance.commonManager.uploadImage(upLoadDriverLeftFile!!, "driverlicense", object : ResultCallBack<UploadImageEntity>() {
                override fun call(msg: String?, result: UploadImageEntity?) {

                    // The count goes up even on failure, so the round still reaches 4 and
                    // myHandler can report which photo failed, instead of waiting forever.
                    uploadCount++
                    if (result != null) {
                        driverSubmitinfoEntity!!.licenseLeftPhotoUrl = result.source
                        isUpLoadImageDL = true
                    } else {
                        // Clearing the URL is what the SUCCESS check looks for. Leaving the flag
                        // false makes the next submit retry only this photo.
                        driverSubmitinfoEntity!!.licenseLeftPhotoUrl = null
                        isUpLoadImageDL = false
                    }
                    val msg = Message()
                    msg.what = uploadCount
                    myHandler.sendMessage(msg)
                }

            })
        }
        if (upLoadDriverRightFile != null && !isUpLoadImageDr) {
            HsbApplication.instance.commonManager.uploadImage(upLoadDriverRightFile!!, "driverlicense", object : ResultCallBack<UploadImageEntity>() {
                override fun call(msg: String?, result: UploadImageEntity?) {
                    uploadCount++
                    if (result != null) {
                        driverSubmitinfoEntity!!.licenseRightPhotoUrl = result.source
                        isUpLoadImageDr = true
                    } else {
                        driverSubmitinfoEntity!!.licenseRightPhotoUrl = null
                        isUpLoadImageDr = false
                    }
                    val msg = Message()
                    msg.what = uploadCount
                    myHandler.sendMessage(msg)
                }

            })
        }
        if (upLoadVehicleLeftFile != null && !isUpLoadImageVL) {
            HsbApplication.instance.commonManager.uploadImage(upLoadVehicleLeftFile!!, "drivinglicense", object : ResultCallBack<UploadImageEntity>() {
                override fun call(msg: String?, result: UploadImageEntity?) {
                    uploadCount++
                    if (result != null) {
                        isUpLoadImageVL = true
                        driverSubmitinfoEntity!!.drivingLeftPhotoUrl = result.source
                    } else {
                        driverSubmitinfoEntity!!.drivingLeftPhotoUrl = null
                        isUpLoadImageVL = false
                    }
                    val msg = Message()
                    msg.what = uploadCount
                    myHandler.sendMessage(msg)

                }
            })
        }
        if (upLoadVehicleRightFile != null && !isUpLoadImageVR) {
            HsbApplication.instance.commonManager.uploadImage(upLoadVehicleRightFile!!, "drivinglicense", object : ResultCallBack<UploadImageEntity>() {
                override fun call(msg: String?, result: UploadImageEntity?) {
                    uploadCount++
                    if (result != null) {
                        driverSubmitinfoEntity!!.drivingRightPhotoUrl = result.source
                        isUpLoadImageVR = true
                    } else {
                        driverSubmitinfoEntity!!.drivingRightPhotoUrl = null
                        isUpLoadImageVR = false
                    }

                    val msg = Message()
                    msg.what = uploadCount
                    myHandler.sendMessage(msg)
                }

            })
        }

        // True here only when every slot was already uploaded. The dialog is closed, and the
        // SUCCESS message posted above then saves the entity.
        if (uploadCount == SUCCESS) {
            ProgressDialog.close()
        }


    }

    /**
     * Returns true and shows a toast for the first missing item, checked in this order: type,
     * plate, colour, then the four photos. Returns false only when all seven are present. The
     * argument is not read.
     */
    private fun isEmpty(driverSubmitinfo: DriverSubmitinfoEntity?): Boolean {
        return if (TextUtils.isEmpty(view.findViewById<TextView>(R.id.tvVehicleType)
                        .text.toString())) {
            showShortToast("车型信息不能为空")
            true
        } else if (TextUtils.isEmpty(view.findViewById<EditText>(R.id.etVehicleId)
                        .text.toString())) {
            showShortToast("车牌号不能为空")
            true
        } else if (TextUtils.isEmpty(view.findViewById<TextView>(R.id.tvVehicleColor)
                        .text.toString())) {
            showShortToast("车辆颜色不能为空")
            true
        } else if (upLoadDriverLeftFile == null) {
            showShortToast("驾驶证左侧页照片不能为空")
            true
        } else if (upLoadDriverRightFile == null) {
            showShortToast("驾驶证右侧页照片不能为空")
            true
        } else if (upLoadVehicleLeftFile == null) {
            showShortToast("行驶证左侧页照片不能为空")
            true
        } else if (upLoadVehicleRightFile == null) {
            showShortToast("行驶证右侧页照片不能为空")
            true
        } else {
            false
        }


    }

    internal fun showShortToast(msg: String?) {
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show()
    }

    /**
     * When the dialog closes with a selection, stores the type id and name and posts CAR_TYPE so
     * myHandler shows or hides the photo and plate sections. Closing without a selection changes
     * nothing.
     */
    private fun choiceType() {
        val carTypeChoiceDialog = CarTypeChoiceDialog(context)
        carTypeChoiceDialog.setOnDismissListener {
            val type = carTypeChoiceDialog.currentSelect
            if (type != null) {
                driverSubmitinfoEntity!!.carTypeId = type.id.toString()
                view.findViewById<TextView>(R.id.tvVehicleType)
                        .text = type.name
                val msg = Message()
                msg.what = CAR_TYPE
                // Must be set before the message is sent, since the CAR_TYPE case reads isVehicle
                // when it runs.
                isVehicle = type.isVehicle
                myHandler.sendMessage(msg)
            }
        }
        carTypeChoiceDialog.show()
    }

    /**
     * Closing without a choice keeps the previous colour. A chosen colour goes both to the entity
     * and to the label that submitNoVehicle and isEmpty check.
     */
    private fun choiceColor() {
        val carColorChoiceDialog = CarColorChoiceDialog(context)
        carColorChoiceDialog.setOnDismissListener {
            val color = carColorChoiceDialog.currentSelect
            if (color != null) {
                driverSubmitinfoEntity!!.color = color
                view.findViewById<TextView>(R.id.tvVehicleColor)
                        .text = color
            }
        }

        carColorChoiceDialog.show()
    }

    /**
     * Handler message code for a type change. Upload callbacks also send their running count as
     * the message code.
     */
    val CAR_TYPE = 1
    /**
     * Both the handler code that triggers the final check and the number of photos a vehicle
     * submission needs, since upload counts are compared against it.
     */
    val SUCCESS = 4

    /**
     * Slot codes passed to takePic and stored in selectType. They are kept apart from CAR_TYPE and
     * SUCCESS.
     */
    private val VEHICLE_LEFT_PIC = 5//行驶证左侧
    private val VEHICLE_RIGHT_PIC = 6//行驶证右侧
    private val DRIVER_RIGHT_PIC = 7//驾驶证右侧
    private val DRIVER_LEFT_PIC = 8//驾驶证左侧
    /**
     * Set only after the camera screen is started, and read in onActivityResult. -1 means no slot,
     * so a result then matches no branch.
     */
    private var selectType: Int? = -1


    /**
     * Requests camera and storage permissions, then makes a fresh output file for the slot and
     * opens the camera screen for a result. A denial only shows a toast and leaves the slot
     * unchanged.
     */
    private fun takePic(type: Int) {

        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(BaseActivity.current,
                arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE), object : PermissionsManager.PermissionsResultAction() {
            override fun onGranted() {
                if (type == DRIVER_LEFT_PIC) {

                    // The name is the time in seconds plus a slot suffix, so each retake gets a
                    // new file unless two captures of one slot fall within the same second.
                    selectDriverLeftFile = FileUtil.getSaveFile(this@SubmitVehicleFragment.activity.applicationContext, getTime() + "Dl.jpg")
                    val intent = Intent(BaseActivity.current, CameraActivity::class.java)
                    intent.putExtra(CameraActivity.KEY_OUTPUT_FILE_PATH, selectDriverLeftFile!!.absolutePath)
                    intent.putExtra(CameraActivity.KEY_CONTENT_TYPE, "bankCard")
                    startActivityForResult(intent, REQUEST_CODE_GENERAL_BASIC)
                    selectType = type
                } else if (type == DRIVER_RIGHT_PIC) {

                    selectDriverRightFile = FileUtil.getSaveFile(this@SubmitVehicleFragment.activity.applicationContext, getTime() + "Dr.jpg")
                    val intent = Intent(BaseActivity.current, CameraActivity::class.java)
                    intent.putExtra(CameraActivity.KEY_OUTPUT_FILE_PATH, selectDriverRightFile!!.absolutePath)
                    intent.putExtra(CameraActivity.KEY_CONTENT_TYPE, "bankCard")
                    startActivityForResult(intent, REQUEST_CODE_GENERAL_BASIC)
                    selectType = type

                } else if (type == VEHICLE_LEFT_PIC) {

                    selectVehicleLeftFile = FileUtil.getSaveFile(this@SubmitVehicleFragment.activity.applicationContext, getTime() + "Vl.jpg")
                    val intent = Intent(BaseActivity.current, CameraActivity::class.java)
                    intent.putExtra(CameraActivity.KEY_OUTPUT_FILE_PATH, selectVehicleLeftFile!!.absolutePath)
                    intent.putExtra(CameraActivity.KEY_CONTENT_TYPE, "bankCard")
                    startActivityForResult(intent, REQUEST_CODE_GENERAL_BASIC)
                    selectType = type
                } else if (type == VEHICLE_RIGHT_PIC) {

                    selectVehicleRightFile = FileUtil.getSaveFile(this@SubmitVehicleFragment.activity.applicationContext, getTime() + "Vr.jpg")
                    val intent = Intent(BaseActivity.current, CameraActivity::class.java)
                    intent.putExtra(CameraActivity.KEY_OUTPUT_FILE_PATH, selectVehicleRightFile!!.absolutePath)
                    intent.putExtra(CameraActivity.KEY_CONTENT_TYPE, "bankCard")
                    startActivityForResult(intent, REQUEST_CODE_GENERAL_BASIC)
                    selectType = type
                }

            }

            // Covers a denial of any of the three permissions. selectType is not changed, so no
            // result is routed.
            override fun onDenied(permission: String) {
                Toast.makeText(this@SubmitVehicleFragment.activity, "未获得相应的系统权限", Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * Runs on the thread that created the fragment. Upload callbacks and the type dialog post here
     * instead of changing the UI themselves.
     */
    var myHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                // A non-vehicle type hides the licence, plate and preview views and drops the
                // upload files, so isEmpty and upLoadImage see no photos. A vehicle type shows the
                // sections again.
                CAR_TYPE ->
                    if (!isVehicle) {
                        view.findViewById<LinearLayout>(R.id.llDriverCard).visibility = View.GONE
                        view.findViewById<LinearLayout>(R.id.llVehicleCard).visibility = View.GONE
                        view.findViewById<LinearLayout>(R.id.llVehicleId).visibility = View.GONE
                        view.findViewById<ImageView>(R.id.ivDriverCardLeft).visibility = View.GONE
                        view.findViewById<ImageView>(R.id.ivDriverCardRight).visibility = View.GONE
                        view.findViewById<ImageView>(R.id.ivVehicleCardLeft).visibility = View.GONE
                        view.findViewById<ImageView>(R.id.ivVehicleCardRight).visibility = View.GONE
                        // Only the upload files are cleared. The select files and uploaded flags
                        // stay as they were.
                        upLoadDriverLeftFile = null
                        upLoadDriverRightFile = null
                        upLoadVehicleLeftFile = null
                        upLoadVehicleRightFile = null
                        view.findViewById<EditText>(R.id.etVehicleId).setText(null)
                        // Records that the sections were hidden, so the next vehicle type also
                        // restores the four per-card layouts.
                        change=1
                    } else {
                        view.findViewById<LinearLayout>(R.id.llDriverCard).visibility = View.VISIBLE
                        view.findViewById<LinearLayout>(R.id.llVehicleCard).visibility = View.VISIBLE
                        view.findViewById<LinearLayout>(R.id.llVehicleId).visibility = View.VISIBLE
                        // Only true right after a switch from a non-vehicle type. The first choice
                        // of a vehicle type leaves those layouts as the layout file sets them.
                        if(change>0){
                            view.findViewById<LinearLayout>(R.id.llVehicleCardRight).visibility = View.VISIBLE
                            view.findViewById<LinearLayout>(R.id.llVehicleCardLeft).visibility = View.VISIBLE
                            view.findViewById<LinearLayout>(R.id.llDriverCardRight).visibility = View.VISIBLE
                            view.findViewById<LinearLayout>(R.id.llDriverCardLeft).visibility = View.VISIBLE
                        }
                        change = 0
                    }
                // Reached when the upload count hits 4, or directly from upLoadImage when every
                // slot was uploaded before. The URLs are checked in the same order as isEmpty, the
                // first missing one is reported, and only then is the entity saved.
                SUCCESS -> {
                    if (TextUtils.isEmpty(driverSubmitinfoEntity!!.licenseLeftPhotoUrl)) {
                        showShortToast("驾驶证左侧页照片照上传失败，请重试")
                        ProgressDialog.close()
                    } else if (TextUtils.isEmpty(driverSubmitinfoEntity!!.licenseRightPhotoUrl)) {
                        showShortToast("驾驶证右侧页照片上传失败，请重试")
                        ProgressDialog.close()
                    } else if (TextUtils.isEmpty(driverSubmitinfoEntity!!.drivingLeftPhotoUrl)) {
                        showShortToast("行驶证左侧页照片上传失败，请重试")
                        ProgressDialog.close()
                    } else if (TextUtils.isEmpty(driverSubmitinfoEntity!!.drivingRightPhotoUrl)) {
                        showShortToast("行驶证右侧页照片上传失败，请重试")
                        ProgressDialog.close()
                    } else {
                        //图片上传成功，提交司机信息
                        HsbApplication.instance.driverInfoManager.saveDriverInfo(driverSubmitinfoEntity, object : ResultCallBack<DriverRsultEntity>() {
                            // Same success and failure handling as submitNoVehicle: open
                            // AuditActivity and finish, or show the server message.
                            override fun call(msg: String?, result: DriverRsultEntity?) {
                                ProgressDialog.close()
                                if (result != null) {
                                    var intent: Intent = Intent(BaseActivity.current, AuditActivity::class.java)
                                    intent.putExtra("DriverRsultEntity", result)
                                    BaseActivity.current.startActivity(intent)
                                    BaseActivity.current.finish()
                                } else {
                                    showShortToast("提交失败，错误信息'$msg'，请重试")
                                }
                            }

                        })

                    }
                }
            }
            super.handleMessage(msg)

        }

    }

    /**
     * Seconds since the epoch as text, used as a file-name prefix. For example, 1234567890123 ms
     * gives "1234567890".
     */
    fun getTime(): String {
        val time = System.currentTimeMillis() / 1000//获取系统时间戳
        return time.toString()
    }

    /**
     * OCR for the DRIVER_LEFT_PIC photo only. It fills the licence number and expiry date, and
     * clears both on failure or when the fields are unusable.
     */
    fun recDrivingLicense(filePath: String) {
        ProgressDialog.show(activity)
        val param = OcrRequestParams()
        param.imageFile = File(filePath)
        OCR.getInstance().recognizeDrivingLicense(param, object : OnResultListener<OcrResponseResult> {
            override fun onResult(result: OcrResponseResult) {
                // 调用成功，返回OcrResponseResult对象
                ProgressDialog.close()
                // The raw JSON from the OCR result is handed to DriverCardParse. The fields below
                // come only from the DriverCardEntity it returns.
                val driverCardParse: DriverCardParse = DriverCardParse()
                val jsonRes = result.jsonRes
                var driverEntity: DriverCardEntity = driverCardParse.parse(jsonRes)
                System.out.println(driverEntity.cardID.toString())
                // This is just a null check on cardID, since trim never returns null. A non-null
                // ID is stored even when blank.
                if (driverEntity.cardID?.toString()?.trim() != null) {
                    driverSubmitinfoEntity!!.licenseNo = driverEntity.cardID.toString()
                } else {
                    driverSubmitinfoEntity!!.licenseNo = null
                }
                // The expiry is built by adding the years of the validity period to the year
                // of validFrom. For example, validFrom "20150601" with validFor "6年" gives 2015 +
                // 6 = 2021, so the stored date is "20210601". All checks must pass, otherwise the
                // date is cleared, as for a period that is no number of years, such as "长期".
                if (driverEntity.validFrom.toString().length == 8 && driverEntity.validFor?.toString()?.trim() != null && driverEntity.validFor.toString().length>1
                        && driverEntity.validFrom.toString().substring(0, 4).toIntOrNull() != null
                        && driverEntity.validFor.toString().substringBefore("年").toIntOrNull() != null) {
                    // The first four characters are the year, and the rest of validFrom (month and
                    // day) is appended unchanged to the new year.
                    var fromYearText: String = driverEntity.validFrom.toString().subSequence(0, 4).toString()
                    var yearsText: String = driverEntity.validFor.toString().substringBefore("年")
                    var fromYear = Integer.parseInt(fromYearText)
                    var years = Integer.parseInt(yearsText)
                    var toYear = fromYear + years
                    var validDate = toYear.toString() + driverEntity.validFrom.toString().subSequence(4, driverEntity.validFrom.toString().length).toString()

                    driverSubmitinfoEntity!!.licenseValidDate = validDate
                } else {
                    driverSubmitinfoEntity!!.licenseValidDate = null

                }
            }

            // Clearing both fields means a failed recognition never leaves values from an earlier
            // photo on the entity.
            override fun onError(error: OCRError) {
                // 调用失败，返回OCRError对象
                ProgressDialog.close()
                driverSubmitinfoEntity!!.licenseNo = null
                driverSubmitinfoEntity!!.licenseValidDate = null


            }
        })
    }

    /**
     * Runs OCR on the vehicle licence photo to fill in its number (the vehicle identification
     * number). A failure clears it.
     */
    fun recVehicleLicense(filePath: String) {
        ProgressDialog.show(activity)
        val param = OcrRequestParams()
        param.imageFile = File(filePath)
        OCR.getInstance().recognizeVehicleLicense(param, object : OnResultListener<OcrResponseResult> {
            override fun onResult(result: OcrResponseResult) {
                ProgressDialog.close()
                // When the parse has no vin, or the vin has no words, the safe calls store null.
                driverSubmitinfoEntity!!.drivingLicense = VehicleCardParse().parse(result.jsonRes).vin?.words
            }

            override fun onError(error: OCRError) {
                ProgressDialog.close()
                driverSubmitinfoEntity!!.drivingLicense = null
            }
        })
    }

    /**
     * Dispatches every clickable view set up in initBtn. The photo buttons and colour picker are
     * gated on a chosen type, as is submit.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.btnVehicleType -> {
                choiceType()
            }
            R.id.btnVehicleColor -> {
                if (hasCarType())
                    choiceColor()
            }
            R.id.btnOk -> {
                // Submit order: make sure a type is chosen and the entity exists, fill in the
                // location, check the optional referrer phone, then call commit.
                if (hasCarType()) {
                    if (this.driverSubmitinfoEntity != null) {
                        // Falls back first to the track manager's last location and then to the
                        // 0.0 fields, so a position is always set before saving.
                        if (currentLocation == null) {
                            currentLocation = HsbApplication.instance.trackManager.lastLocation
                        }
                        if (currentLocation == null) {
                            driverSubmitinfoEntity!!.longitude = longitude
                            driverSubmitinfoEntity!!.latitude = latitude
                        } else {
                            driverSubmitinfoEntity!!.longitude = currentLocation!!.longitude
                            driverSubmitinfoEntity!!.latitude = currentLocation!!.latitude
                        }
                        // An empty phone field skips the referrer check. Otherwise the number must
                        // be 11 characters and pass VerifyUtil.isMobileMatch before the server is
                        // asked.
                        if(view.findViewById<EditText>(R.id.etPhoneNum).text.toString().length>0){
                            if(view.findViewById<EditText>(R.id.etPhoneNum).text.toString().length==11){
                                if(VerifyUtil.isMobileMatch(view.findViewById<EditText>(R.id.etPhoneNum).getText().toString())){
                                    var phone= view.findViewById<EditText>(R.id.etPhoneNum).text.toString()
                                    ProgressDialog.show(context)
                                    // The server answers with a code. Only SUCCESS and a confirmed
                                    // END go on to commit.
                                    HsbApplication.instance.driverInfoManager.examineRerrerInfo(phone,object :ResultCallBack<ReferrenActivityResultEntity>(){
                                        override fun call(msg: String?, referrenActivityResultEntity: ReferrenActivityResultEntity?) {
                                            ProgressDialog.close()
                                            if (referrenActivityResultEntity != null) {
                                                // SUCCESS stores the phone as inviter and commits.
                                                // INPUT_ERROR, FULFILLED and NOT_FOUND show the
                                                // server message and stop. Any other code does
                                                // nothing.
                                                when(referrenActivityResultEntity.code){
                                                    "INPUT_ERROR"->{
                                                       showShortToast(referrenActivityResultEntity.errmsg)
                                                    }
                                                    "SUCCESS"->{
                                                        driverSubmitinfoEntity!!.inviterPhone = phone
                                                        commit()

                                                    }
                                                    "FULFILLED"->{showShortToast(referrenActivityResultEntity.errmsg)

                                                    }
                                                    "END"->{
                                                        // For END the driver must confirm a non-cancelable
                                                        // dialog. Submission then goes ahead without
                                                        // recording the inviter phone.
                                                        var  messageDialog=MessageDialog(context)
                                                        messageDialog.setCancelable(false)
                                                        messageDialog.setMsg(referrenActivityResultEntity.errmsg)
                                                        messageDialog.setCancelText("确定")
                                                        messageDialog.setOnConfirmListener(object:MessageDialog.OnConfirmListener{
                                                            override fun onConfirm(result: Int) {
                                                                // Only a confirm result of 0 closes the dialog and
                                                                // submits.
                                                                if (result == 0) {
                                                                     messageDialog.cancel()
                                                                    commit()

                                                                }
                                                            }
                                                        })
                                                        messageDialog.show()

                                                    }
                                                    "NOT_FOUND"->{showShortToast(referrenActivityResultEntity.errmsg)

                                                    }
                                                }

                                            }
                                            else{
                                               // A null result shows the callback message and does
                                               // not submit.
                                               showShortToast(msg)
                                            }
                                        }
                                    })
                                }
                                else{  showShortToast("推荐人手机号码格式错误"); }
                            }
                            else{  showShortToast("请输入11位的手机号"); }
                        }
                        else{
                            // No referrer phone entered, so submission goes ahead directly.
                            commit()
                        }
                    } else {
                        showShortToast("获取数据失败")
                    }
                }
            }
            // Button-to-slot mapping: btnVl takes DRIVER_LEFT_PIC, btnDl takes DRIVER_RIGHT_PIC,
            // btnDr takes VEHICLE_LEFT_PIC and btnVr takes VEHICLE_RIGHT_PIC. Focus is cleared
            // from the plate row before the camera opens.
            R.id.btnVl -> {
                if (hasCarType()) {
                    view.findViewById<LinearLayout>(R.id.llVehicleId).clearFocus()
                    takePic(DRIVER_LEFT_PIC)
                }
            }
            R.id.btnDl -> {
                if (hasCarType()) {
                    view.findViewById<LinearLayout>(R.id.llVehicleId).clearFocus()
                    takePic(DRIVER_RIGHT_PIC)
                }
            }
            R.id.btnDr -> {
                if (hasCarType()) {
                    view.findViewById<LinearLayout>(R.id.llVehicleId).clearFocus()
                    takePic(VEHICLE_LEFT_PIC)
                }
            }
            R.id.btnVr -> {
                if (hasCarType()) {
                    view.findViewById<LinearLayout>(R.id.llVehicleId).clearFocus()
                    takePic(VEHICLE_RIGHT_PIC)
                }

            }
            // The whole row flips the checkbox. Its state is only read into rewardEnabled at
            // submit time.
            R.id.btnCheck->{
                view.findViewById<CheckBox>(R.id.cbRewardEnabled).isChecked = !view.findViewById<CheckBox>(R.id.cbRewardEnabled).isChecked
            }
            // Tapping the background takes focus away from the plate field.
            R.id.rootView -> {
                view.findViewById<EditText>(R.id.etVehicleId).clearFocus()
            }


        }
    }
    /**
     * Vehicle types must pass every check in isEmpty before photos are uploaded and the entity
     * saved. Non-vehicle types go straight to submitNoVehicle, which checks only type and colour.
     */
    internal fun commit(){
        if (isVehicle) {
            if (!isEmpty(driverSubmitinfoEntity)) {
                submitVehicle()
            }
        } else {
            submitNoVehicle()
        }
    }
    /**
     * A cancel is handled whatever the request code. A photo result is handled only for request
     * code 106, and selectType picks the slot.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // When cancelled, the pending output file of the current slot is dropped unless that slot
        // already has a photo.
        if (resultCode == Activity.RESULT_CANCELED) {
            if (selectType  == DRIVER_LEFT_PIC) {//如果是 DRIVER_LEFT_PIC
                if (!isSelectImageDLTwic) {
                    selectDriverLeftFile=null
                }

            } else if (selectType  == DRIVER_RIGHT_PIC) {//如果是DRIVER_RIGHT_PIC
                if (!isSelectImageDrTwic) {
                    selectDriverRightFile=null
                }

            } else if (selectType  == VEHICLE_LEFT_PIC) {//如果是VEHICLE_LEFT_PIC
                if (!isSelectImageVLTwic) {
                    selectVehicleLeftFile=null
                }

            } else if (selectType  == VEHICLE_RIGHT_PIC) {//如果是VEHICLE_RIGHT_PIC
                if (!isSelectImageVRTwic) {
                    selectVehicleRightFile=null
                }

            }
        }
        // 拍照成功回调
        if (requestCode == REQUEST_CODE_GENERAL_BASIC && resultCode == Activity.RESULT_OK) {
            // For each slot: show the preview, mark the slot as having a photo and as not yet
            // uploaded, compress the capture into the upload file, and load the preview after one
            // second.
            if (selectType  == DRIVER_LEFT_PIC) {
                if (selectDriverLeftFile != null) {
                    val filePath = selectDriverLeftFile!!.absolutePath
                    // OCR runs only for the two left-page photos: driving licence number and date
                    // here, and vehicle number in the VEHICLE_LEFT_PIC branch.
                    recDrivingLicense(filePath)
                    view.findViewById<ImageView>(R.id.ivDriverCardLeft).visibility = View.VISIBLE
                    isSelectImageDLTwic = true
                    // Reset so that the next submit uploads this new photo even if an earlier one
                    // for the slot had already been uploaded.
                    isUpLoadImageDL = false
                    // The file returned by saveFile, not the raw capture, is what upLoadImage
                    // sends and what isEmpty checks.
                    var thumb: Bitmap = ImageUtil.getimage(filePath)
                    upLoadDriverLeftFile = ImageUtil.saveFile(thumb, filePath)
                    // The preview loads after a 1000 ms delay behind a progress dialog. The view
                    // check skips loading if the fragment's view is gone by then, but the dialog
                    // is still closed.
                    ProgressDialog.show(context)
                    Handler().postDelayed(object : Runnable {
                        override fun run() {
                            if (!isViewDestoryed()) HsbApplication.instance.meManager.ShowImg(filePath, view.findViewById<ImageView>(R.id.ivDriverCardLeft))
                            ProgressDialog.close()
                        }
                    }, 1000)
                }
            } else if (selectType == DRIVER_RIGHT_PIC) {

                // Right-page photos get a preview and upload file but no OCR.
                if (selectDriverRightFile != null) {
                    val filePath = selectDriverRightFile!!.absolutePath
                    view.findViewById<ImageView>(R.id.ivDriverCardRight).visibility = View.VISIBLE
                    isSelectImageDrTwic = true
                    isUpLoadImageDr = false
                    var thumb: Bitmap = ImageUtil.getimage(filePath)
                    upLoadDriverRightFile = ImageUtil.saveFile(thumb, filePath)
                    ProgressDialog.show(context)
                    Handler().postDelayed(object : Runnable {
                        override fun run() {
                            if (!isViewDestoryed()) HsbApplication.instance.meManager.ShowImg(filePath, view.findViewById<ImageView>(R.id.ivDriverCardRight))
                            ProgressDialog.close()
                        }
                    }, 1000)
                }

            } else if (selectType == VEHICLE_LEFT_PIC) {
                if (selectVehicleLeftFile != null) {
                    val filePath = selectVehicleLeftFile!!.absolutePath
                    recVehicleLicense(filePath)
                    view.findViewById<ImageView>(R.id.ivVehicleCardLeft).visibility = View.VISIBLE
                    isSelectImageVLTwic = true
                    isUpLoadImageVL = false
                    var thumb: Bitmap = ImageUtil.getimage(filePath)
                    upLoadVehicleLeftFile = ImageUtil.saveFile(thumb, filePath)
                    ProgressDialog.show(context)
                    Handler().postDelayed(object : Runnable {
                        override fun run() {
                            if (!isViewDestoryed()) HsbApplication.instance.meManager.ShowImg(filePath, view.findViewById<ImageView>(R.id.ivVehicleCardLeft))
                            ProgressDialog.close()
                        }
                    }, 1000)


                }
            } else if (selectType == VEHICLE_RIGHT_PIC) {
                if (selectVehicleRightFile != null) {
                    val filePath = selectVehicleRightFile!!.absolutePath
                    view.findViewById<ImageView>(R.id.ivVehicleCardRight).visibility = View.VISIBLE
                    isSelectImageVRTwic = true
                    isUpLoadImageVR = false
                    var thumb: Bitmap = ImageUtil.getimage(filePath)
                    upLoadVehicleRightFile = ImageUtil.saveFile(thumb, filePath)
                    ProgressDialog.show(context)
                    Handler().postDelayed(object : Runnable {
                        override fun run() {
                            if (!isViewDestoryed()) HsbApplication.instance.meManager.ShowImg(filePath, view.findViewById<ImageView>(R.id.ivVehicleCardRight))
                            ProgressDialog.close()
                        }
                    }, 1000)

                }
            }
        }

    }
}
