/*
 * Writes the server's answer on whether the guild is related to a box room into the RTCOptions
 * given at construction; a failed request only logs and leaves the flag unchanged.
 */
package com.galravex.rtc.http

import com.galravex.lib.network.net.BaseHttpRequest
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.lib.util.log.GMLogUtils
import com.galravex.rtc.entity.RTCOptions

/**
 * 公会是否关联了盒子房间: data true marks the options as related.
 */
class GuildRelateBoxFlagCallback(private val rtcOptions: RTCOptions) : BaseHttpRequest.Callback<ResponseBean<*>>() {

    override fun onRequestSuccess(data: ResponseBean<*>?) {
        GMLogUtils.d("RTC_LOG,guildRelateBox,$data")
        // Only a data value equal to true sets it; null or any other value clears it to false.
        rtcOptions.boxIsRelation = data?.data == true
    }

    override fun onRequestDefeat(data: ResponseBean<*>?) {
        GMLogUtils.d("RTC_LOG,guildRelateBox defeat,$data")
    }
}
