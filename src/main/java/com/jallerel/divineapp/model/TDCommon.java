/*
 * Adds one mutable, process-wide reload flag, initially false, to BaseCommon.
 */
package com.jallerel.divineapp.model;

import com.welvenix.library.base.BaseCommon;

public class TDCommon extends BaseCommon {
    public static boolean isNeedReload = false;
}
