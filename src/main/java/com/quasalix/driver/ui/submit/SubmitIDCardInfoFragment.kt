/*
 * Collects a driver's half-length photo and the front and back of their ID card, reads the card
 * text by OCR, uploads the three images and then passes the filled-in DriverSubmitinfoEntity on to
 * SubmitVehicleFragment. A tap on an image view goes through takePic, which requests camera and
 * storage permissions and opens CameraActivity. onActivityResult then keeps the captured file as
 * the upload file, starts recognition for card sides and shows a preview. recIDCard, the upload
 * callbacks and getDriverInfo all write into driverSubmitinfoEntity, the state every step shares.
 * Pressing OK runs isEmpty and then submit. Each upload callback posts the running upCount to
 * myHandler, and only a message whose what is 3 checks the three URLs and opens the next fragment.
 */
package com.quasalix.driver.ui.submit

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.baidu.ocr.sdk.OCR
import com.baidu.ocr.sdk.OnResultListener
import com.baidu.ocr.sdk.exception.OCRError
import com.baidu.ocr.sdk.model.IDCardParams
import com.baidu.ocr.sdk.model.IDCardResult
import com.baidu.ocr.ui.camera.CameraActivity
import com.quasalix.core.android.PermissionsManager
import com.quasalix.core.ui.BaseActivity
import com.quasalix.core.ui.BaseFragment
import com.quasalix.core.ui.CommonActivity
import com.quasalix.core.ui.widget.ProgressDialog
import com.quasalix.core.utils.ResultCallBack
import com.quasalix.driver.HsbApplication
import com.quasalix.driver.R
import com.quasalix.driver.model.DriverEntity
import com.quasalix.driver.model.DriverSubmitinfoEntity
import com.quasalix.driver.model.UploadImageEntity

import java.io.File

/**
 * Acts as the click listener for the OK button, the three image views and the root layout, and
 * routes each tap by view id in onClick.
 */
class SubmitIDCardInfoFragment : BaseFragment(), View.OnClickListener {

    override fun onCreateView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The inflater is asserted non-null, so a null one throws here instead of returning no
        // view.
        return inflater!!.inflate(R.layout.submit_idcard__fragment, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTitle("提交审核资料")
        // While OCR is not yet initialised, a progress dialog is shown for two seconds. The posted
        // Runnable is run by the handler directly, so it never reaches handleMessage's what
        // switch.
        if (!HsbApplication.instance.hasInitOcr) {
            ProgressDialog.show(context)
            myHandler.postDelayed({ ProgressDialog.close() }, 2000)
        }
        // The driver lookup is asynchronous. Until its callback sets driverId, isEmpty rejects
        // submission.
        getDriverInfo()
        initBtn()
    }

    private fun showShortToast(msg: String) {
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show()
    }

    private fun getDriverInfo() {
        HsbApplication.instance.driverInfoManager
            .getDriverInfo(object : ResultCallBack<DriverEntity>() {
                override fun call(msg: String?, result: DriverEntity?) {
                    // An id of -1 means no driver is known. The entity keeps its default null id,
                    // and isEmpty then blocks submission.
                    if (result != null && result.id != -1) {
                        driverSubmitinfoEntity.driverId = result.id
                    }
                }
            })
    }

    private fun initBtn() {
        // view is the fragment's root, which is available here because initBtn runs from
        // onViewCreated.
        val btnOk = view.findViewById<Button>(R.id.btnOk)
        btnOk!!.setOnClickListener(this)


        val ivIDCardFront = view.findViewById<ImageView>(R.id.ivIDCardFront)
        ivIDCardFront!!.setOnClickListener(this)

        val ivIDCardBack = view.findViewById<ImageView>(R.id.ivIDCardBack)
        ivIDCardBack!!.setOnClickListener(this)

        val ivDriver = view.findViewById<ImageView>(R.id.ivDriver)
        ivDriver!!.setOnClickListener(this)
        val llRootView = view.findViewById<LinearLayout>(R.id.rootView)
        // Tapping empty space on the root layout only clears focus from the phone field.
        llRootView.setOnClickListener(this)
    }

