package com.galravex.lib

import android.content.Context

/**
 * Holds the application context (RTCRoomManager.preInit) and the SDK context, the Activity given
 * to RTCRoomManager.init. getContext() (also read as `context`) returns the SDK context, else the
 * application context.
 */
object SDKContextHolder {

    private var applicationContext: Context? = null
    private var sdkContext: Context? = null

    @JvmStatic
    fun setApplicationContext(context: Context) {
        applicationContext = context.applicationContext ?: context
    }

    @JvmStatic
    fun setSDKContext(context: Context) {
        sdkContext = context
    }

    @JvmStatic
    fun getContext(): Context = checkNotNull(sdkContext ?: applicationContext) { "no context: call RTCRoomManager.preInit first" }

    @get:JvmName("context")
    val context: Context
        get() = getContext()
}
