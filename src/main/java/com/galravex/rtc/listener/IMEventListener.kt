/*
 * Open base message listener whose received-messages handler does nothing; subclasses override it
 * to act on incoming messages.
 */
package com.galravex.rtc.listener

import com.hyphenate.EMMessageListener
import com.hyphenate.chat.EMMessage

/**
 * 环信消息监听, registered through RTCRoomManager.setIMEventListener.
 */
open class IMEventListener : EMMessageListener {

    override fun onMessageReceived(messages: List<EMMessage>) {
    }
}