    private fun submit() {
        // The phone number is read at submit time and stored as given, with no format check here.
        driverSubmitinfoEntity.mainContact =
            view.findViewById<EditText>(R.id.etPhoneNum).text.toString()
        // upLoadImage is reached only after isEmpty has confirmed that all three upload files
        // exist.
        upLoadImage()
    }

    /**
     * Counts the images that are already uploaded plus the upload callbacks that have returned in
     * the current round. It is reset to 0 at the start of every upLoadImage call.
     */
    var upCount: Int = 0
    /**
     * The three upload files are set in onActivityResult from ImageUtil.saveFile, and isEmpty
     * requires all of them to be non-null.
     */
    private var upLoadHalfFile: File? = null
    private var upLoadFrontFile: File? = null
    private var upLoadBackFile: File? = null

    /**
     * Pre-counts the images whose flag says they are already uploaded, then starts an upload for
     * each image that is not. For example, with only the front uploaded, upCount starts at 1, two
     * uploads start, and the second callback to return raises it to 3 and posts what = 3. The
     * callbacks may return in either order.
     */
    private fun upLoadImage() {
        upCount = 0
        ProgressDialog.show(context)

        if (isUpLoadImageFornt) {
            upCount++
        }
        if (isUpLoadImageBack) {
            upCount++
        }
        if (isUpLoadImageHalf) {
            upCount++
            if (upCount == 3) {
                val message = Message()
                message.what = upCount
                myHandler.sendMessage(message)
                ProgressDialog.close()
            }
        }


        // Images already uploaded for their current file are skipped, so a retry sends only the
        // images that failed or changed.
        if (upLoadHalfFile != null && !isUpLoadImageHalf) {
            HsbApplication.instance.commonManager.uploadImage(
                upLoadHalfFile!!,
                "halflength",
                object : ResultCallBack<UploadImageEntity>() {
                    override fun call(msg: String?, result: UploadImageEntity?) {
                        // Failures are counted too, so the round still reaches 3 and handleMessage
                        // can report which image has no URL.
                        upCount++
                        if (result != null) {
                            // The returned source becomes the URL that handleMessage checks and
                            // that is passed on to the next fragment.
                            driverSubmitinfoEntity.halfLengthPhotoUrl = result.source
                            isUpLoadImageHalf = true
                        } else {
                            // Clearing the flag and the URL makes the next submit upload this
                            // image again.
                            isUpLoadImageHalf = false
                            driverSubmitinfoEntity.halfLengthPhotoUrl = null
                        }
                        val message = Message()
                        message.what = upCount
                        myHandler.sendMessage(message)
                    }
                })
        }
        if (upLoadFrontFile != null && !isUpLoadImageFornt) {
            HsbApplication.instance.commonManager.uploadImage(
                upLoadFrontFile!!,
                "idcard",
                object : ResultCallBack<UploadImageEntity>() {
                    override fun call(msg: String?, result: UploadImageEntity?) {
                        upCount++
                        if (result != null) {
                            driverSubmitinfoEntity.idProtraitPhotoUrl = result.source
                            isUpLoadImageFornt = true
                        } else {
                            isUpLoadImageFornt = false
                            driverSubmitinfoEntity.idProtraitPhotoUrl = null
                        }
                        val message = Message()
                        message.what = upCount
                        myHandler.sendMessage(message)
                    }
                })
        }
        if (upLoadBackFile != null && !isUpLoadImageBack) {
            HsbApplication.instance.commonManager.uploadImage(
                upLoadBackFile!!,
                "idcard",
                object : ResultCallBack<UploadImageEntity>() {
                    override fun call(msg: String?, result: UploadImageEntity?) {
                        upCount++
                        if (result != null) {
                            driverSubmitinfoEntity.idBackPhotoUrl = result.source
                            isUpLoadImageBack = true
                        } else {
                            isUpLoadImageBack = false
                            driverSubmitinfoEntity.idBackPhotoUrl = null
                        }
                        val message = Message()
                        message.what = upCount
                        myHandler.sendMessage(message)
                    }
                })
        }
        // This catches only a round that is complete without any upload. Otherwise the dialog is
        // closed in handleMessage.
        if (upCount == 3) {
            ProgressDialog.close()
        }
    }

    /**
     * Each flag is true once the current file of its image has uploaded. onActivityResult clears
     * it when a new photo of that type is taken.
     */
    private var isUpLoadImageHalf = false
    private var isUpLoadImageFornt = false
    private var isUpLoadImageBack = false

