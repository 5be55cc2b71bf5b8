/*
 * Small predicates that compare the running device's Build.VERSION.SDK_INT with fixed Android
 * version codes, so callers can branch on API level without repeating the comparison. GE means at
 * or above the named level and LT means strictly below it.
 */
package com.welvenix.library.model;

import android.os.Build;

/**
 * Final, with only static methods and no state.
 */
public final class SystemApiLevel {

    public static boolean isApiLevelGE19()
    {
        // For KitKat
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean isApiLevelLT21()
    {
        // For LOLLIPOP
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isApiLevelGE21()
    {
        // For LOLLIPOP
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isApiLevelLT23()
    {
        // For M
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
    }

    public static boolean isApiLevelLT24()
    {
        // For NOUGAT
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.N;
    }

    public static boolean isApiLevelLT26()
    {
        // For OREO
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.O;
    }

    public static boolean isApiLevelGE26()
    {
        // For OREO
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * True through API 27; PermissionHandler uses it to add WRITE_EXTERNAL_STORAGE to the
     * take-photo set on those versions.
     */
    public static boolean isApiLevelLT28()
    {
        // For PIE
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.P;
    }

    public static boolean isApiLevelGE29()
    {
        // For Q
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }
}
