/*
 * Wraps the Hyphenate EMClient singleton: init fetches and initializes it, setIMEventListener
 * keeps at most one message listener registered, and logout unregisters that listener before
 * logging out. Before init, mEMClient is null, so the safe calls in the other methods reach
 * nothing.
 */
package com.galravex.rtc.hx

import android.content.Context

import com.galravex.lib.util.log.GMLogUtils
import com.galravex.rtc.interfaces.IBaseIMClient
import com.galravex.rtc.listener.IMEventListener

import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMOptions

/**
 * 环信封装类
 */
class HxIMClient : IBaseIMClient {

    private var mEMClient: EMClient? = null
    private var mIMEventListener: IMEventListener? = null

    override fun init(context: Context, emOptions: EMOptions?) {
        mEMClient = EMClient.getInstance()
        mEMClient?.init(context, emOptions)
        GMLogUtils.d("RTC_LOG,环信初始化")
    }

    override fun getEMClient(): EMClient? {
        return mEMClient
    }

    /**
     * 设置消息监听, replacing the one set before
     */
    override fun setIMEventListener(imEventListener: IMEventListener) {
        // Removing the previous listener first means two listeners never both receive the same
        // messages.
        mIMEventListener?.let { mEMClient?.chatManager()?.removeMessageListener(it) }
        mIMEventListener = imEventListener
        mEMClient?.chatManager()?.addMessageListener(imEventListener)
    }

    override fun logout(unbindToken: Boolean) {
        // Clearing the field afterwards leaves a later setIMEventListener with nothing stale to
        // remove.
        mIMEventListener?.let { mEMClient?.chatManager()?.removeMessageListener(it) }
        mIMEventListener = null
        mEMClient?.logout(unbindToken)
    }
}
