// Stand-in for the Baidu OCR SDK (com.baidu.ocr.sdk.model.AccessToken): the token OCR calls are made with.
package com.baidu.ocr.sdk.model;

public class AccessToken {
    private final String accessToken;
    private final long expiresTime;

    public AccessToken(String accessToken, long expiresTime) {
        this.accessToken = accessToken;
        this.expiresTime = expiresTime;
    }

    public String getAccessToken() {
        return accessToken;
    }

    /** Expiry, milliseconds since the epoch. */
    public long getExpiresTime() {
        return expiresTime;
    }
}
