package com.galravex.lib.util.deviceutils

import android.content.res.Resources

object GMSizeUtils {

    // dp to px with the screen density, rounded
    @JvmStatic
    fun dp2px(dpValue: Float): Int = (dpValue * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
}
