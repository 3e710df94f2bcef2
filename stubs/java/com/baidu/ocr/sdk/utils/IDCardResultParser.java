// Stand-in for the Baidu OCR SDK (com.baidu.ocr.sdk.utils.IDCardResultParser): reads an ID card
// answer in the OCR service's JSON form ({"log_id":..,"words_result":{"姓名":{"words":..},..}} or
// {"error_code":..,"error_msg":..}).
package com.baidu.ocr.sdk.utils;

import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.IDCardResult;
import com.baidu.ocr.sdk.model.Word;

import org.json.JSONException;
import org.json.JSONObject;

public class IDCardResultParser implements Parser<IDCardResult> {
    private final String idCardSide;

    public IDCardResultParser(String idCardSide) {
        this.idCardSide = idCardSide;
    }

    @Override
    public IDCardResult parse(String json) throws OCRError {
        try {
            JSONObject obj = new JSONObject(json);
            if (obj.has("error_code")) {
                OCRError error = new OCRError(obj.optInt("error_code"), obj.optString("error_msg"));
                error.setLogId(obj.optLong("log_id"));
                throw error;
            }
            IDCardResult result = new IDCardResult();
            result.setJsonRes(json);
            result.setIdCardSide(idCardSide);
            // Only the named words fields are taken, while the SDK's parser also copies values
            // such as log_id, direction and words_result_num into the result.
            JSONObject words = obj.optJSONObject("words_result");
            if (words != null) {
                result.setName(word(words, "姓名"));
                result.setGender(word(words, "性别"));
                result.setEthnic(word(words, "民族"));
                result.setBirthday(word(words, "出生"));
                result.setAddress(word(words, "住址"));
                result.setIdNumber(word(words, "公民身份号码"));
                result.setSignDate(word(words, "签发日期"));
                result.setExpiryDate(word(words, "失效日期"));
            }
            return result;
        } catch (JSONException e) {
            throw new OCRError(283505, "Server illegal response " + json, e);
        }
    }

    private static Word word(JSONObject words, String key) {
        JSONObject field = words.optJSONObject(key);
        if (field == null) {
            return null;
        }
        Word word = new Word();
        word.setWords(field.optString("words"));
        return word;
    }
}
