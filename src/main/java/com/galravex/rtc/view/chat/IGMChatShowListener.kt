package com.galravex.rtc.view.chat

/**
 * Opens (true) or closes (false) the chat message list.
 */
interface IGMChatShowListener {
    fun showChatView(show: Boolean)
}