    /**
     * Checks in a fixed order (half-length, front, back, driver id) and toasts only the first
     * missing item. The argument must be non-null. OCR-derived fields are not checked, so a
     * submission can carry null name or idNo values.
     */
    private fun isEmpty(driverSubmitinfoEntity: DriverSubmitinfoEntity?): Boolean {
        return if (upLoadHalfFile == null) {
            showShortToast("半身照为空,请检查")
            ProgressDialog.close()
            true
        } else if (upLoadFrontFile == null) {
            showShortToast("身份证正面照为空,请检查")
            ProgressDialog.close()
            true
        } else if (upLoadBackFile == null) {
            showShortToast("身份证背面照为空,请检查")
            ProgressDialog.close()
            true
        } else if (driverSubmitinfoEntity!!.driverId == null) {
            showShortToast("司机id为空，请重试")
            ProgressDialog.close()
            true
        } else
            false
    }

    /**
     * Card sides return on REQUEST_CODE_CAMERA and the half-length photo on
     * REQUEST_CODE_GENERAL_BASIC, which is how onActivityResult tells them apart.
     */
    private val REQUEST_CODE_CAMERA = 102
    private val REQUEST_CODE_GENERAL_BASIC = 106

    /**
     * The back side uses 0, so these values are matched only by equality against selectType and
     * picType.
     */
    private val IDCARD_FRONT_PIC = 1
    private val IDCARD_BACK_PIC = 0
    private val HALF_PIC = 2

    /**
     * Holds the type of the last launched capture, starting at -1. It is only read when a capture
     * is cancelled.
     */
    private var selectType: Int? = -1

    /**
     * Seconds since the epoch as a string, used as a file-name prefix. Two captures of the same
     * type within one second get the same name.
     */
    val time: String
        get() {
            val time = System.currentTimeMillis() / 1000
            return time.toString()
        }
    /**
     * Target paths that CameraActivity writes into. They stay null until the first capture of each
     * type, or after a cancelled first capture.
     */
    private var selectFrontFile: File? = null
    private var selectBackFile: File? = null
    private var selectHalfFile: File? = null

    /**
     * Each flag turns true after a successful capture of its type, so a later cancelled retake
     * keeps the earlier file.
     */
    private var isSelectBackTwic = false

    private var isSelectHalfTwic = false
    private var isSelectFrontTwic = false

    /**
     * Runs the capture only after permissions are granted. Each branch picks a fresh target file,
     * passes its path and a content type to CameraActivity, and records selectType for the cancel
     * handling.
     */
    private fun takePic(picType: Int) {
        PermissionsManager.getInstance()
            .requestPermissionsIfNecessaryForResult(BaseActivity.current, arrayOf(
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ), object : PermissionsManager.PermissionsResultAction() {
                override fun onGranted() {
                    when (picType) {
                        IDCARD_FRONT_PIC -> {
                            selectFrontFile = FileUtil.getSaveFile(
                                activity.applicationContext,
                                time + "front.jpg"
                            )
                            val intent = Intent(BaseActivity.current, CameraActivity::class.java)
                            intent.putExtra(
                                CameraActivity.KEY_OUTPUT_FILE_PATH,
                                selectFrontFile?.absolutePath
                            )
                            intent.putExtra(
                                CameraActivity.KEY_CONTENT_TYPE,
                                "IDCardFront"
                            )
                            // selectType is set after the launch call, but the result is delivered
                            // later, so onActivityResult still sees the new value.
                            startActivityForResult(intent, REQUEST_CODE_CAMERA)
                            selectType = IDCARD_FRONT_PIC
                        }
                        IDCARD_BACK_PIC -> {
                            selectBackFile = FileUtil.getSaveFile(
                                activity.applicationContext,
                                time + "back.jpg"
                            )
                            val intent = Intent(BaseActivity.current, CameraActivity::class.java)
                            intent.putExtra(
                                CameraActivity.KEY_OUTPUT_FILE_PATH,
                                selectBackFile!!.absolutePath
                            )
                            intent.putExtra(
                                CameraActivity.KEY_CONTENT_TYPE,
                                "IDCardBack"
                            )
                            startActivityForResult(intent, REQUEST_CODE_CAMERA)
                            selectType = IDCARD_BACK_PIC
                        }
                        HALF_PIC -> {
                            selectHalfFile = FileUtil.getSaveFile(
                                activity.applicationContext,
                                time + "half.jpg"
                            )
                            val intent = Intent(BaseActivity.current, CameraActivity::class.java)
                            intent.putExtra(
                                CameraActivity.KEY_OUTPUT_FILE_PATH,
                                selectHalfFile!!.absolutePath
                            )
                            intent.putExtra(
                                "status",
                                "true"
                            )
                            // The half-length capture is tagged "bankCard" and carries an extra
                            // "status" flag. onActivityResult accepts it only when the returned
                            // type is "bankCard".
                            intent.putExtra(
                                CameraActivity.KEY_CONTENT_TYPE,
                                "bankCard"
                            )
                            startActivityForResult(intent, REQUEST_CODE_GENERAL_BASIC)
                            selectType = HALF_PIC
                        }
                    }
                }

                // On denial nothing is launched, and selectType and the files keep their earlier
                // values.
                override fun onDenied(permission: String) {
                    showShortToast("未获得相应的系统权限")
                }
            })
    }

