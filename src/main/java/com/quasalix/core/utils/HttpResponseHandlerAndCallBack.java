/*
 * Routes HTTP response events to one of two listener styles: a CallBack that only receives an
 * error message, or a ResultCallBack that receives a message and a decoded body. The constructor
 * used decides which field is set, and the other stays null. A body-less success reaches only the
 * CallBack, while a success that carries content reaches only the ResultCallBack.
 */
package com.quasalix.core.utils;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.lang.reflect.Type;

import cz.msebera.android.httpclient.Header;

public class HttpResponseHandlerAndCallBack extends HttpManager.HttpResponseHandler {

    private CallBack callBack;
    private ResultCallBack resultCallBack;

    public HttpResponseHandlerAndCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    public HttpResponseHandlerAndCallBack(ResultCallBack callBack) {
        this.resultCallBack = callBack;
    }

    @Override
    public void onSuccess() {
        if (callBack != null) {
            callBack.call(null);
        }
    }

    @Override
    public void onSuccess(int code, Header[] headers, String content) {
        super.onSuccess(code, headers, content);
        Object results = null;
        try {
            if (resultCallBack != null) {
                // The target type comes from the ResultCallBack subclass. A String target skips
                // Gson, so a ResultCallBack<String> receives the raw text unchanged.
                Type type = resultCallBack.getSuperclassTypeParameter();
                if (type == String.class)
                    results = content;
                else
                    results = new Gson().fromJson(content, type);
            }
        } catch (Exception e) {
            // A body that Gson can't decode is reported through the failure path instead. The
            // inner catch stops that handler's exceptions from escaping, and the return skips the
            // success call.
            try {
                onFailure(code, headers, content, e);
            } catch (Exception ignore) {
            }
            return;
        }
        if (resultCallBack != null) {
            resultCallBack.call(null, results);
        }
    }


    @Override
    public void onFailure(String message) {
        // A null or empty message is replaced with "failure", so listeners get non-empty text.
        if (TextUtils.isEmpty(message))
            message = "failure";
        if (callBack != null) {
            callBack.call(message);
        }
        if (resultCallBack != null) {
            resultCallBack.call(message, null);
        }
    }
}
