/*
 * Shows a short toast on the application context, so CommonApplication.onCreate must have run
 * first.
 */
package com.jalnotro.common.utils;

import android.widget.Toast;

import com.jalnotro.common.CommonApplication;

public class ToastUtil {

    public static void show(String s) {
        Toast.makeText(CommonApplication.getInstance(), s, Toast.LENGTH_SHORT).show();
    }
}
