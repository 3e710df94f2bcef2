// Stand-in for the Baidu Trace SDK (com.baidu.trace.model.BaseResponse): status (0 = success) and message of an answer.
package com.baidu.trace.model;

public class BaseResponse {
    private int status;
    private String message;

    public BaseResponse(int status, String message) {
        this.status = status;
        this.message = message;
    }

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