    /**
     * Key under which handleMessage stores the entity in the next fragment's arguments.
     */
    val DRIVERSUBMITINFOENTITY = "DRIVERSUBMITINFOENTITY"

    /**
     * Sends the captured image to OCR for the given side, "front" or "back", and copies the
     * recognised fields into driverSubmitinfoEntity.
     */
    private fun recIDCard(idCardSide: String, filePath: String) {
        ProgressDialog.show(activity)
        val param = IDCardParams()
        param.imageFile = File(filePath)
        // 设置身份证正反面
        param.idCardSide = idCardSide
        // 设置方向检测
        param.isDetectDirection = true
        // 设置图像压缩质量
        param.imageQuality = 20
        OCR.getInstance().recognizeIDCard(
            param,
            object : OnResultListener<IDCardResult?> {
                override fun onResult(result: IDCardResult?) {
                    // The dialog is closed before the destroyed-view check, so it is dismissed
                    // even when the result arrives after the view is gone.
                    ProgressDialog.close()
                    if (isViewDestoryed()) return
                    if (result != null) {
                        // The branch follows the side reported by OCR, not the idCardSide
                        // argument.
                        if (result.idCardSide == "front") {
                            // Front fields are copied only when all six are present. Otherwise the
                            // entity keeps its earlier values, which may be null.
                            if (result.name != null && result.gender != null && result.address != null &&
                                result.birthday != null && result.ethnic != null &&
                                result.idNumber != null
                            ) {
                                // Only the two exact gender words map to MALE or FEMALE, and any
                                // other text leaves sex null.
                                if (result.gender.words == "男") {
                                    driverSubmitinfoEntity.sex = "MALE"
                                } else if (result.gender.words == "女") {
                                    driverSubmitinfoEntity.sex = "FEMALE"
                                } else {
                                    driverSubmitinfoEntity.sex = null
                                }
                                driverSubmitinfoEntity.name = result.name.words
                                driverSubmitinfoEntity.address = result.address.words
                                driverSubmitinfoEntity.birthday = result.birthday.words
                                driverSubmitinfoEntity.nation = result.ethnic.words
                                driverSubmitinfoEntity.idNo = result.idNumber.words

                            }
                            // The text views are refreshed even when the copy was skipped, so they
                            // show whatever the entity already holds.
                            view.findViewById<TextView>(R.id.tvName).text =
                                driverSubmitinfoEntity.name
                            view.findViewById<TextView>(R.id.tvIDCradNum).text =
                                driverSubmitinfoEntity.idNo
                            view.findViewById<TextView>(R.id.tvAddress).text =
                                driverSubmitinfoEntity.address
                        } else if (result.idCardSide == "back") {
                            // Both dates must be non-empty and exactly 8 characters long. Two
                            // valid values joined by a hyphen give a 17-character idValidDate.
                            if (TextUtils.isEmpty(result.signDate?.words) || TextUtils.isEmpty(
                                    result.expiryDate?.words
                                ) ||
                                result.signDate.words.length != 8 ||
                                result.expiryDate.words.length != 8
                            ) {
                                // Invalid dates clear only idValidDate. The front-side fields stay
                                // untouched.
                                makeInfoNul(idCardSide)
                                return
                            }
                            driverSubmitinfoEntity.idValidDate =
                                "${result.signDate.words}-${result.expiryDate.words}"
                        }
                    }
                }

                // On an OCR error the fields of the requested side are cleared. The front text
                // views are not refreshed, so they may still show older values.
                override fun onError(error: OCRError) {
                    ProgressDialog.close()

                    when (idCardSide) {
                        "back" -> makeInfoNul(idCardSide)
                        "front" -> makeInfoNul(idCardSide)
                    }
                }
            })
    }

