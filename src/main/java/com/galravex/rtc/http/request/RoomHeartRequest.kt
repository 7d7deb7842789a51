/*
 * Declares the roomheart endpoint that HeartBeatHelper calls every heartbeat, with data read as a
 * String.
 */
package com.galravex.rtc.http.request

import com.fasterxml.jackson.core.type.TypeReference
import com.galravex.lib.network.net.BaseHttpRequest
import com.galravex.lib.network.net.HttpConstant
import com.galravex.lib.network.net.bean.ResponseBean

class RoomHeartRequest : BaseHttpRequest<ResponseBean<*>>() {
    override fun setUrl(): String {
        return "/voice/${HttpConstant.JAVA_VERSION2}/sdk/roomheart"
    }

    /**
     * The id arrives as a String; HeartBeatHelper turns it into the guild room id with
     * toIntOrNull, so "12" gives 12 and a non-number gives 0.
     */
    override fun setTypeReference(): TypeReference<ResponseBean<String>> {
        return object : TypeReference<ResponseBean<String>>() {}
    }

    override fun setBaseUrl(): String {
        return HttpConstant.voiceUrl
    }
}
