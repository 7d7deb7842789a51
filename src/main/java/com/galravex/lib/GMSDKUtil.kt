/*
 * Exposes the SDK version and mutable global flags as a singleton.
 */
package com.galravex.lib

import com.galravex.lib.constant.SDKConstant

object GMSDKUtil{

    /**
     * Fixed at 2 on every read, independent of the version name.
     */
    val SDKVersionCODE:Int
        get() =2

    val SDKVersionName:String
        get() = SDKConstant.VERSION_NAME

    private val TAG = "GMSDKUtil"

    var USE_SECURITY_MODULE = true
    var inited = false

}
