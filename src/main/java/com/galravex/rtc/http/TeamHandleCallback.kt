/*
 * Handles the answer to a team operation: the team room id the server returns is stored in
 * HeartBeatHelper, where joinCurrentRoom reads it when the current room type is the team, and the
 * window is asked to redraw with tab 2.
 */
package com.galravex.rtc.http

import android.app.Activity

import com.galravex.lib.SDKContextHolder
import com.galravex.lib.authentication.SDKServiceUtil
import com.galravex.lib.network.net.BaseHttpRequest
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.lib.util.log.GMLogUtils

/**
 * 小队处理回调: data is the team room id the user is now in (none = 0); the team tab is refreshed.
 */
class TeamHandleCallback(
    private val roleId: Int,
    private val operateType: Int,
    private val originUserId: String,
    private val guildId: String
) : BaseHttpRequest.Callback<ResponseBean<*>>() {

    override fun onRequestSuccess(data: ResponseBean<*>?) {
        GMLogUtils.d("RTC_LOG,teamHandle,operateType=$operateType,roleId=$roleId,originUserId=$originUserId,guildId=$guildId,$data")
        // A data value that is not an Int, null included, stores 0; for example data 57 stores 57,
        // while the string "57" stores 0.
        HeartBeatHelper.get().mTeamRoomId = data?.data as? Int ?: 0
        SDKServiceUtil.getRTCViewService().updateRTCRoomView(SDKContextHolder.getContext() as Activity?, 2)
    }

    override fun onRequestDefeat(data: ResponseBean<*>?) {
        GMLogUtils.d("RTC_LOG,teamHandle defeat,operateType=$operateType,guildId=$guildId,$data")
    }
}
