// Stand-in for the Baidu OCR SDK (com.baidu.ocr.sdk.utils.Parser): turns a JSON answer into a result.
package com.baidu.ocr.sdk.utils;

import com.baidu.ocr.sdk.exception.OCRError;

public interface Parser<T> {
    T parse(String json) throws OCRError;
}
