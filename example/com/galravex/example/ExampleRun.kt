/*
 * Drives ExampleHostActivity through a guild-room flow under Robolectric and prints each outcome:
 * SDK start, room creation, a tap on the float entrance, the heartbeat join, then the room window
 * and its members. Back-end answers come from a worker thread and are posted to the main looper,
 * so every wait idles that looper until its condition holds.
 */
package com.galravex.example

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.galravex.rtc.RTCRoomManager
import com.galravex.rtc.http.HeartBeatHelper
import com.galravex.rtc.view.R
import com.galravex.rtc.view.RTCRoomCreatePopWindow
import com.galravex.rtc.view.RTCRoomViewManager
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Runs the example host under Robolectric and prints what it did: `mvn -q test -Dtest=ExampleRun -Dsurefire.failIfNoSpecifiedTests=false`
 */
@RunWith(RobolectricTestRunner::class)
class ExampleRun {

    /**
     * Polls done() for up to ten seconds and fails with an IllegalStateException naming what; each
     * pass runs the main looper's queued tasks, such as posted request callbacks, and sleeps 20 ms
     * so the request thread can progress.
     */
    private fun waitFor(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun run() {
        val controller = Robolectric.buildActivity(ExampleHostActivity::class.java).setup()
        val host = controller.get()
        waitFor("the SDK to start") { RTCRoomManager.isInitialized() }
        val game = host.options.gameInfo
        // the guild chair opens the guild's voice room, as the game does through the SDK
        var roomId = 0
        RTCRoomManager.createRoom(game.account, 1, game.gameId, game.gameName, game.gameServer, game.guildCreateTime,
            game.guildId, game.guildName, 1, game.userName, game.serverId, game.uniqueId, game.userId, object :
                com.galravex.lib.network.net.BaseHttpRequest.Callback<com.galravex.lib.network.net.bean.ResponseBean<*>>() {
                // The new room's id arrives as data; roomId stays 0 until then, which is what the
                // wait below checks.
                override fun onRequestSuccess(data: com.galravex.lib.network.net.bean.ResponseBean<*>?) { roomId = data?.data as Int }
                // error() throws with the back end's msg, which is null when the request itself
                // failed.
                override fun onRequestDefeat(data: com.galravex.lib.network.net.bean.ResponseBean<*>?) = error("create room: ${data?.msg}")
            })
        waitFor("the guild room") { roomId != 0 }
        println("guild voice room $roomId created")
        val content = host.findViewById<ViewGroup>(android.R.id.content)
        // The entrance is the content child that holds the speaking animation view; first() throws
        // if no such child was added.
        val entrance = (0 until content.childCount).map { content.getChildAt(it) }
            .first { it.findViewById<View>(R.id.float_speaking_anim) != null }
        println("float entrance shown: ${entrance.visibility == View.VISIBLE}")
        entrance.performClick()
        // the host started the heartbeat before the room existed: its next beat joins the room
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(HeartBeatHelper.HEART_BEAT_PERIOD))
        waitFor("the room to be joined") { HeartBeatHelper.get().joinRoomMap.isNotEmpty() }
        val window = shadowOf(host.application).latestPopupWindow as RTCRoomCreatePopWindow
        println("room window status ${RTCRoomViewManager.get().getRTCViewStatus()}, showing ${window.isShowing}, tab ${window.currentTabIndex} (0 box, 1 guild, 2 team)")
        println("joined ${HeartBeatHelper.get().joinRoomMap.keys} (room type_room id), guild room id ${HeartBeatHelper.get().mGuildRoomId}")
        waitFor("the member list") { window.guildRoomMembersRv!!.getCurMaiWeiData().isNotEmpty() }
        println("members: ${window.guildRoomMembersRv!!.getCurMaiWeiData().map { "${it.nickname} (${it.userId})" }}")
        // Runs onDestroy, which exits the game and stops the back end.
        controller.pause().stop().destroy()
    }
}
