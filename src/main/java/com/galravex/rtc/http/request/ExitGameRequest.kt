/*
 * Names the exitgame path under the JAVA_VERSION2 segment, sent to the voice server base URL.
 */
package com.galravex.rtc.http.request

import com.galravex.lib.network.net.BaseHttpRequest
import com.galravex.lib.network.net.HttpConstant
import com.galravex.lib.network.net.bean.ResponseBean

class ExitGameRequest : BaseHttpRequest<ResponseBean<*>>() {
    override fun setUrl(): String {
        return "/voice/${HttpConstant.JAVA_VERSION2}/sdk/exitgame"
    }

    override fun setBaseUrl(): String {
        return HttpConstant.voiceUrl
    }
}
