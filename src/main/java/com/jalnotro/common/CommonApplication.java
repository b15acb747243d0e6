/*
 * Publishes the running Application statically from onCreate on, for code without a Context;
 * getInstance gives null before onCreate.
 */
package com.jalnotro.common;

import android.app.Application;

public class CommonApplication extends Application {

    private static CommonApplication sInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
    }

    public static CommonApplication getInstance() {
        return sInstance;
    }
}
