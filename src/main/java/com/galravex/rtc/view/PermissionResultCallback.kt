/*
 * Reacts to the microphone permission result. On a grant it logs a tracking click and restarts the
 * RTC engine's audio; on a denial it logs a different tracking click and saves the
 * permission-asked record.
 */
package com.galravex.rtc.view

import com.galravex.lib.util.permission.OnPermission
import com.galravex.rtc.RTCRoomManager
import com.galravex.rtc.sp.PermissionsSp
import com.galravex.rtc.view.util.VRoomTrackUploadUtils

/**
 *
 * <p>Description: 麦克风权限弹窗请求  </p>
 */
class PermissionResultCallback : OnPermission {
    override fun hasPermission(granted: MutableList<String>?, all: Boolean) {
        //同意麦克风权限 开启声音采集
        VRoomTrackUploadUtils.clickMicTipDialog("yuyinsdk_maikefengxunwen_2")
        RTCRoomManager.getRTCEngine()?.restartAudio()
    }

    override fun noPermission(denied: MutableList<String>?, quick: Boolean) {
        //拒绝麦克风权限，记录权限询问结果
        VRoomTrackUploadUtils.clickMicTipDialog("yuyinsdk_maikefengxunwen_3")
        // Only the denial path saves this flag; a grant leaves it unchanged.
        PermissionsSp.savePermissionsInfo(true)
    }
}
