/*
 * Extends the Baidu OCR ResponseResult with vehicle-license fields, each a recognized Word or null
 * when not set. errno and msg carry an error number and message alongside them.
 */
package com.quasalix.driver.model

import com.baidu.ocr.sdk.model.ResponseResult
import com.baidu.ocr.sdk.model.Word

/**
 * 行驶证实体类
 */
class VehicleCardEntity : ResponseResult() {

    /**
     * errno : 0
     * msg :
     */
    var errno: Long = 0
    var msg: String? = null//错误信息
    var plateNo: Word? = null//车牌照
    var vin: Word? = null//vin码
    var engineNo: Word? = null//发动机号
    var owner: Word? = null//所有人
    var address: Word? = null//住址
    var model: Word? = null//品牌型号
    var vehicleType: Word? = null//车辆类型
    var useCharacter: Word? = null//使用性质
    var registerDate: Word? = null//注册日期
    var issueDate: Word? = null//发证日期
}
