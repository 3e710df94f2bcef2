// Stand-in for the Baidu OCR SDK (com.baidu.ocr.sdk.model.OcrResponseResult): a generic recognition answer (raw JSON).
package com.baidu.ocr.sdk.model;

public class OcrResponseResult extends ResponseResult {
}
