package com.galravex.lib

object GMSDKUtil{

    /**
     * Both getters return fixed values. SDKVersionName matches SDKConstant.VERSION_NAME.
     */
    val SDKVersionCODE:Int
        get() =2

    val SDKVersionName:String
        get() = "rtc1.7.0"

    private val TAG = "GMSDKUtil"

    var USE_SECURITY_MODULE = true
    var inited = false

}
