/*
 * Converts the raw JSON text returned by the Baidu OCR SDK for a driver card into a
 * DriverCardEntity, keeping the raw text in jsonRes. It either returns a filled entity or throws
 * OCRError, and the private map helper turns each labelled field into a Word.
 */
package com.quasalix.driver.ui.submit

import com.baidu.ocr.sdk.exception.OCRError
import com.baidu.ocr.sdk.model.Word
import com.baidu.ocr.sdk.utils.Parser
import com.quasalix.driver.model.DriverCardEntity
import org.json.JSONException
import org.json.JSONObject

class DriverCardParse : Parser<DriverCardEntity> {

    @Throws(OCRError::class)
    override fun parse(json: String): DriverCardEntity {
        try {
            val obj = JSONObject(json)
            // If the response has an error_code key, the server reported a failure. The code,
            // message and log id are thrown as an OCRError, and no entity is built.
            if (obj.has("error_code")) {
                val error = OCRError(obj.optInt("error_code"), obj.optString("error_msg"))
                error.logId = obj.optLong("log_id")
                throw error
            }

            val entity = DriverCardEntity()
            entity.errno = obj.optLong("errno")
            entity.jsonRes = json
            entity.msg = obj.optString("msg")
            // A missing words_result skips the apply block, so every field stays null. Each label
            // that is absent inside it also yields null through map.
            val wordResult = obj.optJSONObject("words_result")
            wordResult?.apply {
                entity.cardID = map(optJSONObject("证号"))
                entity.validFor = map(optJSONObject("有效期限"))
                entity.vehicleClass = map(optJSONObject("准驾车型"))
                entity.validFrom = map(optJSONObject("有效起始日期"))
                entity.address = map(optJSONObject("住址"))
                entity.name = map(optJSONObject("姓名"))
                entity.nationality = map(optJSONObject("国籍"))
                entity.birthday = map(optJSONObject("出生日期"))
                entity.sex = map(optJSONObject("性别"))
                entity.issueDate = map(optJSONObject("初次领证日期"))
            }
            return entity

        } catch (ex: JSONException) {
            // Only malformed JSON reaches this handler, because the OCRError thrown above is not a
            // JSONException. It is rewrapped with a fixed code and the raw response text.
            throw OCRError(283505, "Server illegal response $json", ex)
        }
    }

    /**
     * Returns null for a missing field. Otherwise it returns a Word whose text is the field's
     * words value, or optString's default when that key is absent.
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
