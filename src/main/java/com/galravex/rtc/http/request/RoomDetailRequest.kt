/*
 * Declares the roomdetail endpoint on the voice server, with a typed response body.
 */
package com.galravex.rtc.http.request

import com.fasterxml.jackson.core.type.TypeReference
import com.galravex.lib.network.net.BaseHttpRequest
import com.galravex.lib.network.net.HttpConstant
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.rtc.entity.RoomDetailsBean

class RoomDetailRequest : BaseHttpRequest<ResponseBean<*>>() {
    override fun setUrl(): String {
        return "/voice/${HttpConstant.JAVA_VERSION2}/sdk/roomdetail"
    }

    /**
     * The anonymous TypeReference subclass keeps the generic argument at runtime, so the response
     * data can be read as RoomDetailsBean.
     */
    override fun setTypeReference(): TypeReference<ResponseBean<RoomDetailsBean>> {
        return object : TypeReference<ResponseBean<RoomDetailsBean>>() {}
    }

    override fun setBaseUrl(): String {
        return HttpConstant.voiceUrl
    }
}
