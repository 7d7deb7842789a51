package com.galravex.rtc.http

import android.app.Activity

import com.galravex.lib.SDKContextHolder
import com.galravex.lib.authentication.SDKServiceUtil
import com.galravex.lib.network.net.BaseHttpRequest
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.lib.util.log.GMLogUtils

/**
 * guildHandle 结果: data is the guild room id the user is now in (none = 0); the guild tab is refreshed.
 */
class GuildHandleCallback(private val operatorType: Int) : BaseHttpRequest.Callback<ResponseBean<*>>() {

    override fun onRequestSuccess(data: ResponseBean<*>?) {
        GMLogUtils.d("RTC_LOG,guildHandle,operatorType=$operatorType,$data")
        HeartBeatHelper.get().mGuildRoomId = data?.data as? Int ?: 0
        SDKServiceUtil.getRTCViewService().updateRTCRoomView(SDKContextHolder.getContext() as Activity?, 1)
    }

    override fun onRequestDefeat(data: ResponseBean<*>?) {
        GMLogUtils.d("RTC_LOG,guildHandle defeat,operatorType=$operatorType,$data")
    }
}
