/*
 * Receives IM message, speaking-volume and channel-join events from both listener types and passes
 * each one to every registered IMEventCallback, in the order they were added. There is one shared
 * instance per process, reached through get(). Callbacks hold no state here beyond the shared
 * list, so what a callback sees depends only on when it was added or cleared.
 */
package com.galravex.rtc.view.util

import com.hyphenate.chat.EMMessage
import com.galravex.rtc.listener.IMEventListener
import com.galravex.rtc.listener.RTCEventListener
import com.galravex.rtc.view.callback.IMEventCallback
import io.agora.rtc2.IRtcEngineEventHandler
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.LazyThreadSafetyMode

class IMEventListenerUtils private constructor() : IMEventListener(), RTCEventListener {
    // Copied on write: a callback added or cleared during a delivery, or from another thread, does
    // not break the delivery running over the list as it was.
    private val mIMEventCallbackList = CopyOnWriteArrayList<IMEventCallback>()


    companion object {
        // The synchronized lazy delegate builds the instance on the first get() call, even when
        // threads race, and returns that same object afterwards.
        private val sInstance: IMEventListenerUtils by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            IMEventListenerUtils()
        }

        private fun getInstance(): IMEventListenerUtils {
            return sInstance
        }

        fun get(): IMEventListenerUtils {
            return getInstance()
        }
    }


    fun addIMEventCallback(callback: IMEventCallback) {
        mIMEventCallbackList.add(callback)
    }

    /**
     * Takes no argument and clears every registered callback, not just the caller's.
     */
    fun removeIMEventCallback() {
        mIMEventCallbackList.clear()
    }

    override fun onMessageReceived(messages: List<EMMessage>) {
        // The parent's handling runs first, and only then do the callbacks receive the same
        // message list.
        super.onMessageReceived(messages)
        if (mIMEventCallbackList.isNotEmpty()) {
            mIMEventCallbackList.forEach {
                it.onHandleMessage(messages)
            }
        }
    }

    override fun audioStateChanged(speakers: MutableSet<Int>) {
        if (mIMEventCallbackList.isNotEmpty()) {
            mIMEventCallbackList.forEach {
                it.onHandleVoice(speakers)
            }
        }
    }

    override fun onJoinChannelSuccess(channel: String?, uid: Int, elapsed: Int) {
        // The qualifier selects the RTCEventListener version of this method.
        super<RTCEventListener>.onJoinChannelSuccess(channel, uid, elapsed)
        if (mIMEventCallbackList.isNotEmpty()) {
            mIMEventCallbackList.forEach {
                // channel is nullable and is forwarded as it is, so callbacks must handle null.
                it.onHandJoinChannel(channel, uid, elapsed)
            }
        }
    }


}