    /**
     * Clears only the fields of the given side, and any other side value changes nothing.
     */
    private fun makeInfoNul(idCardSide: String) {
        when (idCardSide) {
            "back" -> {
                driverSubmitinfoEntity.idValidDate = null
            }
            "front" -> {
                driverSubmitinfoEntity.sex = null
                driverSubmitinfoEntity.name = null
                driverSubmitinfoEntity.address = null
                driverSubmitinfoEntity.birthday = null
                driverSubmitinfoEntity.nation = null
                driverSubmitinfoEntity.idNo = null
            }
        }
    }

    /**
     * The one entity filled by the driver lookup, OCR, the phone field and the uploads, and handed
     * to the next fragment as a Parcelable.
     */
    private var driverSubmitinfoEntity: DriverSubmitinfoEntity = DriverSubmitinfoEntity()
    /**
     * The same next-fragment instance is reused, and its arguments are replaced on every
     * successful round.
     */
    private var submitVehicleFragment: SubmitVehicleFragment = SubmitVehicleFragment()

    override fun onClick(v: View?) {
        // The clicked view is asserted non-null.
        when (v!!.id) {
            R.id.btnOk ->
                if (!isEmpty(driverSubmitinfoEntity)) {
                    submit()
                }
            R.id.rootView -> {
                etLoseFouces()
            }
            R.id.ivIDCardFront -> {
                etLoseFouces()
                takePic(IDCARD_FRONT_PIC)
            }
            R.id.ivIDCardBack -> {
                etLoseFouces()
                takePic(IDCARD_BACK_PIC)
            }
            R.id.ivDriver -> {
                etLoseFouces()
                takePic(HALF_PIC)
            }
        }
    }

    /**
     * Clears focus from the phone field before a capture or on a background tap.
     */
    private fun etLoseFouces() {
        val etPhoneNum = view
            .findViewById<EditText>(R.id.etPhoneNum)
        etPhoneNum.clearFocus()
    }

