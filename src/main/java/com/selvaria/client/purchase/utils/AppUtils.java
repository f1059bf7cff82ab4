/*
 * Supplies the app id sent to the purchase service: the package name.
 */
package com.selvaria.client.purchase.utils;

import android.content.Context;

public class AppUtils {
    public static String getAppId(Context context) {
        return context.getPackageName();
    }
}
