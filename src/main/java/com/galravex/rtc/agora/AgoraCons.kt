/*
 * Holds the Agora app ID and the channel and account prefixes for guild and team voice rooms.
 */
package com.galravex.rtc.agora

public object AgoraCons {
    /**
     *  声网Agora AppID
     */
    const val AGORA_APP_ID = "YOUR_AGORA_APP_ID"

    /**
     *  工会房间语音聊天前缀
     */
    const val CHANNEL_GUILD_PREFIX = "sdkVoice"

    /**
     *  小队房间语音聊天前缀
     */
    const val CHANNEL_TEAM_PREFIX = "tempVoice"
}
