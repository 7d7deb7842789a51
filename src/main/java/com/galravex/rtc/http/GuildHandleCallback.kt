package com.galravex.rtc.http

import com.galravex.lib.network.net.BaseHttpRequest
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.lib.util.log.GMLogUtils

/**
 * guildHandle 结果 (logged only; the local state and the view were updated before the request)
 */
class GuildHandleCallback(private val operatorType: Int) : BaseHttpRequest.Callback<ResponseBean<*>>() {

    override fun onRequestSuccess(data: ResponseBean<*>?) {
        GMLogUtils.d("RTC_LOG,guildHandle,operatorType=$operatorType,$data")
    }

    override fun onRequestDefeat(data: ResponseBean<*>?) {
        GMLogUtils.d("RTC_LOG,guildHandle defeat,operatorType=$operatorType,$data")
    }
}
