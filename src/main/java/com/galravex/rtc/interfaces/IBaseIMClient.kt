package com.galravex.rtc.interfaces

import android.content.Context

import com.galravex.rtc.listener.IMEventListener

import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMOptions

/**
 * IM client abstraction; IMClientProxy forwards every call to an implementation of it.
 */
interface IBaseIMClient {

    fun init(context: Context, emOptions: EMOptions?)
    fun getEMClient(): EMClient?
    fun setIMEventListener(imEventListener: IMEventListener)
    fun logout(unbindToken: Boolean)
}
