/*
 * Declares the room-view and float-window operations the SDK reaches through SDKServiceUtil, which
 * hands out RTCRoomViewManager.get().
 */
package com.galravex.lib.authentication

import android.app.Activity

/**
 * The RTC view service reached through SDKServiceUtil.getRTCViewService() (RTCRoomViewManager).
 */
interface IRTCViewService {

    fun updateRTCRoomView(mContext: Activity?, mViewTab: Int)

    fun destroyRTCRoomView()

    fun hideFloatWindow()

    fun setFloatContentViewVisibility(visibility: Int)

    fun showFloatWindow(context: Activity)

    fun showLoadLocal(isShow: Boolean)
}
