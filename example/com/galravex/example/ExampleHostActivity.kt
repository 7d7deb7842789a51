package com.galravex.example

import android.app.Activity
import android.os.Bundle
import com.galravex.lib.network.net.HttpConstant
import com.galravex.rtc.RTCRoomManager
import com.galravex.rtc.entity.GameInfo
import com.galravex.rtc.entity.RTCOptions
import com.galravex.rtc.listener.IRTCRoomInitCallback
import server.VoiceBackend

/**
 * The host's part, and no more: a game screen that starts the back-end stand-in, points the SDK at it and starts the
 * SDK for the guild chair and, once it has started, the room heartbeat; the SDK then shows its float entrance, and a
 * tap on it opens the room window.
 */
class ExampleHostActivity : Activity() {

    val backend = VoiceBackend()
    val options = RTCOptions().apply {
        entranceForm = true
        gameInfo = GameInfo().apply {
            gameId = 101
            gameName = "Example game"
            serverId = 1
            gameServer = "S1"
            uniqueId = "role-1"
            originUserId = "account-1"
            account = "account-1"
            userName = "Player one"
            guildId = "guild-7"
            guildName = "Seventh guild"
            roleId = 0
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar)
        super.onCreate(savedInstanceState)
        HttpConstant.voiceUrl = backend.start(0)
        RTCRoomManager.preInit(applicationContext)
        RTCRoomManager.init(this, options, object : IRTCRoomInitCallback {
            override fun initSuccess() {
                println("SDK started, user id ${options.gameInfo.userId}")
                RTCRoomManager.startHeartBeat()
            }
            override fun initError() = println("SDK start failed")
            override fun clickVoiceBall() = println("float entrance tapped")
        })
    }

    override fun onDestroy() {
        RTCRoomManager.exitGame()
        backend.stop()
        super.onDestroy()
    }
}
