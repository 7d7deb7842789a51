package com.galravex.rtc.http

import com.galravex.lib.network.net.BaseHttpRequest
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.lib.util.log.GMLogUtils

/**
 * exitGame 结果 (logged only; RTCRoomManager.exitGame tears down without waiting for it)
 */
class ExitGameCallback : BaseHttpRequest.Callback<ResponseBean<*>>() {

    override fun onRequestSuccess(data: ResponseBean<*>?) {
        GMLogUtils.d("RTC_LOG,exitGame,$data")
    }

    override fun onRequestDefeat(data: ResponseBean<*>?) {
        GMLogUtils.d("RTC_LOG,exitGame defeat,$data")
    }
}
