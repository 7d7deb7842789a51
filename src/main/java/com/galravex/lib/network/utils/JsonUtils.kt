package com.galravex.lib.network.utils

import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper

object JsonUtils {

    // Shared Jackson mapper; JSON properties with no matching field are ignored.
    @JvmField
    val mapper: ObjectMapper = ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)

    @JvmStatic
    fun ObjectToJson(obj: Any): String = mapper.writeValueAsString(obj)
}
