/*
 * Holds a driving licence read by Baidu OCR and extends the SDK's ResponseResult; each recognized
 * item is an OCR Word and may be null.
 */
package com.quasalix.driver.model

import com.baidu.ocr.sdk.model.ResponseResult
import com.baidu.ocr.sdk.model.Word

/**
 * description: 驾驶证识别
 */

class DriverCardEntity : ResponseResult() {
    var cardID: Word? = null
    var name: Word? = null
    var sex: Word? = null
    var nationality: Word? = null
    var birthday: Word? = null
    var address: Word? = null
    var issueDate: Word? = null
    var vehicleClass: Word? = null
    var validFrom: Word? = null
    var validFor: Word? = null
    var errno: Long = 0
    var msg: String? = null
}
