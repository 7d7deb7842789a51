package com.galravex.lib.constant

import android.os.Build

object DeviceInfoConstant {

    // The device fields sent with statistics events
    @JvmStatic
    fun getDeviceInfo(): Map<String, Any?> = linkedMapOf(
        "brand" to Build.BRAND,
        "model" to Build.MODEL,
        "os_ver" to Build.VERSION.RELEASE,
        "sdk_int" to Build.VERSION.SDK_INT
    )
}
