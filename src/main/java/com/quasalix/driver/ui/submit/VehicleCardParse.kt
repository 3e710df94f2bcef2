/*
 * Converts the raw JSON text returned by the Baidu OCR SDK for a vehicle licence into a
 * VehicleCardEntity, in the same way DriverCardParse handles driver cards. It either returns an
 * entity with each recognised field wrapped in a Word by map, or throws OCRError.
 */
package com.quasalix.driver.ui.submit

import com.baidu.ocr.sdk.exception.OCRError
import com.baidu.ocr.sdk.model.Word
import com.baidu.ocr.sdk.utils.Parser
import com.quasalix.driver.model.VehicleCardEntity
import org.json.JSONException
import org.json.JSONObject

class VehicleCardParse : Parser<VehicleCardEntity> {
    @Throws(OCRError::class)
    override fun parse(json: String): VehicleCardEntity {
        try {
            val obj = JSONObject(json)
            // An error_code key is thrown as an OCRError with its message and log id, and no
            // entity is returned.
            if (obj.has("error_code")) {
                val error = OCRError(obj.optInt("error_code"), obj.optString("error_msg"))
                error.logId = obj.optLong("log_id")
                throw error
            }

            val entity = VehicleCardEntity()
            entity.errno = obj.optLong("errno")
            entity.jsonRes = json
            entity.msg = obj.optString("msg")
            // With no words_result, all vehicle fields stay null. A label missing inside it gives
            // null through map.
            val wordResult = obj.optJSONObject("words_result")
            wordResult?.apply {
                entity.address = map(optJSONObject("住址"))
                entity.model = map(optJSONObject("品牌型号"))
                entity.issueDate = map(optJSONObject("发证日期"))
                entity.useCharacter = map(optJSONObject("使用性质"))
                entity.engineNo = map(optJSONObject("发动机号码"))
                entity.vehicleType = map(optJSONObject("车辆类型"))
                entity.owner = map(optJSONObject("所有人"))
                entity.vin = map(optJSONObject("车辆识别代号"))
                entity.plateNo = map(optJSONObject("号牌号码"))
                entity.registerDate = map(optJSONObject("注册日期"))
            }
            return entity

        } catch (ex: JSONException) {
            // Only JSON syntax errors land here. The OCRError thrown above passes straight
            // through. The raw response text is kept in the new error's message.
            throw OCRError(283505, "Server illegal response $json", ex)
        }
    }

    /**
     * Null input gives null. Otherwise it returns a new Word holding the field's words string.
     */
    private fun map(jsonObject: JSONObject?): Word? {
        var word: Word? = null
        jsonObject?.apply {
            word = Word()
            word?.setWords(optString("words"))
        }
        return word
    }

}
