package com.galravex.lib.util.log

import android.util.Log
import com.galravex.lib.constant.SDKConstant

/**
 * Logs under SDKConstant.SDK_TAG, only while SDKConstant.IS_LOG is true.
 */
object GMLogUtils {

    @JvmStatic
    fun d(msg: String) {
        if (SDKConstant.IS_LOG) Log.d(SDKConstant.SDK_TAG, msg)
    }

    @JvmStatic
    fun e(msg: String) {
        if (SDKConstant.IS_LOG) Log.e(SDKConstant.SDK_TAG, msg)
    }
}
