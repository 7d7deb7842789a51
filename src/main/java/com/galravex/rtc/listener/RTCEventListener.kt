package com.galravex.rtc.listener

/**
 * 语音引擎事件监听
 */
interface RTCEventListener {

    /**
     * 加入频道成功
     */
    fun onJoinChannelSuccess(channel: String?, uid: Int, elapsed: Int) {
    }

    /**
     * 正在说话的声网uid (0 = 自己)
     */
    fun audioStateChanged(speakers: MutableSet<Int>)
}
