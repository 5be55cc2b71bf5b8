/*
 * Common base for each reply type here, adding nothing to BaseApiData.
 */
package com.jallerel.divineapp.api;

import com.welvenix.library.api.BaseApiData;

public class TDBaseApiData extends BaseApiData {

}
