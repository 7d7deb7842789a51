/*
 * Delegates each IBaseIMClient call unchanged to the wrapped client and adds no behavior of its
 * own, so every result and side effect comes from that implementation.
 */
package com.galravex.rtc.proxy

import android.content.Context

import com.galravex.rtc.interfaces.IBaseIMClient
import com.galravex.rtc.listener.IMEventListener

import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMOptions

/**
 * Forwards every call unchanged to mIMClient, as RTCEngineProxy does for the engine.
 */
class IMClientProxy(private val mIMClient: IBaseIMClient) : IBaseIMClient {

    /**
     * Returning a Unit-typed call compiles in Kotlin and simply passes the nothing-result through.
     */
    override fun init(context: Context, emOptions: EMOptions?) {
        return mIMClient.init(context, emOptions)
    }

    override fun getEMClient(): EMClient? {
        return mIMClient.getEMClient()
    }

    override fun setIMEventListener(imEventListener: IMEventListener) {
        return mIMClient.setIMEventListener(imEventListener)
    }

    override fun logout(unbindToken: Boolean) {
        return mIMClient.logout(unbindToken)
    }
}
