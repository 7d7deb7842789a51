/*
 * Process-wide singleton that owns the room creation popup and two separate FloatView instances,
 * and implements IRTCViewService so other modules can drive them. Each is built lazily from the
 * Activity passed on first use and then reused, so later calls keep that first Activity.
 * mFloatView backs the embedded content view while mFloatViewWindow backs the floating window, so
 * a visibility change on one leaves the other alone. destroyRoomPopWindow drops the popup and the
 * IM callback, but neither float view is ever cleared in this class.
 */
package com.galravex.rtc.view

import android.app.Activity
import android.util.Log
import android.view.View

import com.galravex.lib.authentication.IRTCViewService
import com.galravex.rtc.RTCRoomManager
import com.galravex.rtc.view.util.IMEventListenerUtils
import com.galravex.rtc.view.util.VRoomTrackUploadUtils

class RTCRoomViewManager private constructor() : IRTCViewService {

    private var rtcRoomCreatePopWindow: RTCRoomCreatePopWindow? = null
    private var mFloatView: FloatView? = null
    private var mFloatViewWindow: FloatView? = null
    var currentShowWindowStatus = 0

    companion object {
        /**
         * The SYNCHRONIZED lazy makes the first get() from any thread build the single instance;
         * the private constructor blocks any other.
         */
        private val instance: RTCRoomViewManager by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            RTCRoomViewManager()
        }

        fun get() = instance
    }


    fun setEventListener() {
        // The same IMEventListenerUtils object is registered as both the IM and the RTC listener.
        RTCRoomManager.setIMEventListener(IMEventListenerUtils.get())
        RTCRoomManager.setRTCEventListener(IMEventListenerUtils.get())
    }

    /**
     * 显示创建房间页面
     */
    fun showCreateRoomPopWindow(mContext: Activity) {
        // A finishing or destroyed Activity is skipped, so nothing is shown on it.
        if (!mContext.isDestroyed && !mContext.isFinishing) {
            if (rtcRoomCreatePopWindow == null) {
                rtcRoomCreatePopWindow = RTCRoomCreatePopWindow(mContext)
            }
            // A reused popup keeps the Activity it was first built with.
            rtcRoomCreatePopWindow!!.showPopWindow()
        }
    }

    /**
     * 销毁弹窗
     */
    fun destroyRoomPopWindow() {
        rtcRoomCreatePopWindow?.dismissPopWindow()
        // Dropping the reference makes the next show build a fresh popup.
        rtcRoomCreatePopWindow = null
        IMEventListenerUtils.get().removeIMEventCallback()
    }

    override fun destroyRTCRoomView() {
        destroyRoomPopWindow()
    }

    /**
     * 关闭view
     */
    fun onPause() {
        // Only dismisses and keeps the instance, so getRTCViewStatus then returns 2 and a later
        // show reuses it.
        rtcRoomCreatePopWindow?.dismissPopWindow()
    }

    /**
     * 关系列表
     */
    fun showRelationBoxPopWindow(mContext: Activity) {
        if (!mContext.isDestroyed) {
            if (!mContext.isFinishing) {
            }
        }
    }

    /**
     * 更新View
     */
    override fun updateRTCRoomView(mContext: Activity?, mViewTab: Int) {
        // Builds the popup if missing but does not show it; mViewTab is not used.
        if (mContext != null && !mContext.isDestroyed && !mContext.isFinishing) {
            if (rtcRoomCreatePopWindow == null) {
                rtcRoomCreatePopWindow = RTCRoomCreatePopWindow(mContext)
            }
            rtcRoomCreatePopWindow?.updateCurrentView()
        }
    }


    /**
     * 获取弹窗的状态
     */
    fun getRTCViewStatus(): Int {
        // 0 means no popup built, 1 built and showing, 2 built but hidden.
        return if (rtcRoomCreatePopWindow == null) {
            0
        } else if (rtcRoomCreatePopWindow!!.isShowing) {
            1
        } else {
            2
        }
    }

    /**
     * 获取悬浮窗的view
     */
    fun getFloatContentView(context: Activity): View? {
        // Built from mFloatView, not mFloatViewWindow, so this view is separate from the floating
        // window.
        if (mFloatView == null) {
            mFloatView = FloatView(context)
        }
        return mFloatView?.getFloatContentView()
    }


    /**
     * 设置FloatContentView Visibility
     */
    override fun setFloatContentViewVisibility(visibility: Int) {
        // Only VISIBLE reports showRuKou(true); other values send no report, and a null mFloatView
        // skips the change.
        if (visibility == View.VISIBLE)
            VRoomTrackUploadUtils.showRuKou(true)
        mFloatView?.setFloatContentViewVisibility(visibility)
    }

    /**
     * 获取FloatContentView Visibility
     */
    fun getFloatContentViewVisibility(): Int? {
        return mFloatView?.getFloatContentViewVisibility()
    }

    /**
     * 显示悬浮窗
     */
    override fun showFloatWindow(context: Activity) {
        if (mFloatViewWindow == null) {
            mFloatViewWindow = FloatView(context)
        }

        mFloatViewWindow?.showFloatWindow()

        // Every show call reports showRuKou(false), even if the window was already showing.
        VRoomTrackUploadUtils.showRuKou(false)
    }

    /**
     * 隐藏悬浮窗
     */
    override fun hideFloatWindow() {
        mFloatViewWindow?.hideFloatWindow()
    }

    /**
     * 设置悬浮窗Visibility
     */
    fun setFloatWindowVisibility(visibility: Int) {
        // Acts on mFloatViewWindow, so the view from getFloatContentView is not affected.
        mFloatViewWindow?.setFloatContentViewVisibility(visibility)
    }

    /**
     * 显示本地视频流
     */
    override fun showLoadLocal(isShow:Boolean) {
        Log.e("TAG", "showLoadLocal: 2222222")
        // Does nothing until showFloatWindow has created the window.
        mFloatViewWindow?.showLoadLocal(isShow)
    }
}
