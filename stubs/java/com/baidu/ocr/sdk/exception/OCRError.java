// Stand-in for the Baidu OCR SDK (com.baidu.ocr.sdk.exception.OCRError): a failed recognition.
package com.baidu.ocr.sdk.exception;

public class OCRError extends Exception {
    private final int errorCode;
    private long logId;

    public OCRError(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public OCRError(int errorCode, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public long getLogId() {
        return logId;
    }

    public void setLogId(long logId) {
        this.logId = logId;
    }
}
