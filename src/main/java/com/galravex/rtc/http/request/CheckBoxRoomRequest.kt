/*
 * Declares the checkboxroom endpoint on the voice server and gives its response a typed body.
 */
package com.galravex.rtc.http.request

import com.fasterxml.jackson.core.type.TypeReference
import com.galravex.lib.network.net.BaseHttpRequest
import com.galravex.lib.network.net.HttpConstant
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.rtc.entity.CheckBoxRoomBean

class CheckBoxRoomRequest : BaseHttpRequest<ResponseBean<*>>() {
    override fun setUrl(): String {
        return "/voice/${HttpConstant.JAVA_VERSION2}/sdk/checkboxroom"
    }

    /**
     * The anonymous TypeReference subclass keeps the generic argument at runtime, so the response
     * data can be read as CheckBoxRoomBean.
     */
    override fun setTypeReference(): TypeReference<ResponseBean<CheckBoxRoomBean>> {
        return object : TypeReference<ResponseBean<CheckBoxRoomBean>>() {}
    }

    override fun setBaseUrl(): String {
        return HttpConstant.voiceUrl
    }
}
