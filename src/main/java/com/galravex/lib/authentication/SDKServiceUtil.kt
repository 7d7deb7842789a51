/*
 * Static entry points to the RTC view service (RTCRoomViewManager.get()) and the LoginService
 * object.
 */
package com.galravex.lib.authentication

import com.galravex.rtc.view.RTCRoomViewManager

object SDKServiceUtil {

    @JvmStatic
    fun getRTCViewService(): IRTCViewService = RTCRoomViewManager.get()

    @JvmStatic
    fun getLoginService(): LoginService = LoginService
}
