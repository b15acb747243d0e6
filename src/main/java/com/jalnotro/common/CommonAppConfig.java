/*
 * Keeps the server address and the signed-in user's uid and token in one process-wide instance.
 * getUid and getToken give null until setLoginInfo runs.
 */
package com.jalnotro.common;

public class CommonAppConfig {

    /** By default the upload server stand-in on this machine. */
    public static final String HOST = System.getProperty("jalnotro.host", "http://127.0.0.1:8080");

    private static final CommonAppConfig sInstance = new CommonAppConfig();

    private String mUid;
    private String mToken;

    public static CommonAppConfig getInstance() {
        return sInstance;
    }

    /** Sign-in, not part of this module, hands the user over here. */
    public void setLoginInfo(String uid, String token) {
        mUid = uid;
        mToken = token;
    }

    public String getUid() {
        return mUid;
    }

    public String getToken() {
        return mToken;
    }
}
