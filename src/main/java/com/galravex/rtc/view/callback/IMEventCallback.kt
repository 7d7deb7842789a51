package com.galravex.rtc.view.callback

import com.hyphenate.chat.EMMessage

/**
 * IM and voice events that IMEventListenerUtils passes on to the room views.
 */
interface IMEventCallback {
    fun onHandleMessage(messages: List<EMMessage>?)

    fun onHandleVoice(speakers: Set<Int>?)

    fun onHandJoinChannel(channel: String?, uid: Int, elapsed: Int)
}
