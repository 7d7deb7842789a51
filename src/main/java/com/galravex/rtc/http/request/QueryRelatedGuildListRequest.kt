/*
 * Declares the queryrelatedguildlist endpoint on the voice server, with a typed response body.
 */
package com.galravex.rtc.http.request

import com.fasterxml.jackson.core.type.TypeReference
import com.galravex.lib.network.net.BaseHttpRequest
import com.galravex.lib.network.net.HttpConstant
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.rtc.entity.RelatedGuildListBean

class QueryRelatedGuildListRequest : BaseHttpRequest<ResponseBean<*>>() {
    override fun setUrl(): String {
        return "/voice/${HttpConstant.JAVA_VERSION2}/sdk/queryrelatedguildlist"
    }

    /**
     * The anonymous TypeReference subclass keeps the generic argument at runtime, so the response
     * data can be read as RelatedGuildListBean rather than an untyped value.
     */
    override fun setTypeReference(): TypeReference<ResponseBean<RelatedGuildListBean>> {
        return object : TypeReference<ResponseBean<RelatedGuildListBean>>() {}
    }

    override fun setBaseUrl(): String {
        return HttpConstant.voiceUrl
    }
}
