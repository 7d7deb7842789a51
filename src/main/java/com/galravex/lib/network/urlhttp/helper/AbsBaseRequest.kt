package com.galravex.lib.network.urlhttp.helper

import com.galravex.lib.network.net.BaseHttpRequest
import com.galravex.lib.network.net.HttpConstant
import com.galravex.lib.network.net.bean.ResponseBean

/**
 * The statistics event upload: sendPostJsonThreeRequest(event) posts the event map as JSON to
 * HttpConstant.voiceUrl (the base URL) + "/statistics/event"; the answer reaches a [CallBack] (e.g.
 * SendEventDataCallback) like any BaseHttpRequest answer.
 */
open class AbsBaseRequest : BaseHttpRequest<ResponseBean<*>>() {

    abstract class CallBack<T> : BaseHttpRequest.Callback<T>()

    override fun setUrl(): String = "/statistics/event"

    override fun setBaseUrl(): String = HttpConstant.voiceUrl
}
