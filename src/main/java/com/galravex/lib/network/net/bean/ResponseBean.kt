package com.galravex.lib.network.net.bean

/**
 * A back-end answer: {"code":200,"msg":"success","data":...}. Jackson fills it through the setters;
 * code 200 is success.
 */
class ResponseBean<out T> {
    var code: Int = 0
    var msg: String? = null
    var data: @UnsafeVariance T? = null

    override fun toString(): String = "ResponseBean(code=$code, msg=$msg, data=$data)"
}
