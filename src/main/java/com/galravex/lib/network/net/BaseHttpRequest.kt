package com.galravex.lib.network.net

import com.fasterxml.jackson.core.type.TypeReference
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.lib.network.utils.JsonUtils
import com.galravex.lib.util.log.GMLogUtils
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/**
 * One back-end call to setBaseUrl() + setUrl(). The request runs on HttpManager's background thread, after
 * the requests sent before it (so they reach the back end in the order sent); the answer
 * is read with Jackson into setTypeReference() (a ResponseBean with untyped data when null) and
 * handed to [callback] on the main thread: code 200 -> onRequestSuccess(bean), any other code ->
 * onRequestDefeat(bean). An HTTP error status whose body is not JSON gives a bean with
 * code = the HTTP status and msg = its reason; a network or parse failure gives onRequestDefeat(null).
 */
abstract class BaseHttpRequest<T> {

    abstract class Callback<in T> {
        abstract fun onRequestSuccess(data: T?)
        abstract fun onRequestDefeat(data: ResponseBean<*>?)
    }

    var callback: Callback<*>? = null

    abstract fun setBaseUrl(): String

    abstract fun setUrl(): String

    open fun setTypeReference(): TypeReference<*>? = null

    // GET, the map sent as the query string
    fun sendGetThreeRequest(map: Map<String, Any?> = emptyMap()) {
        val query = encode(map)
        send("GET", if (query.isEmpty()) "" else "?$query", null, null)
    }

    // POST, the map sent as a JSON body
    fun sendPostJsonThreeRequest(map: Map<String, Any?>) =
        send("POST", "", JsonUtils.ObjectToJson(map), "application/json; charset=utf-8")

    // POST, the map sent as a form (x-www-form-urlencoded)
    fun sendPostRequest(map: Map<String, Any?>) =
        send("POST", "", encode(map), "application/x-www-form-urlencoded; charset=utf-8")

    private fun encode(map: Map<String, Any?>) = map.entries.joinToString("&") {
        URLEncoder.encode(it.key, "UTF-8") + "=" + URLEncoder.encode(it.value?.toString() ?: "", "UTF-8")
    }

    private fun send(method: String, query: String, body: String?, contentType: String?) {
        val url = setBaseUrl() + setUrl() + query
        val typeReference = setTypeReference()
        @Suppress("UNCHECKED_CAST")
        val callback = callback as Callback<ResponseBean<*>>?
        HttpManager.executor.execute {
            val bean = try {
                execute(url, method, body, contentType, typeReference)
            } catch (e: Exception) {
                GMLogUtils.e("$method $url failed: $e")
                null
            }
            HttpManager.mainHandler.post {
                if (bean?.code == 200) callback?.onRequestSuccess(bean) else callback?.onRequestDefeat(bean)
            }
        }
    }

    private fun execute(url: String, method: String, body: String?, contentType: String?, typeReference: TypeReference<*>?): ResponseBean<*> {
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = method
            connection.connectTimeout = 15000
            connection.readTimeout = 15000
            if (body != null) {
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", contentType)
                connection.outputStream.use { it.write(body.toByteArray()) }
            }
            val status = connection.responseCode
            val stream = if (status < 400) connection.inputStream else connection.errorStream
            val text = stream?.bufferedReader()?.use { it.readText() }.orEmpty()
            if (status >= 400 && !text.trimStart().startsWith("{")) {
                return ResponseBean<Any>().apply { code = status; msg = connection.responseMessage }
            }
            val mapper = JsonUtils.mapper
            val type = if (typeReference == null) mapper.constructType(ResponseBean::class.java)
            else mapper.typeFactory.constructType(typeReference)
            return mapper.readValue(text, type)
        } finally {
            connection.disconnect()
        }
    }
}
