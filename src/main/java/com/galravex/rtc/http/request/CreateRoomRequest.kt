/*
 * Declares the createroom endpoint on the voice server, with a response whose data is read as an
 * Int.
 */
package com.galravex.rtc.http.request

import com.fasterxml.jackson.core.type.TypeReference
import com.galravex.lib.network.net.BaseHttpRequest
import com.galravex.lib.network.net.HttpConstant
import com.galravex.lib.network.net.bean.ResponseBean

class CreateRoomRequest : BaseHttpRequest<ResponseBean<*>>() {
    override fun setUrl(): String {
        return "/voice/${HttpConstant.JAVA_VERSION2}/sdk/createroom"
    }

    /**
     * The anonymous subclass keeps the Int argument at runtime, which a plain class literal could
     * not carry.
     */
    override fun setTypeReference(): TypeReference<ResponseBean<Int>> {
        return object : TypeReference<ResponseBean<Int>>() {}
    }

    override fun setBaseUrl(): String {
        return HttpConstant.voiceUrl
    }
}