    /**
     * Cancels are handled first, using selectType and the Twic flags. Successful results are then
     * routed by request code and by the returned content type.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled first capture drops the target file. Once a photo of that type has been taken
        // before (the Twic flags), the earlier file is kept.
        if (resultCode == Activity.RESULT_CANCELED) {
            if (selectType == IDCARD_FRONT_PIC) {
                if (!isSelectFrontTwic) {
                    selectFrontFile = null
                }
            } else if (selectType == IDCARD_BACK_PIC) {
                if (!isSelectBackTwic) {
                    selectBackFile = null
                }
            } else if (selectType == HALF_PIC) {
                if (!isSelectHalfTwic) {
                    selectHalfFile = null
                }
            }

        }


        // For card sides, the content type echoed back by CameraActivity decides which file and
        // preview are used.
        if (requestCode == REQUEST_CODE_CAMERA) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                val contentType = data.getStringExtra(CameraActivity.KEY_CONTENT_TYPE)
                if (!TextUtils.isEmpty(contentType)) {
                    when {
                        "IDCardFront" == contentType -> {
                            if (selectFrontFile != null) {
                                val filePath = selectFrontFile!!.absolutePath
                                // Recognition starts on the captured path. The file returned by
                                // ImageUtil.saveFile then becomes the upload file.
                                recIDCard("front", filePath)
                                view.findViewById<LinearLayout>(R.id.llIDcardFront).visibility =
                                    View.GONE
                                // A new front photo forces a re-upload on the next submit and
                                // marks that the front has been taken once.
                                isUpLoadImageFornt = false
                                isSelectFrontTwic = true
                                upLoadFrontFile =
                                    ImageUtil.saveFile(ImageUtil.getimage(filePath), filePath)
                                // The preview loads after a one-second delay. The destroyed-view
                                // check prevents ShowImg on a detached view, while the dialog is
                                // closed either way.
                                ProgressDialog.show(context)
                                Handler().postDelayed({
                                    if (!isViewDestoryed()) HsbApplication.instance.meManager.ShowImg(
                                        filePath,
                                        view.findViewById(R.id.ivIDCardFront)
                                    )
                                    ProgressDialog.close()
                                }, 1000)
                            } else {
                                showShortToast("身份证正面照不存在")
                            }
                        }
                        "IDCardBack" == contentType -> {
                            if (selectBackFile != null) {
                                val filePath = selectBackFile!!.absolutePath
                                recIDCard("back", filePath)
                                view.findViewById<LinearLayout>(R.id.llIDCardBack).visibility =
                                    View.GONE
                                isUpLoadImageBack = false
                                isSelectBackTwic = true
                                upLoadBackFile =
                                    ImageUtil.saveFile(ImageUtil.getimage(filePath), filePath)
                                ProgressDialog.show(context)
                                Handler().postDelayed({
                                    if (!isViewDestoryed()) HsbApplication.instance.meManager.ShowImg(
                                        filePath,
                                        view.findViewById(R.id.ivIDCardBack)
                                    )
                                    ProgressDialog.close()
                                }, 1000)
                            } else {
                                showShortToast("身份证背面照不存在")
                            }
                        }
                    }
                }
            }
        }
        // The half-length photo is not sent to OCR. It is only kept as an upload file and
        // previewed.
        if (requestCode == REQUEST_CODE_GENERAL_BASIC) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                if (selectHalfFile != null) {
                    val contentType = data.getStringExtra(CameraActivity.KEY_CONTENT_TYPE)
                    if ("bankCard" == contentType) {
                        val filePath = selectHalfFile!!.absolutePath
                        view.findViewById<LinearLayout>(R.id.llDriver).visibility =
                            View.GONE
                        isUpLoadImageHalf = false
                        isSelectHalfTwic = true
                        upLoadHalfFile =
                            ImageUtil.saveFile(ImageUtil.getimage(filePath), filePath)
                        ProgressDialog.show(context)
                        Handler().postDelayed({
                            if (!isViewDestoryed()) HsbApplication.instance.meManager.ShowImg(
                                filePath,
                                view.findViewById(R.id.ivDriver)
                            )
                            ProgressDialog.close()
                        }, 1000)
                    }
                } else {
                    // This toast appears only when the target file is null. A mismatched content
                    // type is ignored silently.
                    showShortToast("半身照不存在")
                }
            }
        }

    }

    /**
     * Created with the no-argument Handler, so it runs on the looper of the thread that constructs
     * the fragment. The upload callbacks report through it, and only what = 3 triggers any action.
     */
    var myHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                // 三张照片都已处理完
                3 -> {
                    // The URLs are checked in the same order as isEmpty, and the first empty one
                    // stops the move to the next fragment. Because the upload flags stay set, a
                    // retry only re-uploads the failed images.
                    if (TextUtils.isEmpty(driverSubmitinfoEntity.halfLengthPhotoUrl)) {
                        showShortToast("半身照上传失败，请重试")
                        ProgressDialog.close()
                        return
                    } else if (TextUtils.isEmpty(driverSubmitinfoEntity.idProtraitPhotoUrl)) {
                        showShortToast("身份证正面照上传失败，请重试")
                        ProgressDialog.close()
                        return
                    } else if (TextUtils.isEmpty(driverSubmitinfoEntity.idBackPhotoUrl)) {
                        showShortToast("身份证背面照上传失败，请重试")
                        ProgressDialog.close()
                        return
                    }
                    ProgressDialog.close()
                    val bundle = Bundle()
                    // The entity with all three URLs is passed to SubmitVehicleFragment under
                    // DRIVERSUBMITINFOENTITY.
                    bundle.putParcelable(DRIVERSUBMITINFOENTITY, driverSubmitinfoEntity)
                    submitVehicleFragment.arguments = bundle
                    CommonActivity.showFragment(submitVehicleFragment)
                }
            }
        }
    }
}
